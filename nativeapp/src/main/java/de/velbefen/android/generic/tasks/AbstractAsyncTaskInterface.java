package de.velbefen.android.generic.tasks;

/**
 * The UI side of a task: progress bar and connection lost view of the screen that started it.
 */
public interface AbstractAsyncTaskInterface {

    void showProgressBar();

    void hideProgressBar();

    void showConnectionLostView();

    void hideConnectionLostView();

    /**
     * true once the screen no longer takes UI calls from tasks.
     */
    boolean isUnbound();
}
