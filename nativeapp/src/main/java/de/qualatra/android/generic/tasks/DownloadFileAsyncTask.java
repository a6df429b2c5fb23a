/*
 * Downloads a URL into a file on a background thread, reports whole-percent progress, then on the
 * UI thread calls onSuccess with the file's absolute path or onFail with the exception that
 * stopped it. doInBackground stores any exception in failHolder instead of throwing, and
 * onPostExecute reads it afterwards, so that field and the returned path together choose the
 * callback. Subclasses supply onSuccess and onFail and may override onProgress.
 */
package de.qualatra.android.generic.tasks;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import de.velbefen.android.generic.tasks.AsyncTask;
import de.velbefen.android.generic.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public abstract class DownloadFileAsyncTask extends AsyncTask<Void, Integer, String> {

    private String url;
    private File   outputFile;

    private Exception failHolder;

    public DownloadFileAsyncTask(@NonNull final String url, @NonNull final File out) {
        this.url = url;
        this.outputFile = out;
        failHolder = null;
    }

    @Override
    protected String doInBackground(final Void... voids) {
        try {
            URL u = new URL(url);
            // This instrumented connection is used only to read the content length; the bytes
            // themselves come from a second stream that FirebasePerfUrlConnection.openStream opens
            // on the same URL.
            URLConnection connection = (URLConnection) FirebasePerfUrlConnection.instrument(u.openConnection());
            connection.connect();

            final int fileLength = connection.getContentLength();
            Log.debug(String.format("Lenght of file (%s): %d", u, fileLength));

            // download the file
            try (final InputStream input = new BufferedInputStream(FirebasePerfUrlConnection.openStream(u));
                 final OutputStream output = new FileOutputStream(outputFile)) {

            byte data[] = new byte[1024];
            long total = 0;
            int count;
            int currentProgress = 0;
            while ((count = input.read(data)) != -1) {
                total += count;
                // Example: fileLength 2048 and a first read of 1024 bytes give 1024 * 100 / 2048 =
                // 50; total is a long, so the multiplication does not overflow on large files.
                int progress = (int) (total * 100 / fileLength);
                // Publishing only when the percentage grows means many small reads within the same
                // percent send a single update.
                if (currentProgress < progress) {
                    publishProgress(progress);
                }
                currentProgress = progress;
                output.write(data, 0, count);
            }

            output.flush();
            output.close();
            input.close();
            return outputFile.getAbsolutePath();
            }
        } catch (final Exception e) {
            // hold exception until UI thread can handle it
            failHolder = e;
        }

        // Reached only after an exception, leaving failHolder set for onPostExecute.
        return null;
    }

    @Override
    protected void onPostExecute(final String s) {
        super.onPostExecute(s);
        // Success needs both no held exception and a non-empty path.
        if (failHolder == null && !TextUtils.isEmpty(s)) {
            onSuccess(s);
        } else {
            onFail(failHolder);
        }
    }

    @Override
    protected final void onProgressUpdate(final Integer... values) {
        super.onProgressUpdate(values);
        // Only the first value is forwarded, since publishProgress here is always called with one
        // value.
        onProgress(values[0]);
    }

    protected void onProgress(final int progress) {
    }

    protected abstract void onSuccess(String filePath);

    protected abstract void onFail(Exception failHolder);
}
