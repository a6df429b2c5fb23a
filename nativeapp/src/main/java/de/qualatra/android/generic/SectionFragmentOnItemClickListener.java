/*
 * Routes a tap on a section cell to its destination. onSectionItemClick either builds an entry
 * from override extras or looks the entry up by row and column in the section adapter. External
 * links go straight to a web view. All other entries pass through ad-click tracking into
 * handleClick, which dispatches first on the row's layout type and then on the entry's article
 * type. The arguments and onClickHandledListener fields are read at click time and only on the
 * default article path, so they must be set before the click to have any effect.
 */
package de.qualatra.android.generic;

import android.content.Context;
import android.os.Bundle;

import de.qualatra.android.generic.adapters.SectionAdapter;
import de.qualatra.android.generic.bookmarks.BookmarkDetailFragmentInterface;
import de.qualatra.android.generic.builders.ArticleOpener;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.context.UiComponentContext;
import de.qualatra.android.generic.interfaces.MainActivityOpenInterface;
import de.qualatra.android.generic.interfaces.VerticalScrollItemInterface;
import de.qualatra.android.generic.model.GujMenuItem;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.navigation.mainNavigationTabs.TabsFragmentPagerAdapter;
import de.qualatra.android.generic.tasks.AdTrackingAsyncTask;
import de.qualatra.android.generic.tracking.GA;
import de.qualatra.android.generic.util.IntentUtil;
import de.velbefen.android.generic.util.Log;

import java.util.AbstractMap;
import java.util.List;
import java.util.Locale;

/**
 * The type parameter lets subclasses receive their own entry subtype in handleClick and
 * trackOnClick, but the casts to SECTION_ITEM are unchecked, so a wrong entry type only fails
 * where a subclass uses subtype members.
 */
public class SectionFragmentOnItemClickListener<SECTION_ITEM extends GujSectionEntry>
		extends SectionAdapter.OnSectionItemClickListener {

	/**
	 * This field's value 'true' signals, that given item should be processed
	 * basing on values of fields EXTRAS_OVERRIDDEN_ARTICLE_TYPE,
	 * EXTRAS_OVERRIDDEN_LINK_URL and EXTRAS_OVERRIDDEN_TOOLBAR_NAME. No further
	 * processing by native application is needed.
	 */
	public static final String EXTRAS_OVERRIDE_BASIC_PROCESS =
			"EXTRAS_OVERRIDE_BASIC_PROCESS";

	/**
	 * The value is read with Bundle.get and cast to GujSectionEntry.ArticleType, so storing
	 * anything else under this key throws ClassCastException on click.
	 */
	public static final String EXTRAS_OVERRIDDEN_ARTICLE_TYPE =
			"EXTRAS_OVERRIDDEN_ARTICLE_TYPE";

	/**
	 * Becomes linkUrl of the entry built on the override path.
	 */
	public static final String EXTRAS_OVERRIDDEN_LINK_URL =
			"EXTRAS_OVERRIDDEN_LINK_URL";

	/**
	 * Becomes actionBarName of the fresh RowHelper on the override path, which the BUTTON and
	 * CATEGORY branches use as the cloned menu title.
	 */
	public static final String EXTRAS_OVERRIDDEN_TOOLBAR_NAME =
			"EXTRAS_OVERRIDDEN_TOOLBAR_NAME";

	/**
	 * Passed unchanged to ArticleOpener in the default article branch; it stays null until
	 * setArguments is called.
	 */
	private Bundle arguments;

    /**
     * Optional callback that is notified only after an article is opened in the default article
     * branch; other branches never call it.
     */
    private OnClickHandledListener onClickHandledListener;


	/**
	 * Supplies the row lookup, the flattened pager list and its positions, and the ratgeber check.
	 */
	protected final SectionAdapter sectionAdapter;
	protected final UiComponentContext uiComponentContext;
	protected final Context context;
	protected final SectionFragmentOnItemClickListenerInterface callerInterface;
	/**
	 * Base menu item for opened screens; branches that change the title use a clone, so this
	 * shared instance keeps its own title.
	 */
	protected final GujMenuItem menuItem;

	public SectionFragmentOnItemClickListener(SectionAdapter sectionAdapter,
			SectionFragmentOnItemClickListenerInterface callerInterface,
			UiComponentContext uiComponentContext,
			GujMenuItem menuItem,
			Context context) {
		this.sectionAdapter = sectionAdapter;
		this.callerInterface = callerInterface;
		this.uiComponentContext = uiComponentContext;
		this.menuItem = menuItem;
		this.context = context;
	}
	/**
	 * Used only when {@link SectionFragmentOnItemClickListener#EXTRAS_OVERRIDE_BASIC_PROCESS}
	 * flag in {@link SectionFragmentOnItemClickListener#onSectionItemClick(int, int, Bundle, List, int)}
	 * method is set to true.
	 *
	 * @return an instance of {@link GujSectionEntry}
	 */
	protected GujSectionEntry createNewSectionItem() {
		// Override point for subclasses that need a GujSectionEntry subtype, because the result is
		// cast to SECTION_ITEM before it reaches handleClick.
		return new GujSectionEntry();
	}

	/**
	 * @param extras
	 *         Optional values overriding the basic processing of the click
	 */
	@Override
	public void onSectionItemClick(int row, int column, Bundle extras,
			List<VerticalScrollItemInterface> origLinearItems, int origLinearItemIndex) {
		// Runs before any branching, so both the override path and the adapter path are tracked,
		// including clicks that later return early.
		trackExtendedNavEvent(row, column);
		//workaround for menu extras
		if (extras != null && extras.getBoolean(EXTRAS_OVERRIDE_BASIC_PROCESS, false)) {
			// The row is typed SECTION, which matches none of the TEASER_CAMPAIGN, BUTTON or
			// IFRAME cases, so handleClick dispatches purely on the article type taken from the
			// extras.
			GujSectionEntry gujSectionEntry = createNewSectionItem();
			SectionAdapter.RowHelper rowHelper = new SectionAdapter.RowHelper(GujSectionEntry.Type.SECTION);
			//stick all data from the extras key-value pairs
			gujSectionEntry.articleType = (GujSectionEntry.ArticleType) extras.get(EXTRAS_OVERRIDDEN_ARTICLE_TYPE);
			gujSectionEntry.linkUrl = extras.getString(EXTRAS_OVERRIDDEN_LINK_URL);
			rowHelper.actionBarName = extras.getString(EXTRAS_OVERRIDDEN_TOOLBAR_NAME);
			//then handle click
			trackClick((SECTION_ITEM) gujSectionEntry);
			// The -1 row and column and the null list mark that this entry has no adapter
			// position.
			handleClick(rowHelper, (SECTION_ITEM) gujSectionEntry,-1,-1, null,-1);
		} else {
			// Each adapter row is a pair of its RowHelper and the entries in that row; column
			// indexes into that list, so a column past its size throws IndexOutOfBoundsException.
			AbstractMap.SimpleEntry<SectionAdapter.RowHelper, List<GujSectionEntry>> rowItem = (AbstractMap.SimpleEntry<SectionAdapter.RowHelper, List<GujSectionEntry>>) sectionAdapter
					.getItem(row);
			final SectionAdapter.RowHelper rowHelper = rowItem.getKey();
			//let's find the entry to be handled
			final GujSectionEntry sectionEntry = rowItem.getValue().get(column);
			//external links are opened in a web view
			if (AppContext.link().isExternal(sectionEntry.linkUrl)) {
				callerInterface.trackNavigation(GA.NavigationEvent.CLICKED_EXTERNAL_ARTICLE);
				IntentUtil.startGenericWebViewActivity(uiComponentContext, sectionEntry.linkUrl, false);
			} else {
				trackClick((SECTION_ITEM) sectionEntry);
				handleClick(rowHelper, (SECTION_ITEM) sectionEntry, row, column, origLinearItems,
						origLinearItemIndex);
			}
		}
	}

	/**
	 * Resolves the real source URL of the entry; a URL containing youtube.com goes to the video
	 * player, and any other goes to the in-app web view with a full-screen iframe navigation
	 * event.
	 */
	private void handleIframe(SECTION_ITEM sectionEntry, Bundle extras) {
		String realIframeUrl = AppContext.link().getSectionEntrySrc(sectionEntry);
		if (realIframeUrl.contains("youtube.com")) {
			IntentUtil.startYoutubeVideoPlayback(context, realIframeUrl);
		} else if (!realIframeUrl.contains("youtube.com")) {
			callerInterface
					.trackNavigation(GA.NavigationEvent.IFRAME_FULLSCREEN_IN_BROWSER, true);
			IntentUtil.startGenericWebViewActivity(uiComponentContext, realIframeUrl, false, extras);
		}
	}

	/**
	 * Tracking clicks on sponsored elements
	 */
	private void trackClick(SECTION_ITEM sectionEntry) {
		// Forwards the entry's sponsor data to the ad tracker; both click paths call this before
		// handleClick.
		AdTrackingAsyncTask.trackClick(sectionEntry.adSponsors);
	}

	/**
	 * Main method which try to open article detail fragment
	 */
	protected void handleClick(SectionAdapter.RowHelper rowHelper, SECTION_ITEM sectionEntry,
			int row, int column, List<VerticalScrollItemInterface> origLinearItems,
			int origLinearItemIndex) {
		//show single article
		switch (rowHelper.layoutType) {
			// Campaign teasers open external URLs in the in-app web view and internal ones as a
			// single article, with no pager list.
			case TEASER_CAMPAIGN:
				if (AppContext.link().isExternal(sectionEntry.getLinkUrl())) {
					Log.debug(
							"SectionOnItemClickListener - external link, url: " + sectionEntry.linkUrl);
					IntentUtil
							.startGenericWebViewActivity(uiComponentContext, sectionEntry.linkUrl, false);
				} else {
					callerInterface.showArticle(
							new ArticleOpener.Builder().build(sectionEntry.linkUrl));
				}
				return;
			// Opens the linked section under a copy of the menu item that is titled with the row's
			// action bar name.
			case BUTTON:
				callerInterface.trackNavigation(GA.NavigationEvent.CLICKED_SUBSECTION_ON_INDEXPAGE);
				//items that link to other sections
				callerInterface.showSection(sectionEntry.linkUrl,
						AppContext.modConfig().cloneMenuItemWithNewTitle(menuItem, rowHelper.actionBarName),
						false, null, MainActivityOpenInterface.SectionSelectedFrom.BUTTON_SECTION_MORE);
				return;
			case IFRAME:
				// The null extras mean the web view gets no extra arguments; break reaches the end
				// of the method just as return does.
				handleIframe(sectionEntry, null);
				break;
			default:
				// Without an article type there is no destination to choose, so the click is
				// logged with its position and dropped.
				if (sectionEntry.articleType == null) {
					Log.error(String.format(Locale.ENGLISH,
							"SectionOnItemClickListener - articleType is null for type: %s on position [%d,%d]",
							sectionEntry.type, row, column));
					return;
				}

				Log.debug(
						"SectionOnItemClickListener - article type is: " + sectionEntry.articleType);
				switch (sectionEntry.articleType) {
					// Opens outside the app with the TEASER campaign source; no navigation event
					// is tracked on this branch.
					case BROWSER:
						IntentUtil.openUrlInExternalBrowser(uiComponentContext.getActivity(),
								uiComponentContext, sectionEntry.linkUrl,
								IntentUtil.ExternalUrlCampaignSource.TEASER);
						return;
					case EXTERNAL_LINK:
						// The caller decides how external articles are shown; the log that follows
						// shows the resolved content id.
						callerInterface.showExternalArticle(sectionEntry);
						Log.debug(
								"SectionOnItemClickListener - external link, url: " + sectionEntry.linkUrl
										+ ", contentId: " + AppContext.link()
										.getSectionEntrySrc(sectionEntry));
						return;
					case CATEGORY:
						Log.debug("SectionOnItemClickListener - category");
						callerInterface.trackNavigation(
								GA.NavigationEvent.CLICKED_SPONSOR_SECTION_ON_INDEXPAGE);
						// sponsored items keep the original menu item, others get the row's action bar name as title
						GujMenuItem clonedItem = sectionEntry.adSponsors==null || sectionEntry.adSponsors.length == 0 ? AppContext.modConfig().cloneMenuItemWithNewTitle(menuItem, rowHelper.actionBarName) : menuItem;

						// Unlike the BUTTON branch, no selection source is passed here.
						callerInterface
								.showSection(sectionEntry.linkUrl, clonedItem, false, null, null);
						return;
					default:
						// Tracks before opening; subclasses can change the event by overriding
						// trackOnClick.
						trackOnClick(sectionEntry, rowHelper);
						// cloning menu item to modify action bar title
						GujMenuItem sectionOrRatgeberMenuItem = menuItem;
						// Cloning keeps the ratgeber title change off the shared menuItem; if
						// cloning fails, the original item is used with its own title and the
						// ratgeber title is not applied.
						try {
							sectionOrRatgeberMenuItem = (GujMenuItem) sectionOrRatgeberMenuItem
									.clone();
							// in case it is ratgeber and the flavor doesn't keep the parent's title
							if (sectionAdapter.isRatgeber() && !AppContext.modConfig()
									.sponsoredArticleKeepsParentsTitle()) {
								sectionOrRatgeberMenuItem.actionBarTitle = context.getString(R.string.ratgeber_back);
							}
						} catch (CloneNotSupportedException e) {
							Log.error("Menu item cannot be cloned.");
						}

						// The pager gets origLinearItems when given, using origLinearItemIndex;
						// for example, index 3 starts the pager at item 3 of that list whatever
						// row and column were. Otherwise it gets the adapter's flattened list at
						// the position computed from row and column.
						BookmarkDetailFragmentInterface bookmarkDetailFragment = callerInterface.showArticle(new ArticleOpener.Builder()
										.setNavFragment(TabsFragmentPagerAdapter.NavigationFragment.DETAIL)
										.setData((origLinearItems != null ? origLinearItems : sectionAdapter
												.getFlattenedList())).setCurrentItemPosition(
												origLinearItems != null ? origLinearItemIndex
														: sectionAdapter.getFlattenedItemPosition(row, column))
										.setMenuItem(sectionOrRatgeberMenuItem).setArguments(arguments)
										.build()
						);

				        // Receives whatever showArticle returned for the opened detail screen.
				        if (this.onClickHandledListener != null) {
				            this.onClickHandledListener.onClickHandled(bookmarkDetailFragment, sectionEntry, row, column);
				        }
						break;
				}
		}

	}

	/**
	 * Taps in a horizontally scrolled teaser list count as gallery taps, and all other rows count
	 * as article clicks.
	 */
	protected void trackOnClick(SECTION_ITEM sectionEntry, SectionAdapter.RowHelper rowHelper) {
		if (rowHelper.layoutType == GujSectionEntry.Type.HORIZONTALLY_SCROLLED_TEASER_LIST) {
			callerInterface.trackNavigation(GA.NavigationEvent.TEASER_GALLERY_TAP);
		} else {
			callerInterface.trackNavigation(GA.NavigationEvent.CLICKED_ARTICLE);
		}
	}
    public void setOnClickHandledListener(OnClickHandledListener onClickHandledListener) {
        this.onClickHandledListener = onClickHandledListener;
    }

	/**
	 * The bundle is read when a click occurs, so it must be set before the click to be passed on.
	 */
	public void setArguments(Bundle arguments) {
		this.arguments = arguments;
	}

	public enum Type {
		STANDARD, BOOKMARKS
	}

    public interface OnClickHandledListener{
        void onClickHandled(final BookmarkDetailFragmentInterface bookmarkDetailFragment, final GujSectionEntry sectionEntry, int row, int column);
    }
    /**
     * STANDARD unless setType is called.
     */
    private Type type = Type.STANDARD;

    public void setType(Type type) {
        this.type = type;
    }
}
