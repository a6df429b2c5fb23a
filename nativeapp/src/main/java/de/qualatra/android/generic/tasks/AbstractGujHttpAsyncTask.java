package de.qualatra.android.generic.tasks;

import de.velbefen.android.generic.tasks.AbstractAsyncTask;
import de.velbefen.android.generic.tasks.AbstractHttpAsyncTask;
import de.velbefen.android.generic.tasks.HttpAsyncTaskConfiguration;
import de.velbefen.android.generic.util.Log;

/**
 * Abstract base class for http async tasks providing behaviour specific for this application. These include the
 * action to be taken when a connection problem occurs for example
 *
 * @param <RESULT> The result class of this task.
 */
public abstract class AbstractGujHttpAsyncTask<RESULT> extends AbstractHttpAsyncTask<RESULT> {
    protected AbstractGujHttpAsyncTask() {
        super();
    }

    protected AbstractGujHttpAsyncTask(String url) {
        super(url);
    }

    protected AbstractGujHttpAsyncTask(String url, HttpAsyncTaskConfiguration config) {
        super(url, config);
    }

    boolean canShowConnectionLostView = true;

    /**
     * Final so every subclass gets the shared handling. The hooks run in a fixed order:
     * extendableOnConnectionProblemWithoutContent, then handleConnectionProblems, then the view is
     * shown.
     */
    @Override
    protected final void onConnectionProblemWithoutViableContent(AbstractAsyncTask<RESULT>.FailHolder failHolder) {
        extendableOnConnectionProblemWithoutContent();
        handleConnectionProblems();
        Log.debug("AbstractGujHttpAsyncTask - onConnectionProblemsWithoutViableContent(), mInterface: " + mInterface + ", canShowConnectionLostView: " + canShowConnectionLostView);
        // The connection lost view needs an attached interface and a flag still set;
        // setCanShowConnectionLostView(false) suppresses it.
        if (mInterface != null) {
            if (canShowConnectionLostView)
                mInterface.showConnectionLostView();
        }
    }

    /**
     * will be called before showing the connection lost view when there is no viable content
     */
    protected void extendableOnConnectionProblemWithoutContent() {

    }

    /**
     * When cached content can be used, only handleConnectionProblems runs and no connection lost
     * view is shown.
     */
    @Override
    protected final void onConnectionProblemWithCacheFallback() {
        Log.debug("AbstractGujHttpAsyncTask - onConnectionProblemsWithCacheFallback()");
        handleConnectionProblems();
    }

    protected void handleConnectionProblems() {

    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public AbstractGujHttpAsyncTask<RESULT> setCanShowConnectionLostView(boolean canShowConnectionLostView) {
        this.canShowConnectionLostView = canShowConnectionLostView;
        return this;
    }

}
