/*
 * Shows the share chooser for a URL, kicker and headline passed in as intent extras, tagged with
 * the push share source. The activity sets no layout of its own and finishes as soon as the dialog
 * is dismissed or cancelled.
 */
package de.qualatra.android.generic;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import de.qualatra.android.generic.tracking.GA;
import de.qualatra.android.generic.util.IntentUtil;

public class SharingDialogActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getStringExtra gives null for any extra that is absent, and that null is passed on to
        // the share call as is.
        IntentUtil.share(SharingDialogActivity.this,
                getIntent().getStringExtra("extras_share_url"),
                getIntent().getStringExtra("extras_share_kicker"),
                getIntent().getStringExtra("extras_share_headline"),
                GA.ShareSource.PUSH,
                new IntentUtil.OnSharingDialogResultListener() {
                    @Override
                    public void onShareServiceSelected(ResolveInfo shareService) {
                    }

                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Closing the dialog ends this activity, so nothing is left on screen
                        // behind it.
                        SharingDialogActivity.this.finish();
                    }

                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        SharingDialogActivity.this.finish();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

}
