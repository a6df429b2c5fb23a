/*
 * Splits the bookmark list into an articles tab and a cookbook tab. selectedTab is the shared
 * state that every query, delete, text and tracking override switches on. The tab can be preset
 * through setArguments and is shown in onCreateView. A tab click updates the selection, tracks it,
 * relabels the delete-all button and reloads. An empty cookbook shows an inline recipe search that
 * opens the search screen. Listing and deleting all use the same SQL condition per tab, so
 * deletion removes exactly what the tab shows.
 */
package de.qualatra.base.brigitte.bookmarks;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import de.qualatra.android.generic.bookmarks.BookmarkDao;
import de.qualatra.android.generic.bookmarks.BookmarkModel;
import de.qualatra.android.generic.bookmarks.BookmarksFragment;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.search.AbstractSearchFragment;
import de.qualatra.android.generic.tracking.GA;
import de.qualatra.base.brigitte.R;
import de.qualatra.base.brigitte.context.AppContext;
import de.velbefen.android.generic.util.Log;

import java.util.Iterator;
import java.util.List;

public class BrigitteBookmarksFragment extends BookmarksFragment {

    public static final String EXTRAS_DEFAULT_TAB = "EXTRAS_DEFAULT_TAB";
	private ViewGroup brigitteContent;
    /**
     * Both conditions take the RECIPE type name as their one argument. The article condition
     * negates each part of the recipe one, which mirrors
     * BrigitteBookmarksUtil.isCookBookTabArticle.
     */
    private static final String DB_CONDITION_ARTICLE_TAB = "bookmark_article_type != ? AND bookmark_remote_id NOT LIKE '%/rezepte/%'";
    private static final String DB_CONDITION_RECIPE_TAB = "bookmark_article_type == ? OR bookmark_remote_id LIKE '%/rezepte/%'";
    /**
     * The cookbook tab is shown first unless the arguments name another tab.
     */
    private Tab selectedTab = Tab.COOKBOOK;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        if (args != null && args.containsKey(EXTRAS_DEFAULT_TAB)) {
            // The stored value must be a Tab, otherwise the cast throws ClassCastException.
            selectedTab = (Tab) args.getSerializable(EXTRAS_DEFAULT_TAB);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.brigitte_fragment_bookmarks;
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // When the superclass builds no view, nothing is wired and the tab views below are never
        // looked up.
        if (v == null) {
            return null;
        }

        brigitteContent = (ViewGroup) v.findViewById(R.id.brigitte_content);
        ImageView deleteAllIcon = (ImageView) v.findViewById(R.id.delete_all_icon);
        deleteAllIcon.setVisibility(View.VISIBLE);
        deleteAllIcon.setImageResource(R.drawable.ic_trash);
        // The label depends on selectedTab, so it reflects a tab preset through setArguments.
        deleteAll.setText(getDeleteAllText());

        final TextView articleTab = (TextView) v.findViewById(R.id.tab_article);
        final TextView cookbookTab = (TextView) v.findViewById(R.id.tab_cookbook);

        switch (selectedTab) {
            default:
            case ARTICLES:
                articleTab.setSelected(true);
                break;
            case COOKBOOK:
                cookbookTab.setSelected(true);
                break;
        }

        // The tags carry each tab's enum value, so the shared listener can tell which tab was
        // clicked.
        articleTab.setTag(Tab.ARTICLES);
        cookbookTab.setTag(Tab.COOKBOOK);

        final TextView[] tabs = {articleTab, cookbookTab};
        View.OnClickListener clicked = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking the tab that is already selected does nothing, so no reload or tracking
                // happens.
                if (selectedTab == view.getTag()) return;
                for (TextView tab : tabs) {
                    tab.setSelected(false);
                }
                view.setSelected(true);

                // selectedTab must change before tracking, relabelling and refresh, because each
                // of them reads it.
                selectedTab = (Tab)view.getTag();
                trackTabChange();
                deleteAll.setText(getDeleteAllText());
                refresh();
            }
        };
        articleTab.setOnClickListener(clicked);
        cookbookTab.setOnClickListener(clicked);
        return v;
	}

    @Override
    protected void onNoItemsFound() {
        super.onNoItemsFound();
        // Only the cookbook tab shows extra content when it is empty; the article tab hides it.
        if (selectedTab == Tab.COOKBOOK) {
            brigitteContent.setVisibility(View.VISIBLE);
            // The search layout is inflated once; later empty results reuse the existing child
            // views and listener.
            if (brigitteContent.getChildCount() == 0) {
                inflater.inflate(R.layout.fragment_bookmarks_recipe_search, brigitteContent, true);

                final SearchView searchView = (SearchView) brigitteContent.findViewById(R.id.search);
                searchView.setSubmitButtonEnabled(true);
                searchView.setIconifiedByDefault(false);
                searchView.setQueryHint(getString(R.string.recipe_search));
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        Bundle args = new Bundle();
                        // The query and search type go under literal key strings, with RECIPE as
                        // the search type.
                        args.putString("AbstractSearchFragment.EXTRAS_SEARCH_QUERY", query);
                        args.putSerializable("AbstractSearchFragment.EXTRAS_SEARCH_TYPE", AbstractSearchFragment.SearchType.RECIPE);
                        activityInterface.showSearchFragment(null, args);
                        // The cast requires activityInterface to be an Activity. After a submit
                        // the keyboard is hidden and the fragment returns to its initial state,
                        // which hides this search again.
                        hideSoftwareKeyboard((Activity) activityInterface);
                        resetToInitialState();
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Typing alone does nothing; only a submit opens the search.
                        return true;
                    }
                });

            }
        } else {
            brigitteContent.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onItemsFound() {
        super.onItemsFound();

        brigitteContent.setVisibility(View.GONE);
    }

    @Override
	protected void resetToInitialState() {

		super.resetToInitialState();
		brigitteContent.setVisibility(View.GONE);
	}

    @Override
    protected List<BookmarkModel> findBookmarks() {
        switch (selectedTab) {
            case COOKBOOK:
                // The cookbook query loads bookmarks together with their stored extras, while the
                // articles query uses the plain list variant.
                return BookmarkDao.findAllForListWithExtras(DB_CONDITION_RECIPE_TAB, GujSectionEntry.ArticleType.RECIPE.name());

            default:
            case ARTICLES:
                return BookmarkDao.findAllForList(DB_CONDITION_ARTICLE_TAB, GujSectionEntry.ArticleType.RECIPE.name());
        }
    }

    @Override
    protected GujSectionEntry.Type getRowHolderType() {
        return GujSectionEntry.Type.BOOKMARK_DOUBLE;
    }

    @Override
    protected List<GujSectionEntry> assignItemsIntoRows(Iterator<BookmarkModel> sourceIterator) {
        // The first call fills rows from the iterator, and the list it returns is then extended in
        // place, so that list must be modifiable.
        List<GujSectionEntry> entries = super.assignItemsIntoRows(sourceIterator);
        // assign whatever the iterator still holds as additional rows
        entries.addAll(super.assignItemsIntoRows(sourceIterator));

        return entries;
    }

    @Override
    protected int getDeleteOneItemConfirmationText() {
        switch (selectedTab) {
            case COOKBOOK:
                return R.string.bookmark_delete_confirm_recipe;
            default:
            case ARTICLES:
                return super.getDeleteOneItemConfirmationText();
        }
    }

    @Override
    protected int getDeleteAllConfirmationText() {
        switch (selectedTab) {
            case COOKBOOK:
                return R.string.bookmark_delete_all_confirm_recipe;
            default:
            case ARTICLES:
                return super.getDeleteAllConfirmationText();
        }
    }

    @Override
    protected int getEmptyText() {
        switch (selectedTab) {
            case COOKBOOK:
                return R.string.bookmarks_empty_recipe;
            default:
            case ARTICLES:
                return super.getEmptyText();
        }
    }

    /**
     * Not an override; onCreateView and the tab listener call it to label the delete-all button.
     */
    protected int getDeleteAllText() {
        switch (selectedTab) {
            case COOKBOOK:
                return R.string.bookmark_delete_all_recipe;
            default:
            case ARTICLES:
                return R.string.bookmark_delete_all;
        }
    }

    @Override
    protected void onDeleteAllFromDb() {
        switch (selectedTab) {
            case COOKBOOK:
                BookmarkDao.delete(DB_CONDITION_RECIPE_TAB, GujSectionEntry.ArticleType.RECIPE.name());
                break;
            default:
            case ARTICLES:
                BookmarkDao.delete(DB_CONDITION_ARTICLE_TAB, GujSectionEntry.ArticleType.RECIPE.name());
                break;
        }
    }

    @Override
    protected void onDeleteOneItem(int item) {
        refresh();
    }

    /**
     * Sends the navigation event for the newly selected tab, then the view event through
     * trackFragment.
     */
    private void trackTabChange() {
        switch (selectedTab) {
            case COOKBOOK:
                activityInterface.trackNavigation(GA.NavigationEvent.CLICKED_COOKING_BOOK_TAB);
                break;
            default:
            case ARTICLES:
                activityInterface.trackNavigation(GA.NavigationEvent.CLICKED_READING_LIST_TAB);
                break;
        }
        trackFragment();
    }

    @Override
    public void trackFragment() {
        switch (selectedTab) {
            case COOKBOOK:
                AppContext.ga().trackCookBookView();
                break;
            default:
            case ARTICLES:
                super.trackFragment();
                break;
        }
    }


    /**
     * A NullPointerException, for example from a null activity, is caught and logged; without a
     * focused view the keyboard is left as it is.
     */
    public static void hideSoftwareKeyboard(Activity activity){
        try {

            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            View currentFocus = activity.getCurrentFocus();
            if (currentFocus != null){
                inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            }
        } catch (NullPointerException e){
            Log.error(e);
        }
    }

    @Override
    protected String getCurrentTab() {
        return selectedTab.name();
    }

    @Override
    protected boolean isCurrentTabStillSelected(String currentTab) {
        return selectedTab.name().equals(currentTab);
    }

    public enum Tab {
        ARTICLES, COOKBOOK
    }

}
