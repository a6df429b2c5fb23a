package de.qualatra.base.brigitte;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import de.qualatra.android.generic.util.ShareUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The system's package added/removed broadcasts, delivered to the manifest receiver, update the app's share targets. */
@RunWith(AndroidJUnit4.class)
public class AppInstalledReceiverTest {
    @Rule
    public final AppRule app = new AppRule();

    private final Application context = ApplicationProvider.getApplicationContext();

    @Test
    public void installedAndRemovedShareAppsChangeTheShareTargets() throws Exception {
        for (int i = 0; i < 10; i++) { // the share targets' first load runs in the background
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        ResolveInfo messenger = new ResolveInfo();
        messenger.activityInfo = new ActivityInfo();
        messenger.activityInfo.packageName = "com.whatsapp";
        messenger.activityInfo.name = "com.whatsapp.ContactPicker";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), messenger);

        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, true); // an update: the targets stay
        assertEquals("[]", targets());
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, false);
        assertEquals("[com.whatsapp]", targets());
        packageBroadcast(Intent.ACTION_PACKAGE_FULLY_REMOVED, false);
        assertEquals("[]", targets());
    }

    /**
     * The system's broadcast, to the receivers the app registered and to the manifest's receivers the package manager
     * resolves, each a new instance of the class named there (Robolectric's own manifest receivers match no intent data).
     */
    private void packageBroadcast(String action, boolean replacing) throws Exception {
        Intent intent = new Intent(action, Uri.parse("package:com.whatsapp")).putExtra(Intent.EXTRA_REPLACING, replacing);
        context.sendBroadcast(intent);
        for (ResolveInfo receiver : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(context, intent);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String targets() {
        List<String> packages = new ArrayList<>();
        for (ShareUtil.ShareService service : ShareUtil.INSTANCE.getDefaultServices(100)) {
            packages.add(service.getPackageName());
        }
        return packages.toString();
    }
}
