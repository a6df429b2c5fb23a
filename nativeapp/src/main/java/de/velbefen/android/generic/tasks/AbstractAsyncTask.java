package de.velbefen.android.generic.tasks;

/**
 * Background task with one result. The work goes into extendedDoInBackground; on the main thread
 * the result then passes extendedOnPostExecuteStarts, onSuccess or onFailed, and
 * extendedOnPostExecuteEnds, in this order. A result counts as success when no failure was recorded
 * and it is not null (or null results are accepted, see setIsNullResponseSuccess).
 */
public abstract class AbstractAsyncTask<RESULT> extends AsyncTask<Object, Void, RESULT> {

    /**
     * Why a task failed: the exception (may be null), the http response code (0 when there was
     * none) and whether no connection could be made.
     */
    public class FailHolder {
        public final Throwable throwable;
        public final int responseCode;
        public final boolean isFailedConnection;

        public FailHolder(Throwable throwable) {
            this(throwable, 0, false);
        }

        public FailHolder(Throwable throwable, int responseCode, boolean isFailedConnection) {
            this.throwable = throwable;
            this.responseCode = responseCode;
            this.isFailedConnection = isFailedConnection;
        }
    }

    protected AbstractAsyncTaskInterface mInterface;
    /**
     * Set by the background work when it fails; null while all went well.
     */
    protected FailHolder failed;
    /**
     * true once the result was delivered or the task was cancelled.
     */
    protected boolean taskDone;
    private boolean showProgressBar;
    private boolean progressBarShown;
    private boolean isNullResponseSuccess;

    protected AbstractAsyncTask() {
    }

    /**
     * The screen whose progress bar this task shows, see setShowProgressBar.
     */
    public AbstractAsyncTask<RESULT> setContextListener(AbstractAsyncTaskInterface mInterface) {
        this.mInterface = mInterface;
        return this;
    }

    /**
     * Shows the context listener's progress bar while the task runs.
     */
    public AbstractAsyncTask<RESULT> setShowProgressBar() {
        this.showProgressBar = true;
        return this;
    }

    /**
     * A null result then counts as success.
     */
    public AbstractAsyncTask<RESULT> setIsNullResponseSuccess() {
        this.isNullResponseSuccess = true;
        return this;
    }

    /**
     * Runs in parallel with other tasks on the platform thread pool.
     */
    public void executeOnSeparateThread() {
        executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs all steps at once on the calling thread, e.g. on a service's worker thread.
     */
    public void executeOnCurrentThread() {
        onPreExecute();
        RESULT result = isCancelled() ? null : doInBackground();
        if (isCancelled()) {
            onCancelled(result);
        } else {
            onPostExecute(result);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showProgressBar && mInterface != null && !mInterface.isUnbound()) {
            mInterface.showProgressBar();
            progressBarShown = true;
        }
    }

    @Override
    protected RESULT doInBackground(Object... params) {
        return extendedDoInBackground();
    }

    /**
     * The work of the task, on the background thread.
     */
    protected abstract RESULT extendedDoInBackground();

    @Override
    protected void onPostExecute(RESULT result) {
        super.onPostExecute(result);
        taskDone = true;
        hideProgressBar();
        extendedOnPostExecuteStarts(result);
        deliverResult(result);
        extendedOnPostExecuteEnds(result);
    }

    /**
     * Calls onSuccess or onFailed.
     */
    protected void deliverResult(RESULT result) {
        if (failed == null && (result != null || isNullResponseSuccess)) {
            onSuccess(result);
        } else {
            onFailed(failed, result);
        }
    }

    @Override
    protected void onCancelled(RESULT result) {
        super.onCancelled(result);
        taskDone = true;
        hideProgressBar();
    }

    private void hideProgressBar() {
        if (progressBarShown) {
            progressBarShown = false;
            if (mInterface != null && !mInterface.isUnbound()) {
                mInterface.hideProgressBar();
            }
        }
    }

    /**
     * First step on the main thread, before onSuccess or onFailed.
     */
    public void extendedOnPostExecuteStarts(RESULT result) {
    }

    /**
     * Last step on the main thread, after onSuccess or onFailed.
     */
    public void extendedOnPostExecuteEnds(RESULT result) {
    }

    public void onSuccess(RESULT result) {
    }

    /**
     * @param failHolder the recorded failure, null when the result was just null
     */
    public void onFailed(FailHolder failHolder, RESULT result) {
        extendedOnFailed(failHolder);
    }

    protected void extendedOnFailed(FailHolder failHolder) {
    }
}
