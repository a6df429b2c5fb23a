/*
 * Lets the user type a code into an alert dialog and, on confirm, sends it to the section's
 * useCode endpoint through a static async task. The task parses the JSON reply into a status
 * object and shows one toast per status. A valid code also stores the flag in prefs, tracks the
 * activation and broadcasts the purchase-success action that ShoppingCardFragment listens for.
 */
package de.qualatra.base.brigitte.shoppingCard;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.tasks.AbstractGujHttpAsyncTask;
import de.qualatra.android.generic.util.LinkUtil;
import de.qualatra.base.brigitte.R;
import de.velbefen.android.generic.tasks.AbstractAsyncTask;
import de.velbefen.android.generic.util.Log;
import de.velbefen.android.generic.util.ToastQueueHandler;

public class ShoppingCardCodeVerifyDialogFragment extends DialogFragment {

	public static final String TAG = "ShoppingCardCodeVerifyDialogFragment";
	
	@Override
	@NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Inflated without a parent because AlertDialog.Builder.setView attaches it; codeEditText
		// is captured final so the button listener can read its text at click time.
		ViewGroup contentView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.shopping_card_code_verify_dialog_fragment, null);
		final EditText codeEditText = contentView.findViewById(R.id.code);
		
		return new AlertDialog.Builder(getActivity())
			.setView(contentView)
			.setTitle(R.string.shopping_code_verify_dialog_headline)
			.setPositiveButton(R.string.shopping_code_verify_yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The entered text is URI-encoded before it goes into the query, so "ab 1" is
					// sent as code=ab%201; the dialog itself closes as soon as the button is
					// clicked.
					new VerifyCodeAsyncTask()
						.setUrl(String.format("%s/bsc/api/useCode?code=%s", LinkUtil.getSectionBaseUrl(), Uri.encode(codeEditText.getText().toString())))
						.setShowProgressBar()
						.execute();
				}
			})
			.setNegativeButton(R.string.shopping_code_verify_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.create();
	}
	
	/**
	 * Static handling of the verify code response, so if the fragment was destroyed due to e.g. device rotation, the result can still be shown.
	 */
	private static class VerifyCodeAsyncTask extends AbstractGujHttpAsyncTask<VerifyCodeJsonResponse> {
		
		@Override
		protected VerifyCodeJsonResponse extendedPostDoInBackground(byte[] result) {
			try {
				// Jackson fills status through setStatus, which maps the raw string onto the enum;
				// any parse error is logged and becomes a null result.
				return AppContext.getJacksonObjectMapper().readValue(result, VerifyCodeJsonResponse.class);
			}
			catch (Exception e) {
				Log.error("Exception while parsing json to verify magazine code.", e);
				return null;
			}
		}
		
		@Override
		public void onSuccess(VerifyCodeJsonResponse result) {
			// Each status gets its own toast text; only VALID changes stored app state.
			switch (result.status) {
				case INVALID:
					ToastQueueHandler.showToast(ToastQueueHandler.ToastType.GENERIC, AppContext.context(), R.string.shopping_code_verify_invalid, Toast.LENGTH_LONG);
					break;
				case VALID:
					ToastQueueHandler.showToast(ToastQueueHandler.ToastType.GENERIC, AppContext.context(), R.string.shopping_code_verify_success, Toast.LENGTH_LONG);
					AppContext.prefs().setHasValidMagazineCode();
					AppContext.ga().bscSubscription(true);
					AppContext.ga().bscCodeActivation();
					// Inform the rest of the app of this, so that the shopping card can update
					AppContext.context().sendBroadcast(new Intent("de.brigitte.mobile.android.inAppPurchase.BROADCAST_PURCHASE_SUCCESSFUL"));
					break;
				case USED:
					ToastQueueHandler.showToast(ToastQueueHandler.ToastType.GENERIC, AppContext.context(), R.string.shopping_code_verify_used, Toast.LENGTH_LONG);
					break;
			}
		}
		
		/**
		 * Shows the generic failure toast when the base task reports a failure, which is separate
		 * from the INVALID and USED replies handled in onSuccess.
		 */
		@Override
		protected void extendedOnFailed(AbstractAsyncTask<VerifyCodeJsonResponse>.FailHolder failHolder) {
			ToastQueueHandler.showToast(ToastQueueHandler.ToastType.GENERIC, AppContext.context(), R.string.shopping_code_verify_failed, Toast.LENGTH_LONG);
		}
	}
	
	private static class VerifyCodeJsonResponse {
		
		enum Status {
			INVALID,
			VALID,
			USED
		}
		
		Status status;
		
		/**
		 * Compares the lower-cased constant names with the received string, so only exact
		 * lower-case values such as "valid" match; with no match, status keeps its previous value.
		 */
		public void setStatus(String status) {
			for (Status s : Status.values()) {
				if (s.name().toLowerCase().equals(status)) {
					this.status = s;
				}
			}
		}
	}
}
