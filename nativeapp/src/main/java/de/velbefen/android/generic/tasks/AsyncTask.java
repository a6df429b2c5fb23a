package de.velbefen.android.generic.tasks;

/**
 * Base of the background tasks of the libraries: the platform AsyncTask (doInBackground on a worker
 * thread, onPreExecute, onProgressUpdate, onPostExecute and onCancelled on the main thread).
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
