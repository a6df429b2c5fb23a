/*
 * Covers the e-magazine PDF. It seeds an old file, the downloaded flag and a purchase, then
 * launches the app and checks that start-up removed the file and flag and left the downloader
 * WAITING. It then downloads the configured URL with DownloadFileAsyncTask and compares the file
 * with a direct fetch of the same URL. Finally it opens the file through openEmagIn3rdPartyApp and
 * checks the VIEW intent and the size that the content provider reports.
 */
package de.qualatra.base.brigitte.shoppingCard;

import static de.qualatra.base.brigitte.JobScreens.pump;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import de.qualatra.android.generic.tasks.DownloadFileAsyncTask;
import de.qualatra.base.brigitte.AppRule;
import de.qualatra.base.brigitte.BrigitteMainActivity;
import de.qualatra.base.brigitte.R;
import de.qualatra.base.brigitte.context.AppContext;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.experimental.LazyApplication;

/** The e-magazine PDF: its 2017 window is over, so the app deletes an old copy; download and open still join up. */
@RunWith(AndroidJUnit4.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EMagTest {
    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void oldPdfIsDeletedAtStartAndTheDownloadOpensThroughTheStreamProvider() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        // The downloader's own output path, so the bytes written here look like an earlier
        // download.
        File pdf = EMagDownloader.getOutputFilePath();
        Files.write(pdf.toPath(), new byte[]{1, 2, 3});
        // Set before launch, because the start-up check runs while the activity starts.
        AppContext.prefs().setEmagDownloaded(true);
        AppContext.prefs().addInAppPurchase("de.brigitte.shoppingcard.20170917");
        try (ActivityScenario<BrigitteMainActivity> main = ActivityScenario.launch(
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()))) {
            pump(20);
            assertFalse(pdf.exists());
            assertFalse(AppContext.prefs().getEmagDownloaded());
            // the shopping card menu item started the downloader, which starts nothing outside its window
            assertEquals(EMagDownloader.DownloadState.WAITING, EMagDownloader.INSTANCE.getState());

            // One-element array so the callbacks can write a result; null means neither callback
            // has fired yet.
            String[] result = new String[1];
            new DownloadFileAsyncTask(context.getString(R.string.url_shopping_card_emag), pdf) {
                @Override
                protected void onSuccess(String filePath) {
                    result[0] = filePath;
                }

                @Override
                protected void onFail(Exception e) {
                    // Stored as text so that a failure shows up in the path assert's message.
                    result[0] = "failed: " + e;
                }
            }.execute();
            // At most 100 single pumps, stopping as soon as either callback has set the result.
            for (int i = 0; i < 100 && result[0] == null; i++) {
                pump(1);
            }
            byte[] served;
            // Fetches the same URL directly to get the bytes the file must match.
            try (InputStream in = new URL(context.getString(R.string.url_shopping_card_emag)).openStream()) {
                served = in.readAllBytes();
            }
            assertEquals(pdf.getAbsolutePath(), result[0]);
            assertArrayEquals(served, Files.readAllBytes(pdf.toPath()));

            Intent[] chooser = new Intent[1];
            // onActivity runs on the main thread with the live activity; the array carries the
            // started intent out of the lambda.
            main.onActivity(activity -> {
                EMagDownloader.openEmagIn3rdPartyApp(activity);
                chooser[0] = shadowOf(activity).getNextStartedActivity();
            });
            // The started intent is a chooser; the actual VIEW intent is in its EXTRA_INTENT.
            Intent view = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("application/pdf", view.getType());
            Uri uri = view.getData();
            assertEquals("de.brigitte.mobile.android.fileprovider", uri.getAuthority());
            // Without the read grant, the receiving app could not open the content URI.
            assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            // the provider serves that file (its stream's close needs JDK internals the host does not open)
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
                assertTrue(cursor.moveToFirst());
                // A size equal to the served length ties the URI to the downloaded file.
                assertEquals(served.length, cursor.getLong(0));
            }
        }
    }
}
