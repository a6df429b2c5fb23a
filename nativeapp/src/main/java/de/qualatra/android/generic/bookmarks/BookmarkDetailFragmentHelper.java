/*
 * Drives the bookmark toggle of an article detail screen. It remembers the article currently
 * shown, caches each loaded article as a BookmarkImporter keyed by remote id, and adds or removes
 * the bookmark when the menu item is tapped. Saving needs the loaded data, so a tap that comes
 * before the data records the remote id, teaser URL and source as a pending save. add() carries
 * out that save once the article's data arrives. Saves run on BookmarkImporter's executor, with
 * BookmarksBeingProcessedKeeper marking the item while the task runs, and the menu icon is chosen
 * from the pending save, that keeper and a database lookup.
 */
package de.qualatra.android.generic.bookmarks;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.interfaces.VerticalScrollItemInterface;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.tracking.GA;
import de.qualatra.android.generic.util.IntentUtil;
import de.velbefen.android.generic.tasks.AbstractAsyncTask;
import de.velbefen.android.generic.util.Log;
import de.velbefen.android.generic.util.ToastQueueHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Logic for saving articles.
 */
public class BookmarkDetailFragmentHelper {

    /**
     * Filled by add() and emptied per item by unbindMemoryStoredArticle. That method removes by
     * content id, so the content id must equal the remote id used here for the entry to go.
     */
    private Map<String, BookmarkImporter> memoryCachedArticleData = new HashMap<>();

    protected final Activity activity;

    /**
     * Set by onNewCurrentItemBeingShown. While it is null, onPrepareOptionsMenu leaves the menu
     * unchanged and tapping the bookmark item shows an error.
     */
    protected BookmarkDetailFragmentItemInterface currentArticle;

    /**
     * Pending save: set when saving is asked for before the article data is loaded, and cleared by
     * add() once that data arrives. The id is also cleared when a bookmark is removed. Only one
     * pending save is held, so a second one for another article replaces it.
     */
    private String toBeSavedArticleRemoteId;

    private String toBeSavedArticleTeaserUrl;

    private GA.BookmarkSource toBeSavedArticleBookmarkSource;


    public BookmarkDetailFragmentHelper(final Activity activity) {
        this.activity = activity;
    }

    /**
     * Method called from fragment when the current data has changed
     * 
     * @param item
     */
    public void onNewCurrentItemBeingShown(final BookmarkDetailFragmentItemInterface item) {
        this.currentArticle = item;
    }

    /**
     * The most reliable fastest way to determine, if an article is or has been a
     * Bookmark. Has up to 3 sources to check from ...
     * 
     * @param remoteId
     */
    public boolean isCurrentArticleAdded(String remoteId) {
        // The checks are ordered so the database query runs only when neither the pending save nor
        // the keeper already answers yes.
        return (toBeSavedArticleRemoteId != null && toBeSavedArticleRemoteId.equals(remoteId))
                || BookmarksBeingProcessedKeeper.isBeingProcessed(remoteId)
                || BookmarkDao.findBookmarkLocalId(remoteId) > 0;
    }

    /**
     * Method called when the article data is there.
     */
    public void add(final String remoteId, final BookmarkImporterItemInterface itemInterface) {
        // Takes over the article type of the loaded data for the current article
        if (currentArticle != null && remoteId.equals(currentArticle.getRemoteId())) {
            // Copies the loaded article type onto the shown article, since the default
            // add-eligibility check needs it to be non-null.
            currentArticle.setArticleType(itemInterface.getArticleType());
        }
        // Replaces any importer cached earlier for this remote id.
        memoryCachedArticleData.put(remoteId, new BookmarkImporter(itemInterface));

        // A pending save for this article runs now with the stored teaser URL and source. All
        // three pending fields are then cleared so it cannot run twice.
        if (remoteId.equals(toBeSavedArticleRemoteId)) {
            save(memoryCachedArticleData.get(remoteId).setTeaserImageUrl(toBeSavedArticleTeaserUrl), toBeSavedArticleBookmarkSource);
            toBeSavedArticleRemoteId = null;
            toBeSavedArticleTeaserUrl = null;
            toBeSavedArticleBookmarkSource = null;
        }
    }

    /**
     * Saves the given importer in the background.
     * 
     * @param bookmarkImporter
     */
    private void save(final BookmarkImporter bookmarkImporter, final GA.BookmarkSource bookmarkSource) {
        Log.debug("Bookmark - BookmarkDetailFragmentHelper - save()");
        // The item is marked before the task starts and unmarked in extendedOnPostExecuteEnds, so
        // the menu and isCurrentArticleAdded treat it as bookmarked while it saves. The key is the
        // item's src.
        BookmarksBeingProcessedKeeper.add(bookmarkImporter.getItem().getSrc());

        new AbstractAsyncTask<Long>() {

            @Override
            protected Long extendedDoInBackground() {
                return bookmarkImporter.setSaveSource(bookmarkSource).save();
            }

            @Override
            public void onSuccess(final Long result) {
                // A result of 0 or less counts as a failed save and shows a toast. The menu is
                // still invalidated, so onPrepareOptionsMenu rechecks the database.
                if (result <= 0) {
                    final int errorMsgId = R.string.bookmarks_generic_failure;
                    ToastQueueHandler.showToast(ToastQueueHandler.ToastType.BOOKMARK_ERROR,
                            activity, errorMsgId,
                            Toast.LENGTH_LONG);
                }
                onArticleBeingSaved(bookmarkImporter.getItem());
                ActivityCompat.invalidateOptionsMenu(activity);
            }

            @Override
            public void extendedOnPostExecuteEnds(final Long result) {
                BookmarksBeingProcessedKeeper.remove(bookmarkImporter.getItem().getSrc());
            }
        }.executeOnExecutor(BookmarkImporter.getBookmarkExecutor());
    }

    private void onArticleBeingSaved(final BookmarkImporterItemInterface item) {
    }

    /**
     * call from
     * {@link Activity#onPrepareOptionsMenu(android.view.Menu)}
     * 
     * @param menu
     */
    public void onPrepareOptionsMenu(final Menu menu) {
        // The menu must contain R.id.bookmark. A save in progress shows the remove icon even
        // though the row may not exist yet.
        if (currentArticle != null) {
            if (isCurrentArticleSavingInProgress()) {
                setBookmarkIconToRemove(menu.findItem(R.id.bookmark));
            } else if (BookmarkDao.findBookmarkLocalId(currentArticle.getRemoteId()) > 0) {
                setBookmarkIconToRemove(menu.findItem(R.id.bookmark));
            } else {
                setBookmarkIconToAdd(menu.findItem(R.id.bookmark));
            }
        }
    }

    private void setBookmarkIconToAdd(final MenuItem bookmarkItem) {
        bookmarkItem.setIcon(R.drawable.ic_bookmark_add);
        bookmarkItem.setTitle(getMenuItemTitleAdd());
    }

    private void setBookmarkIconToRemove(final MenuItem bookmarkItem) {
        bookmarkItem.setIcon(R.drawable.ic_bookmark_remove);
        bookmarkItem.setTitle(getMenuItemTitleRemove());
    }

    /**
     * Assumes currentArticle is non-null; both callers check that first.
     */
    private boolean isCurrentArticleSavingInProgress() {
        return (toBeSavedArticleRemoteId != null && toBeSavedArticleRemoteId.equals(currentArticle.getRemoteId()))
                || BookmarksBeingProcessedKeeper.isBeingProcessed(currentArticle.getRemoteId());
    }

    /**
     * Hook for subclasses to block the bookmark action; returning false makes a tap show the
     * generic failure toast.
     */
    protected boolean isEligibleForOptionsItemSelection() {
        return true;
    }

    /**
     * call from
     * {@link Activity#onOptionsItemSelected(android.view.MenuItem)}
     * 
     * @param item
     * @param scrollItem
     */
    public boolean onOptionsItemSelected(final MenuItem item, final VerticalScrollItemInterface scrollItem) {
        if (item.getItemId() == R.id.bookmark) {
            // The in-progress check comes first, so a tap during saving gives an info toast rather
            // than an error and never triggers a removal.
            if (currentArticle != null && isCurrentArticleSavingInProgress()) {
                // The item is already beeing saved. Wait till the processing is
                // finished and then try again.
                final int errorMsgId = R.string.bookmark_save_in_progress;
                ToastQueueHandler.showToast(ToastQueueHandler.ToastType.BOOKMARK_INFO, activity, errorMsgId,
                        Toast.LENGTH_LONG);
                return false;
            }
            if (currentArticle == null || !isEligibleForOptionsItemSelection()) {
                final int errorMsgId = R.string.bookmarks_generic_failure;
                ToastQueueHandler.showToast(ToastQueueHandler.ToastType.BOOKMARK_ERROR, activity, errorMsgId,
                        Toast.LENGTH_LONG);
                return false;
            }
            // Remove the bookmark if it is stored already, otherwise add it
            final long bookmarkId = (currentArticle.getRemoteId() == null) ? 0 : BookmarkDao.findBookmarkLocalId(currentArticle.getRemoteId());
            if (bookmarkId > 0) {
                // Listeners are told before the row is deleted. The pending id is cleared
                // afterwards, so a later add() for this article does not save it again.
                IntentUtil.broadcastBookmarkBeingRemoved(activity, currentArticle.getRemoteId());
                BookmarkDao.deleteByLocalId(bookmarkId);
                setBookmarkIconToAdd(item);
                ToastQueueHandler.showToast(ToastQueueHandler.ToastType.BOOKMARK_REMOVED, activity, getOptionsItemSelectionRemovedTextResId(),
                        Toast.LENGTH_LONG);
                toBeSavedArticleRemoteId = null;
            } else {
                // bookmark is being added
                if (!isEligibleForOptionsItemSelectionToBeAdded()) {
                    final int errorMsgId = R.string.bookmarks_generic_failure;
                    ToastQueueHandler.showToast(ToastQueueHandler.ToastType.BOOKMARK_ERROR, activity, errorMsgId,
                            Toast.LENGTH_LONG);
                    return false;
                }
                save(currentArticle.getRemoteId(), BookmarkImporter.getTeaserImageUrl(scrollItem.getImages()), GA.BookmarkSource.ARTICLE_ACTION_BAR);
                // The remove icon is set at once, before the save, or even the data load, has
                // finished.
                setBookmarkIconToRemove(item);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Default eligibility: the shown article's type must be known.
     */
    protected boolean isEligibleForOptionsItemSelectionToBeAdded() {
        return (currentArticle.getArticleType() != null);
    }

    /**
     * Asks for a bookmark of remoteId: it saves at once when the data is cached, and otherwise
     * records a pending save. The broadcast and the added toast happen in both cases, before any
     * save has finished.
     */
    public void save(String remoteId, String teaserImageUrl, GA.BookmarkSource bookmarkSource) {
        // Broadcast the intent
        IntentUtil.broadcastBookmarkBeingAdded(activity, remoteId);
        if (memoryCachedArticleData.containsKey(remoteId)) {
            save(memoryCachedArticleData.get(remoteId).setTeaserImageUrl(teaserImageUrl), bookmarkSource);
        } else {
            // toBeSaved... attributes are used, when adding and the article data is not there yet
            toBeSavedArticleRemoteId = remoteId;
            toBeSavedArticleBookmarkSource = bookmarkSource;
            toBeSavedArticleTeaserUrl = teaserImageUrl;
        }
        final int msgId = getOptionsItemSelectionAddedTextResId();
        ToastQueueHandler.showToast(ToastQueueHandler.ToastType.BOOKMARK_ADDED, activity, msgId, Toast.LENGTH_LONG);

    }

    protected int getOptionsItemSelectionRemovedTextResId() {
        return R.string.bookmark_removed;
    }

    /**
     * Overridable method.
     */
    protected int getOptionsItemSelectionAddedTextResId() {
        return R.string.bookmark_added_finished;
    }

    protected int getMenuItemTitleAdd() {
        return R.string.bookmark_add;
    }

    protected int getMenuItemTitleRemove() {
        return R.string.bookmark_remove;
    }

    /**
     * Removes the article data cached in memory.
     * 
     * @param vsii
     */
    public void unbindMemoryStoredArticle(final VerticalScrollItemInterface vsii) {
        memoryCachedArticleData.remove(vsii.getContentId());
    }

    /**
     * Minimal BookmarkDetailFragmentItemInterface. The remote id is fixed, while the type can be
     * set later, as add() does when the loaded data brings it.
     */
    public static class Item implements BookmarkDetailFragmentItemInterface {

        private GujSectionEntry.ArticleType articleType;
        private final String remoteId;

        public Item(final String remoteId, final GujSectionEntry.ArticleType type) {
            this.remoteId = remoteId;
            this.articleType = type;
        }

        @Override
        public GujSectionEntry.ArticleType getArticleType() {
            return articleType;
        }

        @Override
        public String getRemoteId() {
            return remoteId;
        }

        @Override
        public void setArticleType(final GujSectionEntry.ArticleType articleType) {
            this.articleType = articleType;
        }
    }


}
