/*
 * Downloads a PDF magazine issue once into app-specific external storage and tracks its
 * WAITING/DOWNLOADING/DOWNLOADED state in a single enum-based instance. init checks a time cutoff,
 * a purchase flag, any existing file plus a "downloaded" preference, and Wi-Fi, and only then
 * starts an async download. The task's callbacks feed onProgress, onSuccess and onFail, which
 * update the shared progress, state and preference and notify one progress listener. State changes
 * also go to a list of listeners that is pruned as it is notified. Static helpers open the
 * finished PDF in another app through a content URI and delete it after a second cutoff.
 */
package de.qualatra.base.brigitte.shoppingCard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.commonsware.cwac.provider.StreamProvider;

import de.qualatra.android.generic.tasks.DownloadFileAsyncTask;
import de.qualatra.base.brigitte.R;
import de.qualatra.base.brigitte.context.AppContext;
import de.velbefen.android.generic.util.Log;
import de.velbefen.android.generic.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public enum EMagDownloader {

    INSTANCE;

    /**
     * Only one progress listener is kept, so setting a new one replaces the previous one; while it
     * is null, progress and results are not reported.
     */
    private OnProgressListener onProgressListener;

    /**
     * Percent value: reset to 0 when waiting or after a failure, set to 100 when the file is
     * complete, and otherwise whatever the download task last reported.
     */
    private int progress;
    /**
     * init only proceeds in WAITING, so after a download has started or finished, repeated init
     * calls do nothing until onFail or a successful delete sets the state back to WAITING.
     */
    private DownloadState downloadState = DownloadState.WAITING;

    /**
     * Notified on every state change, in insertion order; any listener whose isValid returns false
     * is removed during that pass instead of being called.
     */
    private List<OnDownloadStateChangedListener> onDownloadStateChangedListeners = new ArrayList<OnDownloadStateChangedListener>();

    public enum DownloadState {
        WAITING, DOWNLOADING, DOWNLOADED
    }

    public DownloadState getState() {
        return downloadState;
    }

    public int getProgress() {
        return progress;
    }

    EMagDownloader() {
    }

    /**
     * The checks run in order and each one can end the call early. The preference flag is only set
     * in onSuccess, so an existing file without it is treated as a partial download: the file is
     * deleted and fetched again.
     */
    public void init() {
        if (downloadState != DownloadState.WAITING) return;
        if (!isBscPeriodValid()) return;
        if (!AppContext.prefs().isInAppPurchasePurchased("de.brigitte.shoppingcard.20170917")) return;

        File outputFilePath = getOutputFilePath();
        if (outputFilePath.exists()) {
            if (AppContext.prefs().getEmagDownloaded()) {
                onDownloadStateChanged(DownloadState.DOWNLOADED);
                progress = 100;
                return;
            } else {
                // file not downloaded completely yet
                outputFilePath.delete();
            }
        }

        // Downloads start only on Wi-Fi; without Wi-Fi the state stays WAITING, so a later init
        // call can try again.
        if (Util.isWifiConnected(AppContext.context())) {
            onDownloadStateChanged(DownloadState.DOWNLOADING);
            startDownload();
            progress = 0;
        } else {
            onDownloadStateChanged(DownloadState.WAITING);
            progress = 0;
        }
    }

    /**
     * The task writes to the same path returned by getOutputFilePath, and its anonymous subclass
     * forwards each callback to the singleton's private handlers.
     */
    private void startDownload() {
        String url = AppContext.context().getString(R.string.url_shopping_card_emag);
        new DownloadFileAsyncTask(url, getOutputFilePath()) {
            @Override
            protected void onProgress(int progress) {
                // The base implementation runs first, then the value is passed on to update the
                // shared progress and the listener.
                super.onProgress(progress);
                EMagDownloader.this.onProgress(progress);
            }

            @Override
            protected void onSuccess(String result) {
                EMagDownloader.this.onSuccess(result);
            }

            @Override
            protected void onFail(Exception e) {
                EMagDownloader.this.onFail(e);
            }
        }.execute();
    }

    private void onProgress(int progress) {
        Log.debug(String.format("Downloading emag: %d%%", progress));
        this.progress = progress;
        if (onProgressListener != null) onProgressListener.onProgress(progress);
    }

    /**
     * Setting the preference is what lets a later init accept the existing file as complete
     * instead of deleting it.
     */
    private void onSuccess(String result) {
        onDownloadStateChanged(DownloadState.DOWNLOADED);
        AppContext.prefs().setEmagDownloaded(true);
        progress = 100;
        if (onProgressListener != null) onProgressListener.onSuccess();
    }

    /**
     * Going back to WAITING and deleting the partial file also clears the preference flag through
     * deleteEMagPdf, so the next init starts a fresh download.
     */
    private void onFail(Exception e) {
        onDownloadStateChanged(DownloadState.WAITING);
        Log.error(e);
        progress = 0;
        deleteEMagPdf(false);
        if (onProgressListener != null) onProgressListener.onFail();
    }

    /**
     * Download, delete, expiry and open all resolve the file through this one path.
     */
    public static File getOutputFilePath() {
        return new File(AppContext.context().getExternalFilesDir(null), "Brigitte-Heft20.pdf");
    }

    public void setOnProgressListener(OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
    }

    /**
     * Toasts are shown only when needToast is true. The state returns to WAITING only if the file
     * existed and was actually deleted. The preference flag is cleared on every path that reaches
     * the end.
     */
    public void deleteEMagPdf(boolean needToast) {
        File pdfFile = null;

        try {
            pdfFile = getOutputFilePath();
        } catch (NullPointerException e) {
            Log.warn("Could not delete emag.", e);
            AppContext.prefs().increaseEmagDeleteFailedTries();
            if (AppContext.prefs().getEmagDeleteFailedTries() >= 3)
                AppContext.prefs().setEmagDownloaded(false);
            return;
        }

        if (pdfFile.exists()) {
            if (pdfFile.delete()) {
                if (needToast) Toast.makeText(AppContext.context(), "Deleted", Toast.LENGTH_SHORT).show();
                onDownloadStateChanged(DownloadState.WAITING);
            } else {
                if (needToast) Toast.makeText(AppContext.context(), "Could not delete emag.", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (needToast) Toast.makeText(AppContext.context(), "File does not exist", Toast.LENGTH_SHORT).show();
        }

        // Cleared even when the file was missing or could not be deleted, so init will not report
        // DOWNLOADED for it.
        AppContext.prefs().setEmagDownloaded(false);
    }

    public interface OnProgressListener {
        void onProgress(int progress);

        void onFail();

        void onSuccess();
    }

    public void addOnDownloadStateChangedListener(OnDownloadStateChangedListener onDownloadStateChangedListener) {
        onDownloadStateChangedListeners.add(onDownloadStateChangedListener);
    }

    public void removeOnDownloadStateChangedListener(OnDownloadStateChangedListener onDownloadStateChangedListener) {
        onDownloadStateChangedListeners.remove(onDownloadStateChangedListener);
    }

    /**
     * The field is set before notifying, so listeners that call getState see the new value.
     * remove(i--) keeps the index on the next entry: with [A, B, C] and B invalid at i = 1, B is
     * removed, i drops to 0 and then returns to 1, which now holds C.
     */
    private void onDownloadStateChanged(DownloadState downloadState) {
        this.downloadState = downloadState;
        for (int i = 0; i < onDownloadStateChangedListeners.size(); i++) {
            OnDownloadStateChangedListener onDownloadStateChangedListener = onDownloadStateChangedListeners.get(i);
            if (onDownloadStateChangedListener.isValid()) {
                onDownloadStateChangedListener.onDownloadStateChanged(downloadState);
            } else {
                // listener no longer valid - just remove it
                onDownloadStateChangedListeners.remove(i--);
            }
        }
    }

    public interface OnDownloadStateChangedListener {
        void onDownloadStateChanged(DownloadState downloadState);

        boolean isValid();
    }

    /**
     * Does nothing when the PDF is not there or there is no activity; otherwise it shows the
     * warning toast before handing the file over.
     */
    public static void openEmagIn3rdPartyApp(Activity activity) {
        File pdfFile = EMagDownloader.getOutputFilePath();

        if (!pdfFile.exists()) {
            return;
        }
        if (activity == null) {
            return;
        }

        Toast.makeText(activity, R.string.shopping_pdf_availablity_warning, Toast.LENGTH_LONG).show();
        pdfExposedBeyondAppBounds(activity, pdfFile);
    }

    private static void pdfExposedBeyondAppBounds(Context c, File pdfFile) {
        // The file is exposed through a content URI from the named provider authority rather than
        // as a file path, and the read-permission flag lets the chosen viewer open it.
        Uri contentUri = StreamProvider.getUriForFile("de.brigitte.mobile.android.fileprovider", pdfFile);
        Intent intent = new Intent(Intent.ACTION_VIEW, contentUri);
        intent.setDataAndType(contentUri, "application/pdf");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser lets the user pick which installed PDF viewer handles the intent.
        c.startActivity(Intent.createChooser(intent, c.getString(R.string.app_chooser_pdf)));
    }

    /**
     * init starts downloads only while the current epoch-millisecond time is below this fixed
     * value.
     */
    private static boolean isBscPeriodValid() {
        long lTo = 1506808800000L;
        return (System.currentTimeMillis() < lTo);
    }

    /**
     * Once the current time reaches this fixed value, which is larger than the download cutoff,
     * the PDF is deleted without a toast.
     */
    public static void checkPdfExpiration() {
        long lExpiration = 1507586400000L;
        if (System.currentTimeMillis() >= lExpiration) {
            INSTANCE.deleteEMagPdf(false);
        }
    }
}
