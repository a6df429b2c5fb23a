/*
 * Shows one article in the detail pager with extra handling. Arguments can hide the share button
 * and the bookmark and search menu items, and the action bar title comes from the section
 * breadcrumb. Recipe pages get a cookbook button that flips between an add state and a
 * go-to-cookbook state. Each state registers a broadcast receiver, keyed by content id, that flips
 * the button back when a bookmark for that id is added or removed elsewhere. These receivers live
 * in two maps, next to one purchase receiver, and are released per item on swipe and all together
 * in onDestroyView.
 */
package de.qualatra.base.brigitte;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import de.qualatra.android.generic.DetailFragment;
import de.qualatra.android.generic.bookmarks.BookmarkImporter;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.interfaces.VerticalScrollItemInterface;
import de.qualatra.android.generic.model.GujSection;
import de.qualatra.android.generic.tracking.GA;
import de.qualatra.android.generic.util.IntentUtil;
import de.qualatra.base.brigitte.bookmarks.BrigitteBookmarksFragment;
import de.qualatra.base.brigitte.context.modConfig.BrigitteModConfig;
import de.qualatra.base.brigitte.inAppPurchase.PurchaseBroadcastReceiver;
import de.qualatra.base.brigitte.model.BrigitteSectionEntry;
import de.qualatra.base.brigitte.model.itemDetail.BrigitteDetailHeaderInterface;
import de.qualatra.base.brigitte.model.itemDetail.BrigitteDetailInterface;
import de.qualatra.base.brigitte.tasks.BrigitteItemDetailAsyncTaskHelper;
import de.qualatra.base.brigitte.ui.view.BrigitteButton;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * {@link DetailFragment} for displaying a single article with BRIGITTE specific adjustments.
 */
public class BrigitteDetailFragment extends DetailFragment<BrigitteSectionEntry, BrigitteDetailFragmentViewHelper,
        BrigitteDetailInterface, BrigitteDetailHeaderInterface> {

    /**
     * Argument keys read in setArguments; a missing key means the element stays visible.
     */
    public static final String EXTRAS_HIDE_SHARE = "EXTRAS_HIDE_SHARE";
    public static final String EXTRAS_HIDE_BOOKMARK = "EXTRAS_HIDE_BOOKMARK";
    public static final String EXTRAS_HIDE_SEARCH = "EXTRAS_HIDE_SEARCH";

    private boolean hideShare;
    private boolean hideBookmark;
    private boolean hideSearch;

    /**
     * Receivers keyed by content id, so each content has at most one receiver per map; the maps
     * are created lazily on first use and are emptied, not set back to null, when the view is
     * destroyed.
     */
    private Map<String, BroadcastReceiver> bookmarkBeingAddedReceiver;
    private Map<String, BroadcastReceiver> bookmarkBeingRemovedReceiver;

    private PurchaseBroadcastReceiver purchaseBroadcastReceiver; // set in registerPurchaseReceiver

    /**
     * With null arguments the three hide flags keep their current values, which are false for a
     * new fragment.
     */
    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        if (args == null) return;

        hideShare = args.getBoolean(EXTRAS_HIDE_SHARE, false);
        hideBookmark = args.getBoolean(EXTRAS_HIDE_BOOKMARK, false);
        hideSearch = args.getBoolean(EXTRAS_HIDE_SEARCH, false);
    }

    /**
     * Needs the menu to contain R.id.bookmark and R.id.search whenever the matching hide flag is
     * set, because findItem's result is used without a null check.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        if (menu != null) {
            if (hideBookmark) {
                menu.findItem(R.id.bookmark).setVisible(false);
            }
            if (hideSearch) {
                menu.findItem(R.id.search).setVisible(false);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // If the item cannot be used, open its url in a web view instead and return to the section.
        BrigitteItemDetailAsyncTaskHelper.OnItemNotValidInterface mOnItemNotValidInterface =
                new BrigitteItemDetailAsyncTaskHelper.OnItemNotValidInterface() {

            @Override
            public void onItemNotValid(final BrigitteItemDetailAsyncTaskHelper.JsonError jsonError) {
                // Does nothing once the fragment is detached or has no activity; otherwise it
                // opens jsonError.url and returns to the section, both on the UI thread.
                if (isAttached() && getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            IntentUtil.startGenericWebViewActivity(getActivity(), jsonError.url, false);
                            BrigitteDetailFragment.this.activityInterface.returnToSection();
                        }
                    });
                }
            }
        };
        ((BrigitteItemDetailAsyncTaskHelper) this.itemDetailAsyncTaskHelper).setOnItemNotValidInterface
                (mOnItemNotValidInterface);

        // The view helper is replaced on every view creation, after super.onCreateView and before
        // setDataIfNeeded runs.
        viewHelper = new BrigitteDetailFragmentViewHelper(this, inflater, fragHelper, activityInterface,
                uiComponentContext, getViewPagerPosition());

        setDataIfNeeded();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removing through the iterator while walking the entry set avoids a
        // ConcurrentModificationException and leaves the maps empty but usable, so the cookbook
        // button can register again for a new view.
        if (bookmarkBeingAddedReceiver != null) {
            Iterator<Map.Entry<String, BroadcastReceiver>> iterator = bookmarkBeingAddedReceiver.entrySet()
                    .iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, BroadcastReceiver> entry = iterator.next();
                getActivity().unregisterReceiver(entry.getValue());
                iterator.remove();
            }
        }

        if (bookmarkBeingRemovedReceiver != null) {
            Iterator<Map.Entry<String, BroadcastReceiver>> iterator = bookmarkBeingRemovedReceiver
                    .entrySet()
                    .iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, BroadcastReceiver> entry = iterator.next();
                getActivity().unregisterReceiver(entry.getValue());
                iterator.remove();
            }
        }

        // The purchase receiver was registered under five filters as one instance; it is
        // unregistered here by that instance and the field is reset, so registerPurchaseReceiver
        // starts afresh next time.
        if (purchaseBroadcastReceiver != null) {
            getActivity().unregisterReceiver(purchaseBroadcastReceiver);
            purchaseBroadcastReceiver = null;
        }
    }

    /**
     * Releases the bookmark receivers of an item leaving the pager, looked up by the item's teaser
     * src; receivers stored under any other key stay registered until onDestroyView.
     */
    @Override
    public void onItemSwipedAway(VerticalScrollItemInterface item) {
        super.onItemSwipedAway(item);
        // Unregister the added receiver if it was set for this item.
        String id = AppContext.link().getTeaserSrc(item);
        if (this.bookmarkBeingAddedReceiver != null && this.bookmarkBeingAddedReceiver.containsKey(id)) {
            getActivity().unregisterReceiver(this.bookmarkBeingAddedReceiver.get(id));
            this.bookmarkBeingAddedReceiver.remove(id);
        }
        // Unregister the removed receiver if it was set for this item.
        if (this.bookmarkBeingRemovedReceiver != null && this.bookmarkBeingRemovedReceiver.containsKey(id)) {
            getActivity().unregisterReceiver(this.bookmarkBeingRemovedReceiver.get(id));
            this.bookmarkBeingRemovedReceiver.remove(id);
        }
    }

    /**
     * Sets the action bar title only while this fragment is the current pager page, then hands on
     * to super; with no activity interface, super is skipped as well.
     */
    @Override
    public void onCurrentItemNewlyShown(BrigitteDetailInterface item) {

        if(activityInterface == null){
            return;
        }

        if (activityInterface.isFragmentCurrentPagerItem(this)) {
            String title = null;
            boolean isDataPrivacyOrImprint = BrigitteModConfig.isArticleImprintOrDataPrivacy(item);

            // Imprint and data privacy pages take the menu item's own title, or the default
            // section name if it has none.
            if (isDataPrivacyOrImprint) {
                if(shareBarHelper != null){
                    // On these pages the share bar gets the same call it receives when a video
                    // goes fullscreen.
                    shareBarHelper.onVideoToFullscreen();
                }
                if(getMenuItem() != null && !TextUtils.isEmpty(getMenuItem().actionBarTitle))
                    title = getMenuItem().actionBarTitle;
                else
                    title = getResources().getString(R.string.default_section_name);
            } else {
                // Other articles use the label of the last breadcrumb; with no breadcrumbs or an
                // empty label, the default section name is used.
                List<GujSection.Head.Crumb> breadcrumbs = item.getBreadcrumbs();
                String titleBreadcrump = breadcrumbs != null && breadcrumbs.size() > 0 ? breadcrumbs.get
                        (breadcrumbs.size() - 1).label : null;

                if (TextUtils.isEmpty(titleBreadcrump)) {
                    title = this.getString(R.string.default_section_name);
                } else {
                    // Capitalises only the first character with German rules, e.g. the label
                    // "rezepte" gives "Rezepte"; the empty check above keeps charAt(0) in range.
                    title = Character.toString(titleBreadcrump.charAt(0)).toUpperCase(Locale.GERMAN)
                          + titleBreadcrump.substring(1);
                }
            }

            // The title is also stored on the menu item, where onOptionsItemSelected reads it for
            // the search screen.
            if(getMenuItem() != null){
                getMenuItem().actionBarTitle = title;
            }
            activityInterface.setActionBarTitle(title);
        }
        super.onCurrentItemNewlyShown(item);
    }

    /**
     * Puts the cookbook button into its saved state, where a click tracks the navigation and opens
     * the bookmarks screen on the cookbook tab.
     */
    public void recipeImageButtonGoToCookBook(final BrigitteButton imageCookBookButton, final String contentId) {
        imageCookBookButton.setText(getString(R.string.bookmark_recipe_image_to_cookbook));
        imageCookBookButton.setTextColor(R.color.brigitteTomato);
        imageCookBookButton.setLeftImage(0);
        imageCookBookButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                activityInterface.trackNavigation(GA.NavigationEvent.CLICKED_COOKING_BOOK_BUTTON_IN_RECIPE);
                args.putSerializable("EXTRAS_DEFAULT_TAB",
                        BrigitteBookmarksFragment.Tab.COOKBOOK);
                activityInterface.showBookmarksFragment(args, null);
            }
        });

        // Receive broadcast that bookmark is being removed. Once it is removed for this content,
        // the add button will be displayed again.
        if (this.bookmarkBeingRemovedReceiver == null) {
            this.bookmarkBeingRemovedReceiver = new HashMap<>();
        }
        // A receiver already present for this content id is kept, so flipping the button back and
        // forth never registers a second one.
        if (!this.bookmarkBeingRemovedReceiver.containsKey(contentId)) {
            BroadcastReceiver removedReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    if (getActivity() != null && isAttached()) {
                        String remoteId = intent.getStringExtra("de.qualatra.android.generic.bookmarks.ARG_REMOTE_ID");
                        // Besides this content id, a remote id equal to the ARG_ALL_REMOTE_IDS
                        // marker string also resets the button.
                        if (contentId.equals(remoteId)
                                || "de.qualatra.android.generic.bookmarks.ARG_ALL_REMOTE_IDS".equals(remoteId)) {
                            recipeImageButtonAddToCookBook(imageCookBookButton, contentId);
                        }
                    }
                }
            };
            this.bookmarkBeingRemovedReceiver.put(contentId, removedReceiver);
            ContextCompat.registerReceiver(getActivity(), removedReceiver,
                    new IntentFilter("de.qualatra.android.generic.bookmarks.BROADCAST_BEING_REMOVED"), ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * Puts the button into its add state; a click saves a bookmark for contentId with the current
     * item's teaser image and switches straight to the saved state, without waiting for the added
     * broadcast.
     */
    public void recipeImageButtonAddToCookBook(final BrigitteButton imageCookBookButton, final String contentId) {
        imageCookBookButton.setText(getString(R.string.bookmark_recipe_image_add_cookbook));
        imageCookBookButton.setTextColor(R.color.brigitteTomato);
        imageCookBookButton.setLeftImage(R.drawable.ic_plus_red);
        if (fragHelper.getCurrentItem() != null)
            BookmarkImporter.getTeaserImageUrl(fragHelper.getCurrentItem()
                    .getImages());
        imageCookBookButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The image is looked up at click time, so whichever item is current then decides
                // the stored image; with no current item, the bookmark is saved without one.
                VerticalScrollItemInterface currentItem = BrigitteDetailFragment.this.fragHelper.getCurrentItem();
                String modelImageUrl = null;
                if (currentItem != null)
                    modelImageUrl = BookmarkImporter.getTeaserImageUrl(currentItem
                            .getImages());
                BrigitteDetailFragment.this.bookmarkHelper.save(contentId, modelImageUrl,
                        GA.BookmarkSource.ARTICLE_RECIPE_BUTTON);
                recipeImageButtonGoToCookBook(imageCookBookButton, contentId);
                // Update the options menu to reflect the new bookmark state.
                ActivityCompat.invalidateOptionsMenu(getActivity());
            }
        });

        // Receive broadcast that bookmark is being added. Once it is added for this content,
        // switch the button to go to the cookbook.
        if (this.bookmarkBeingAddedReceiver == null) {
            this.bookmarkBeingAddedReceiver = new HashMap<>();
        }
        // Registered once per content id like the removal receiver; unlike that receiver, only an
        // exact content id match switches the button here.
        if (!this.bookmarkBeingAddedReceiver.containsKey(contentId)) {
            BroadcastReceiver addedReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    if (getActivity() != null && isAttached()) {
                        String remoteId = intent.getStringExtra("de.qualatra.android.generic.bookmarks.ARG_REMOTE_ID");
                        if (contentId.equals(remoteId)) {
                            recipeImageButtonGoToCookBook(imageCookBookButton, contentId);
                        }
                    }
                }
            };
            this.bookmarkBeingAddedReceiver.put(contentId, addedReceiver);
            ContextCompat.registerReceiver(getActivity(), addedReceiver,
                    new IntentFilter("de.qualatra.android.generic.bookmarks.BROADCAST_BEING_ADDED"), ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * Search is handled here and passes the title set in onCurrentItemNewlyShown, or null without
     * a menu item; every other menu item goes to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.search) {
            activityInterface.showSearchFragment(getMenuItem() != null ? getMenuItem().actionBarTitle : null, null);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Holds at most one purchase receiver: passing the same instance again does nothing, and a
     * different one first unregisters the old one. The new one is registered for five purchase
     * broadcasts as not exported, so broadcasts from other apps do not reach it.
     */
    public void registerPurchaseReceiver(PurchaseBroadcastReceiver purchaseBroadcastReceiver) {

        if (this.purchaseBroadcastReceiver != null && this.purchaseBroadcastReceiver == purchaseBroadcastReceiver) {
            return;  // already registered
        } else if (this.purchaseBroadcastReceiver != null) {
            getActivity().unregisterReceiver(this.purchaseBroadcastReceiver); // different ones, unregister previous one
        }

        this.purchaseBroadcastReceiver = purchaseBroadcastReceiver;

        ContextCompat.registerReceiver(getActivity(), this.purchaseBroadcastReceiver,
                new IntentFilter("de.brigitte.mobile.android.inAppPurchase.BROADCAST_CANNOT_HANDLE_ACTIVITY_RESULT"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), this.purchaseBroadcastReceiver,
                new IntentFilter("de.brigitte.mobile.android.inAppPurchase.BROADCAST_INIT_PURCHASE_SERVICE_FAILED"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), this.purchaseBroadcastReceiver,
                new IntentFilter("de.brigitte.mobile.android.inAppPurchase.BROADCAST_INIT_PURCHASE_SERVICE_SUCCESS"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), this.purchaseBroadcastReceiver,
                new IntentFilter("de.brigitte.mobile.android.inAppPurchase.BROADCAST_PURCHASE_FAILED"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), this.purchaseBroadcastReceiver,
                new IntentFilter("de.brigitte.mobile.android.inAppPurchase.BROADCAST_PURCHASE_SUCCESSFUL"), ContextCompat.RECEIVER_NOT_EXPORTED);

    }

    /**
     * With hideShare set, the share button is hidden and the superclass share bar setup is skipped
     * entirely.
     */
    @Override
    protected void initializeShareBar(View view) {
        if (hideShare) {
            view.findViewById(R.id.share_fab).setVisibility(View.GONE);
        } else {
            super.initializeShareBar(view);
        }
    }
}
