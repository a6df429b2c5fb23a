/*
 * Sends the store's install-referrer broadcast to the app's own package and checks that the
 * referrer extra ends up unchanged in the preferences.
 */
package de.qualatra.base.brigitte;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import de.qualatra.android.generic.context.AppContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.experimental.LazyApplication;

/** The store's install-referrer broadcast, as the system sends it to the manifest receiver. */
@RunWith(AndroidJUnit4.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class InstallReferrerTest {
    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void referrerBroadcastIsStored() {
        Application context = ApplicationProvider.getApplicationContext();
        // setPackage limits delivery to this app, so only its receivers for this action get the
        // intent.
        context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(context.getPackageName())
                .putExtra("referrer", "utm_source=newsletter&utm_medium=mail"));
        // Broadcasts are delivered on the main looper; idling it runs the receiver before the
        // preference is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("utm_source=newsletter&utm_medium=mail", AppContext.prefs().getInstallReferrer());
    }
}
