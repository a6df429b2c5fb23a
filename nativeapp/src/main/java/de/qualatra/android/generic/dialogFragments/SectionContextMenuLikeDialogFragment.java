/*
 * Shows a two-row context menu for a list item, with a bookmark row and a share row built in
 * onCreateView. The arguments bundle supplies the item's remote id, article type and row and
 * column positions. The bookmark row shows add or remove, depending on the local bookmark lookup
 * and whether the item is being processed. Clicks go to the two listeners, which must be set
 * before a row is tapped.
 */
package de.qualatra.android.generic.dialogFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.bookmarks.BookmarkDao;
import de.qualatra.android.generic.bookmarks.BookmarksBeingProcessedKeeper;
import de.qualatra.android.generic.model.GujSectionEntry.ArticleType;
import de.velbefen.android.generic.util.Log;

public class SectionContextMenuLikeDialogFragment extends ContextMenuLikeDialogFragment {

    public static final String TAG_BOOKMARK = "TAG_BOOKMARK";
    public static final String TAG_SHARE = "TAG_SHARE";
    public static final String TAG = "SectionContextMenuLikeDialogFragment";
    public static final String ARGS_ITEM_REMOTE_ID = "ARGS_ITEM_REMOTE_ID";
    public static final String ARGS_ITEM_ARTICLE_TYPE = "ARGS_ITEM_ARTICLE_TYPE";
    public static final String ARGS_LIST_ROW_POSITION = "ARGS_LIST_ROW_POSITION";
    public static final String ARGS_LIST_COLUMN_POSITION = "ARGS_LIST_COLUMN_POSITION";

    private SectionContextMenuLikeDialogFragment.OnBookmarkClickedListener onBookmarkClickedListener;
    private SectionContextMenuLikeDialogFragment.OnShareClickedListener onShareClickedListener;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The parent inflates root; the rows can only be added after that.
        super.onCreateView(inflater, container, savedInstanceState);
        addItem(TAG_BOOKMARK, inflater);
        updateBookmark();
        addItem(TAG_SHARE, inflater);
        createShare();
        return root;
    }

    public void updateBookmark() {
        final String remoteId = getArguments().getString(ARGS_ITEM_REMOTE_ID);
        // Without a remote id the error is logged and the dialog is dismissed, so the bookmark row
        // keeps no icon, text or listener.
        if (remoteId == null) {
            Log.error("Could not update Bookmark in context menu, remoteId is null.", new RuntimeException());
            dismiss();
            return;
        }
        final ArticleType articleType = (ArticleType) getArguments().getSerializable(ARGS_ITEM_ARTICLE_TYPE);
        final long bookmarkLocalId = BookmarkDao.findBookmarkLocalId(remoteId);
        // Add is shown only when there is no local bookmark (id of 0 or less) and the item is not
        // being processed. A local id of 0 while processing shows remove, as does any positive id.
        findAndUpdateItem(TAG_BOOKMARK,
                bookmarkLocalId <= 0 && !BookmarksBeingProcessedKeeper.isBeingProcessed(remoteId) ? R.drawable.ic_bookmark_add :
                        R.drawable.ic_bookmark_remove,
                bookmarkLocalId <= 0 && !BookmarksBeingProcessedKeeper.isBeingProcessed(remoteId) ? getBookmarkAddText(articleType, remoteId) :
                        getBookmarkRemoveText(articleType, remoteId),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the local id read when the row was last updated, which can be 0
                        // or less while processing is under way.
                        onBookmarkClickedListener.onBookmarkClicked(bookmarkLocalId, getArguments().getInt(ARGS_LIST_ROW_POSITION),
                                getArguments().getInt(ARGS_LIST_COLUMN_POSITION));
                    }
                }
        );
    }

    /**
     * Overridable so subclasses can choose label texts by type or id; the default ignores both.
     */
    protected int getBookmarkAddText(ArticleType articleType, String remoteId) {
        return R.string.bookmark_add;
    }

    protected int getBookmarkRemoveText(ArticleType articleType, String remoteId) {
        return R.string.bookmark_remove;
    }

    /**
     * Wires the share row to report the item's row and column positions to the share listener.
     */
    public void createShare() {
        findAndUpdateItem(TAG_SHARE, R.drawable.ic_actionbar_share, R.string.share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareClickedListener.onShareClicked(getArguments().getInt(ARGS_LIST_ROW_POSITION), getArguments().getInt(ARGS_LIST_COLUMN_POSITION));
            }
        });
    }

    public void setOnBookmarkClickedListener(SectionContextMenuLikeDialogFragment.OnBookmarkClickedListener onBookmarkClickedListener) {
        this.onBookmarkClickedListener = onBookmarkClickedListener;
    }

    public void setOnShareClickedListener(SectionContextMenuLikeDialogFragment.OnShareClickedListener onShareClickedListener) {
        this.onShareClickedListener = onShareClickedListener;
    }

    /**
     * Receives the local bookmark id and the item's row and column positions.
     */
    public interface OnBookmarkClickedListener {
        void onBookmarkClicked(long localId, int rowPosition, int columnPosition);
    }

    public interface OnShareClickedListener {
        void onShareClicked(int rowPosition, int columnPosition);
    }
}
