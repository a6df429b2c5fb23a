/*
 * Shows the invitation prompt described by a SampleConfiguration, either as a plain Dialog or as a
 * DialogFragment, and handles its three buttons. buildView inflates the layout, fills in the
 * texts, starts an asynchronous logo download and attaches one listener to every button. Both
 * create methods pass this builder as that listener. On a click, onClick closes whatever this
 * builder opened, sends a measure point for the chosen answer through PeltezoService and, for
 * participation, opens the survey URL. The configuration used in onClick is the one stored by the
 * most recent create call.
 */
package de.peltezo.lib.views;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.peltezo.lib.MeasurePointType;
import de.peltezo.lib.R;
import de.peltezo.lib.model.MeasurePoint;
import de.peltezo.lib.model.SampleConfiguration;
import de.peltezo.lib.model.tasks.ImageDownloadTask;
import de.peltezo.lib.services.PeltezoService;
import de.peltezo.lib.utils.IRLogger;

public class DialogBuilder implements
        android.view.View.OnClickListener {
    private static final String TAG = DialogBuilder.class.getName();
    private Context context;
    /**
     * onClick dismisses and nulls both dialog and fragment, so a later click does not dismiss the
     * same window again.
     */
    private Dialog dialog;
    private android.app.DialogFragment fragment;
    private SampleConfiguration config;

    private PeltezoService peltezoService;

    /**
     * Leaves context and peltezoService unset; the create factory supplies both.
     */
    public DialogBuilder() {

    }

    private DialogBuilder(Context context,
                          PeltezoService peltezoService) {
        this.context = context;
        this.peltezoService = peltezoService;
    }

    public static DialogBuilder create(Context context,
                                       PeltezoService peltezoService) {
        return new DialogBuilder(context, peltezoService);
    }

    public Dialog createAlertDialog(SampleConfiguration config) {
        this.config = config;
        dialog = new Dialog(context);
        // Not cancelable, so back presses and outside touches do not close it; only the buttons
        // close it, through onClick.
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background means only the inflated layout's own drawing shows,
        // without the default dialog frame.
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);

        dialog.setContentView(buildView(config, context, this));
        return dialog;
    }

    @TargetApi(11)
    public android.app.DialogFragment createAlertDialogFragment(SampleConfiguration config) {
        this.config = config;
        // The builder is handed over as the click listener, and the fragment is kept so that
        // onClick can dismiss it.
        fragment =
                de.peltezo.lib.views.DialogFragment.newInstance(config,
                        this);
        return fragment;
    }

    public static View buildView(SampleConfiguration config, Context context,
            android.view.View.OnClickListener onClickListener) {
        LayoutInflater inflater =
                (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The layout is inflated without a parent, so the root layout parameters from the XML are
        // not applied until the caller attaches the view.
        View dialogLayout =
                inflater.inflate(R.layout.iamde_invitation_dialog, null);

        TextView title = (TextView) dialogLayout.findViewById(R.id.invitationTitle);
        title.setText(config.getInvitationTitle());

        TextView text = (TextView) dialogLayout.findViewById(R.id.invitationText);
        text.setText(config.getInvitationText());

        Button participate = (Button) dialogLayout.findViewById(R.id.participateButton);
        participate.setText(config.getParticipateButtonText());
        participate.setOnClickListener(onClickListener);

        Button notParticipate = (Button) dialogLayout.findViewById(R.id.doNotParticipateButton);
        notParticipate.setText(config.getDoNotParticipateButtonText());
        notParticipate.setOnClickListener(onClickListener);

        Button neverAgain = (Button) dialogLayout.findViewById(R.id.neverParticipateButton);
        // OR-ing in UNDERLINE_TEXT_FLAG keeps the button's existing paint flags and only adds the
        // underline.
        neverAgain.setPaintFlags(neverAgain.getPaintFlags()
                | Paint.UNDERLINE_TEXT_FLAG);
        neverAgain.setText(config.getOptOutButtonText());
        neverAgain.setOnClickListener(onClickListener);

        ImageView logo = (ImageView) dialogLayout.findViewById(R.id.customLogo);
        String logoURL = config.getLogoURL();
        // The logo is fetched only for a non-null, non-empty URL and only when the layout contains
        // the logo view; otherwise the ImageView is left as inflated.
        if (logoURL != null && !logoURL.equals("") && logo != null) {

            // From Honeycomb on, execute() runs tasks one at a time on a shared serial executor.
            // Naming the thread-pool executor lets this download run alongside other AsyncTasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new ImageDownloadTask(logo, context).executeOnExecutor(AsyncTask
                        .THREAD_POOL_EXECUTOR, new String[] {logoURL});
            } else {
                new ImageDownloadTask(logo, context).execute(logoURL);
            }

        }

        return dialogLayout;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onClick(View view) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        if (fragment != null) {
            fragment.dismiss();
            fragment = null;
        }

        MeasurePoint measurePoint = null;

        // Button ids map to answers as follows: neverParticipateButton to OPT_OUT,
        // doNotParticipateButton to DOES_NOT_PARTICIPATE and participateButton to PARTICIPATE. Any
        // other id leaves measurePoint null, and nothing is sent.
        int id = view.getId();

        if (id == R.id.neverParticipateButton) {
            measurePoint = MeasurePoint.createByType(
                    MeasurePointType.OPT_OUT, context);
        } else if (id == R.id.doNotParticipateButton) {
            measurePoint = MeasurePoint.createByType(
                    MeasurePointType.DOES_NOT_PARTICIPATE, context);
        } else if (id == R.id.participateButton) {
            measurePoint =
                    MeasurePoint.createByType(MeasurePointType.PARTICIPATE,
                            context);

            // ACTION_VIEW with the parsed survey URL lets the system choose which installed app
            // handles the link.
            String url = config.getSurveyUrl();

            IRLogger.logDebugMessage(TAG, "Opening url: " + url);

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
        }

        if (measurePoint != null) {
            peltezoService.sendMeasurePoint(measurePoint);
        }
    }
}
