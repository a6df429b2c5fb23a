/*
 * Shows a notice that the app is disabled, with a button that opens the app's Google Play page
 * through IntentUtil.googlePlay. The back key calls IntentUtil.desktop instead of the default
 * finish, so the user cannot go back to earlier screens.
 */
package de.qualatra.android.generic;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.ui.view.AbstractButton;
import de.qualatra.android.generic.ui.view.SternButton;
import de.velbefen.android.generic.util.IntentUtil;

/**
 * Activity that is shown if the app is disabled
 */
public class AppDisabledActivity extends ActionBarIconOverlayActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initializeActionBar, which uses the toolbar views this call finds.
        setContentView(R.layout.app_disabled);

        initializeActionBar(true, false);
        ((TextView) findViewById(R.id.app_disabled_text)).setText(
                getString(R.string.app_disabled, getString(R.string.app_name)));
        final SternButton button = findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.googlePlay(AppDisabledActivity.this, getPackageName());
            }
        });
        button.resize(AppContext.getDisplayWidth(), 0.67f);
        button.setInnerType(AbstractButton.InnerType.WHITE);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppContext.modConfig().onResume(this);
    }

    @Override
    protected void onPause() {
        // Mirrors the onResume notification and is made before super.onPause.
        AppContext.modConfig().onPause(this);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        IntentUtil.desktop(this);
    }
}
