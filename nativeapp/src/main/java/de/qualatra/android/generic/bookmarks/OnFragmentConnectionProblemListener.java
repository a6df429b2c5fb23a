package de.qualatra.android.generic.bookmarks;

/**
 * Interface used for letting know BookmarksFragment that there was a problem downloading an article from the server.
 *
 * There is a case when we are showing bookmarked article while offline, and want to update it.
 * If there is no internet connection, that will fail, and than We are trying to show bookmarked version of the article.
 * BookmarksFragment needs this callback to be notified that download from web has failed and that we are now
 * going to show bookmarked version of the article.
 */
public interface OnFragmentConnectionProblemListener {
    /**
     * Called when loading the article fails, so the receiver can show the stored copy or close the
     * detail view.
     */
    void onConnectionProblem(BookmarkDetailFragmentInterface bookmarkDetailFragmentInterface);
}
