/*
 * Shows the stored bookmarks as a list inside a view-pager page, loading them from BookmarkDao on
 * a background task each time the page starts and whenever a save broadcast arrives. onCreateView
 * wires the views and registers that broadcast receiver, which onDestroyView unregisters; the list
 * adapter is built lazily by init on the first non-empty result and is dropped along with the
 * view. Long-pressing a row or tapping the delete-all area opens one shared confirmation dialog,
 * whose callback removes one bookmark or all of them from the DAO and the adapter, broadcasts the
 * removal, and shows the empty state when nothing is left. When an opened bookmark detail reports
 * a connection problem, the cached JSON from the DAO is shown instead, or the detail is closed
 * with a toast. Protected hooks let subclasses change the layout, texts, row building and tab
 * checks.
 */
package de.qualatra.android.generic.bookmarks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.SectionFragmentOnItemClickListener;
import de.qualatra.android.generic.adapters.SectionAdapter;
import de.qualatra.android.generic.advert.AdvertPageHelper;
import de.qualatra.android.generic.advert.AdvertUtil;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.context.GlideApp;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.context.UiComponentContext;
import de.qualatra.android.generic.interfaces.GlideFragment;
import de.qualatra.android.generic.interfaces.InvertableFragmentInterface;
import de.qualatra.android.generic.interfaces.MainActivityFragmentInterface;
import de.qualatra.android.generic.interfaces.MainActivityInterface;
import de.qualatra.android.generic.interfaces.TrackableFragmentInterface;
import de.qualatra.android.generic.model.GujMenuItem;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.ui.view.EnhancedRecyclerView;
import de.qualatra.android.generic.util.IntentUtil;
import de.qualatra.android.generic.util.LayoutUtil;
import de.velbefen.android.generic.interfaces.ViewPagerFragmentLifecycleInterface;
import de.velbefen.android.generic.tasks.AbstractAsyncTask;
import de.velbefen.android.generic.util.ToastQueueHandler;
import de.velbefen.android.generic.util.Util;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Bookmarks fragment for showing bookmarked articles.
 */
public class BookmarksFragment extends Fragment implements MainActivityFragmentInterface, ViewPagerFragmentLifecycleInterface,
        TrackableFragmentInterface, InvertableFragmentInterface, GlideFragment {
    /**
     * Action that triggers a reload; the receiver is registered with RECEIVER_NOT_EXPORTED, so
     * only broadcasts sent from within this app reach it.
     */
    private static final String BROADCAST_SAVED = "de.qualatra.android.generic.bookmarks.BROADCAST_SAVED";
    /**
     * Created by init from showData and set back to null in onDestroyView, so null means no list
     * has been built for the current view.
     */
    private SectionAdapter adapter;
    protected MainActivityInterface activityInterface;
    private EnhancedRecyclerView list;
    protected ViewGroup root;
    /**
     * Orientation seen at attach time; onOrientationChanged compares against it to react only to a
     * real change.
     */
    private boolean isLandscape;
    private ProgressBar progressBar;
    private GujMenuItem menuItem;
    private TextView info;
    private AdvertPageHelper advertPageHelper;
    /**
     * Passed to the adapter in init and used as the index of the advert helper.
     */
    private int positionInViewPager;
    protected LayoutInflater inflater;
    protected TextView deleteAll;
    protected ViewGroup deleteAllRoot;
    private BroadcastReceiver receiver;
    private UiComponentContext uiComponentContext;
    /**
     * Created on the first delete request and reused afterwards; only its arguments and title
     * change per call, so the listener set at creation handles every later confirmation.
     */
    private BookmarkDeleteConfirmationFragmentDialog deleteConfirmationDialog;

    /**
     * Set in onAttach and cleared in onDestroyView; onCreateView recreates it when a view is
     * rebuilt without a new attach.
     */
    private GlideRequests glideRequests;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity supplies the deep link helper used in init, so any other host fails at
        // attach time with IllegalArgumentException.
        if (context instanceof MainActivityInterface) {
            this.activityInterface = (MainActivityInterface) context;
        } else {
            throw new IllegalArgumentException("Activity using BookmarksFragment has to implement MainActivityInterface.");
        }
        this.glideRequests = GlideApp.with(this);

        Configuration configuration = context.getResources().getConfiguration();
        this.isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @LayoutRes
    protected int getLayoutResId() {
        return R.layout.fragment_bookmarks;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is not attached here because the fragment manager adds the returned view
        // itself.
        root = (ViewGroup) inflater.inflate(getLayoutResId(), container, false);
        this.inflater = inflater;
        if (this.glideRequests == null) {
            this.glideRequests = GlideApp.with(this);
        }
        progressBar = root.findViewById(R.id.progress_bar);
        info = root.findViewById(R.id.info);
        list = root.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        deleteAll = root.findViewById(R.id.delete_all);
        deleteAllRoot = root.findViewById(R.id.delete_all_root);
        // A null entry with position -1 is the signal that showDeleteConfirmationDialog and the
        // confirmation callback treat as delete all.
        deleteAllRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteConfirmationDialog(null, -1);
            }
        });

        uiComponentContext = new UiComponentContext(getActivity());

        // Any broadcast with the saved action reloads the whole list through refresh.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refresh();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_SAVED);
        // Registered on the activity, so onDestroyView must unregister from the activity too, or
        // the receiver would outlive the view.
        ContextCompat.registerReceiver(getActivity(), receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        return root;
    }

    @Override
    public void onDestroyView() {
        uiComponentContext.unbind();
        // Dropping the adapter makes the next showData build a new one bound to the recreated list
        // view.
        this.adapter = null;
        AdvertUtil.deregisterBannersFromPage(getAdvertPageHelper(), true, false);
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }

        this.glideRequests = null;
        super.onDestroyView();

        // Hands the fragment to the app's reference watcher once its view is gone.
        AppContext.refWatcher().watch(this);
    }

    @Override
    public GlideRequests getGlide() {
        return glideRequests;
    }

    /**
     * Gets all relevant bookmarks
     *
     * @return List of BookmarkModels
     */
    protected List<BookmarkModel> findBookmarks() {
        // Hook for subclasses that need a narrower set; runs on the background thread started by
        // refresh.
        return BookmarkDao.findAll();
    }

    /**
     * Clears the visible rows and shows the progress bar at once, then loads on a separate thread;
     * the tab name is captured before starting so onSuccess can drop results that belong to a tab
     * no longer selected.
     */
    protected void refresh() {
        if (adapter != null) {
            adapter.clearItems();
        }
        progressBar.setVisibility(View.VISIBLE);

        final String currentTab = getCurrentTab();

        AbstractAsyncTask<List<BookmarkModel>> task = new AbstractAsyncTask<List<BookmarkModel>>() {
            @Override
            protected List<BookmarkModel> extendedDoInBackground() {
                return findBookmarks();
            }

            @Override
            public void onSuccess(List<BookmarkModel> bookmarks) {
                // The task can finish after the fragment has been detached, so results are applied
                // only while it is still added to an activity.
                if (isAdded() && getActivity() != null && isCurrentTabStillSelected(currentTab)) {
                    showData(bookmarks);
                }
            }

            @Override
            public void onFailed(FailHolder failState, List<BookmarkModel> bookmarks) {
                // On failure only the generic failure text is shown; the progress bar is hidden
                // separately in extendedOnPostExecuteEnds.
                if (isAdded() && getActivity() != null) {
                    info.setVisibility(View.VISIBLE);
                    info.setText(R.string.bookmarks_generic_failure);
                }
            }

            @Override
            public void extendedOnPostExecuteEnds(List<BookmarkModel> bookmarks) {
                if (isAdded() && getActivity() != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        };
        task.executeOnSeparateThread();
    }

    /**
     * A null entry with position -1 requests deleting everything; otherwise the entry is cast to
     * BookmarkModel for its local id and position is its adapter row.
     */
    private void showDeleteConfirmationDialog(final GujSectionEntry bookmarkToBeDeleted, final int position) {
        if (deleteConfirmationDialog == null) {
            deleteConfirmationDialog = new BookmarkDeleteConfirmationFragmentDialog();
            deleteConfirmationDialog.setDeletionObserver(new BookmarkDeleteConfirmationFragmentDialog.OnDeletionConfirmedListener() {
                @Override
                public void onDeletionConfirmed(int position, long localId) {
                    // The dialog reports back the values placed in its arguments below, which are
                    // both -1 only for the delete-all request.
                    if (localId == -1 && position == -1) { //delete all
                        // Where a single delete passes the removed item's teaser source,
                        // delete-all passes this fixed string.
                        IntentUtil.broadcastBookmarkBeingRemoved(getActivity(),
                                "de.qualatra.android.generic.bookmarks.ARG_ALL_REMOTE_IDS");
                        onDeleteAllFromDb();
                        adapter.clearItems();
                        adapter.notifyDataSetChanged();
                        onNoItemsFound();
                    } else { //delete one
                        // The item is read at column 0 before it is removed, because each row
                        // holds one entry and the position points to another row after removal.
                        IntentUtil.broadcastBookmarkBeingRemoved(getActivity(),
                                AppContext.link().getTeaserSrc(adapter.getItem(position, 0)));
                        // The database row is deleted first; onDeleteOneItem then updates the list
                        // and shows the empty state when the last row goes.
                        BookmarkDao.deleteByLocalId(localId);
                        onDeleteOneItem(position);
                    }
                }
            });
        }

        Bundle args = new Bundle();
        if (bookmarkToBeDeleted == null) { //delete all
            args.putLong("ARGS_BOOKMARK_LOCAL_ID", -1);
            args.putInt("ARGS_BOOKMARK_LIST_POSITION", -1);
            // The title text comes from overridable hooks, so subclasses can word both
            // confirmations differently.
            deleteConfirmationDialog.setDialogTitle(getDeleteAllConfirmationText());
        } else {
            args.putLong("ARGS_BOOKMARK_LOCAL_ID", ((BookmarkModel) bookmarkToBeDeleted).localId);
            args.putInt("ARGS_BOOKMARK_LIST_POSITION", position);
            deleteConfirmationDialog.setDialogTitle(getDeleteOneItemConfirmationText());
        }

        try {
            deleteConfirmationDialog.setArguments(args);
        } catch (IllegalStateException e) {
            // arguments can no longer be set once the dialog's state is saved, so don't show it
            return;
        }
        deleteConfirmationDialog.show(getFragmentManager(), "BookmarkDeleteConfirmationFragmentDialog");
    }

    /**
     * Hook so subclasses can limit which bookmarks a delete-all removes.
     */
    protected void onDeleteAllFromDb() {
        BookmarkDao.deleteAll();
    }


    /**
     * Example: deleting the only remaining row leaves a count of 0, so the empty text is shown and
     * the delete-all area is hidden.
     */
    protected void onDeleteOneItem(int position) {
        adapter.removeItem(position);
        adapter.notifyDataSetChanged();
        if (adapter.getCount() == 0) {
            onNoItemsFound();
        }
    }

    protected @StringRes
    int getDeleteOneItemConfirmationText() {
        return R.string.bookmark_delete_confirm;
    }

    protected @StringRes
    int getDeleteAllConfirmationText() {
        return R.string.bookmark_delete_all_confirm;
    }

    /**
     * Override this method if you want different message
     * or behaviour if the bookmark list is empty
     */
    protected void onNoItemsFound() {
        info.setVisibility(View.VISIBLE);
        info.setText(getEmptyText());
        // Nothing is left to delete, so the delete-all area is hidden along with the list content.
        deleteAllRoot.setVisibility(View.GONE);
    }

    protected @StringRes
    int getEmptyText() {
        return R.string.bookmarks_empty;
    }

    private void init() {
        // Built with no view pager, the fragment's identity hash code as the last argument and the
        // lazily created advert helper.
        adapter = AppContext.factory().getSectionAdapter(getActivity(), // context
                this, // sectionFragmentInterface
                AppContext.getDisplayWidth(),  // width
                AppContext.getDisplayHeight(), // height
                null, // view pager
                activityInterface.getDeepLinkHelper(), // navigation interface
                getViewPagerPosition(), // position in viewpager
                getAdvertPageHelper(), // advert helper
                false, // preloadAdvertImmediately
                System.identityHashCode(this)
        );
        list.setAdapter(adapter);


        // On phones the click listener gets a fresh menu item whose action bar title is a single
        // space instead of this fragment's menu item.
        GujMenuItem item = menuItem;
        if (AppContext.isPhone()) {
            item = new GujMenuItem();
            item.actionBarTitle = " ";
        }
        SectionFragmentOnItemClickListener listener = AppContext.factory()
                .getSectionFragmentOnItemClickListener(adapter, activityInterface, uiComponentContext,
                        item, getActivity());
        listener.setType(SectionFragmentOnItemClickListener.Type.BOOKMARKS);
        listener.setOnClickHandledListener(new SectionFragmentOnItemClickListener.OnClickHandledListener() {
            @Override
            public void onClickHandled(BookmarkDetailFragmentInterface bdfi, final GujSectionEntry selectedEntry, final int rowPosition, final int colPosition) {
                bdfi.setOnConnectionProblemCallback(new OnFragmentConnectionProblemListener() {
                    @Override
                    public void onConnectionProblem(BookmarkDetailFragmentInterface bdfi) {
                        // Only STANDARD and RECIPE entries can fall back to the stored article;
                        // any other type closes the detail and shows the not-available-offline
                        // toast.
                        switch (selectedEntry.articleType) {
                            case STANDARD:
                            case RECIPE:
                                AbstractMap.SimpleEntry<SectionAdapter.RowHelper, List<GujSectionEntry>> row =
                                        (AbstractMap.SimpleEntry<SectionAdapter.RowHelper, List<GujSectionEntry>>) adapter.getItem(rowPosition);
                                if (row != null && row.getValue() != null) {
                                    // Re-reads the bookmark by the local id of the cell at the
                                    // clicked row and column, and shows the offline copy only when
                                    // its stored JSON is present.
                                    BookmarkModel entry = BookmarkDao.findForArticleDetail(((BookmarkModel) row.getValue().get(colPosition)).localId);
                                    if (entry != null && entry.json != null) {
                                        bdfi.showArticleFromDbCache(entry.json, entry.offlineImages, selectedEntry);
                                    } else {
                                        closeFragment(bdfi);
                                    }
                                } else {
                                    closeFragment(bdfi);
                                }
                                break;
                            default:
                                closeFragment(bdfi);
                                break;
                        }
                    }

                    private void closeFragment(BookmarkDetailFragmentInterface bdfi) {
                        bdfi.closeFragment();

                        ToastQueueHandler.showToast(ToastQueueHandler.ToastType.GENERIC, getActivity(),
                                R.string.bookmark_not_available_offline, Toast.LENGTH_LONG);
                    }
                });
            }
        });

        Bundle args = new Bundle();
        // Both flags are passed as false to the click listener for every detail opened from this
        // list.
        args.putBoolean("ARGS_CAN_USE_CACHED_FEED", false);
        args.putBoolean("ARGS_DO_NOT_HANDLE_CONNECTION_LOST", false);
        listener.setArguments(args);

        adapter.setOnSectionItemClickListener(listener);
        adapter.setOnItemLongClickListener(new SectionAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(int rowPosition, int colPosition) {
                AbstractMap.SimpleEntry<SectionAdapter.RowHelper, List<GujSectionEntry>> row =
                        (AbstractMap.SimpleEntry<SectionAdapter.RowHelper, List<GujSectionEntry>>) adapter.getItem(rowPosition);
                showDeleteConfirmationDialog(row.getValue().get(colPosition), rowPosition);
            }
        });
    }

    /**
     * Reverses the empty state: hides the info text and shows the delete-all area.
     */
    protected void onItemsFound() {
        info.setVisibility(View.GONE);
        deleteAllRoot.setVisibility(View.VISIBLE);
    }

    public void showData(List<BookmarkModel> data) {
        // An empty result shows the empty state without building the adapter, so adapter can stay
        // null.
        if (data.size() == 0) {
            onNoItemsFound();
            return;
        }

        onItemsFound();

        if (adapter == null) {
            init();
        }

        List<AbstractMap.SimpleEntry<SectionAdapter.RowHelper, List<GujSectionEntry>>> items =
                new ArrayList<>();

        // Each pass lets assignItemsIntoRows consume entries for one row; with the base version 3
        // bookmarks give 3 rows of one cell each, all with a divider.
        for (Iterator<BookmarkModel> entryIterator = data.iterator(); entryIterator.hasNext(); ) {
            SectionAdapter.RowHelper rowHelper = new SectionAdapter.RowHelper(getRowHolderType());
            rowHelper.hasDivider = true;

            List<GujSectionEntry> cells = assignItemsIntoRows(entryIterator);

            items.add(new AbstractMap.SimpleEntry(rowHelper, cells));
        }
        adapter.setItems(items);
    }

    /**
     * Hook for subclasses that render bookmark rows with another holder type.
     */
    protected GujSectionEntry.Type getRowHolderType() {
        return GujSectionEntry.Type.BOOKMARK;
    }

    /**
     * Takes at most one entry per call; subclasses may consume more to put several cells in one
     * row.
     */
    protected List<GujSectionEntry> assignItemsIntoRows(Iterator<BookmarkModel> entryIterator) {
        List<GujSectionEntry> cells = new ArrayList<>();
        if (entryIterator.hasNext()) {
            BookmarkModel entry = entryIterator.next();
            fixItem(entry);
            cells.add(entry);
        }
        return cells;
    }

    /**
     * Final, so subclasses that override row building can reuse the link adjustment but not change
     * it.
     */
    protected final void fixItem(BookmarkModel entry) {
        if (entry.articleType == GujSectionEntry.ArticleType.EXTERNAL_LINK
                || entry.articleType == GujSectionEntry.ArticleType.BROWSER) {
            // external and browser links open the stored content id directly
            entry.linkUrl = entry.contentId;
        }
    }

    @Override
    public void setMenuItem(GujMenuItem menuItem) {
        this.menuItem = menuItem;
    }

    @Override
    public GujMenuItem getMenuItem() {
        return menuItem;
    }

    /**
     * Ignored; nothing in this list depends on how the page was opened.
     */
    @Override
    public void setOpenedFromExternalIntent(boolean externalIntent) {

    }

    @Override
    public void onOrientationChanged(boolean landscape) {
        // Example: attached in portrait and now told landscape gives a change; with an adapter the
        // new orientation is stored, banners are dropped and the adapter's returned index is
        // restored.
        boolean changed = landscape != isLandscape;
        if (changed && adapter != null) {
            isLandscape = landscape;

            // drop the banners registered for the previous orientation
            AdvertUtil.deregisterBannersFromPage(getAdvertPageHelper(), true, true);
            int selectIndex = adapter.onOrientationChange(list.getFirstVisiblePosition());
            // Index 0 is already the top, so the list is only repositioned for later rows.
            if (selectIndex > 0) {
                list.setSelectionFromTop(selectIndex);
            }
        }
    }

    @Override
    public boolean onGoBack() {
        // nothing to do here
        return false;
    }

    @Override
    public boolean isSection() {
        return true;
    }

    @Override
    public AdvertPageHelper getAdvertPageHelper() {
        // Created on first use with the fragment's string form and the current position; later
        // position changes update its index through setViewPagerPosition.
        if (advertPageHelper == null) {
            advertPageHelper = new AdvertPageHelper(toString(), positionInViewPager);
        }
        return advertPageHelper;
    }

    protected void resetToInitialState() {
        info.setVisibility(View.GONE);
        deleteAllRoot.setVisibility(View.GONE);
    }

    @Override
    public void onFragmentStart(int positionInViewPager) {
        // Hides both the info text and delete-all area so stale state is not visible while the
        // reload runs; the adapter is notified right away, before the new results arrive.
        resetToInitialState();
        refresh();
        if (adapter != null) {
            adapter.notifyNewlyShown();
        }
    }

    @Override
    public void onFragmentStop(int positionInViewPager) {
        // Hides the keyboard against the fragment's root view when the page stops.
        Util.hideSoftwareKeyboard(getActivity(), root);
    }

    @Override
    public void setViewPagerPosition(int position) {
        this.positionInViewPager = position;
        if (advertPageHelper != null) {
            advertPageHelper.index = position;
        }
    }

    @Override
    public int getViewPagerPosition() {
        return positionInViewPager;
    }

    @Override
    public String getScreenName() {
        // Requires setMenuItem to have been called first, since the title is read from the menu
        // item.
        return menuItem.actionBarTitle;
    }

    @Override
    public void trackFragment() {
        AppContext.ga().trackReadingListView();
    }

    @Override
    public void invertColours(boolean invertColours) {
        // Applies the inversion to the whole view returned by getView.
        LayoutUtil.invertViewColours(getView(), invertColours);
    }

    /**
     * The base returns null; subclasses with tabs return the current name so refresh can compare
     * it when results arrive.
     */
    protected String getCurrentTab() {
        return null;
    }

    protected boolean isCurrentTabStillSelected(String currentTabName) {
        // The base accepts every result, so refresh always shows what it loaded.
        return true;
    }
}
