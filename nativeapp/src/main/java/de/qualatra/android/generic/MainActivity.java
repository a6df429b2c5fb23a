package de.qualatra.android.generic;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import de.qualatra.android.generic.advert.AdvertUtil;
import de.qualatra.android.generic.bookmarks.BookmarkDetailFragmentInterface;
import de.qualatra.android.generic.builders.ArticleOpener;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.context.UiComponentContext;
import de.qualatra.android.generic.interfaces.DataInterface;
import de.qualatra.android.generic.interfaces.InvertableFragmentInterface;
import de.qualatra.android.generic.interfaces.MainActivityFragmentInterface;
import de.qualatra.android.generic.interfaces.MainActivityOpenInterface;
import de.qualatra.android.generic.interfaces.TextResizableFragmentInterface;
import de.qualatra.android.generic.interfaces.VerticalScrollItemInterface;
import de.qualatra.android.generic.model.AdIdsContainer;
import de.qualatra.android.generic.model.GujMenuItem;
import de.qualatra.android.generic.model.itemDetail.ArticleDetailContent;
import de.qualatra.android.generic.model.itemDetail.DetailInterface;
import de.qualatra.android.generic.navigation.DataHolder;
import de.qualatra.android.generic.navigation.mainNavigationTabs.CustomTabLayout;
import de.qualatra.android.generic.navigation.mainNavigationTabs.MainActivityTabsFragmentInterface;
import de.qualatra.android.generic.navigation.mainNavigationTabs.TabsFragmentPagerAdapter;
import de.qualatra.android.generic.tasks.MenuAsyncTask;
import de.qualatra.android.generic.tracking.GA;
import de.qualatra.android.generic.util.IntentUtil;
import de.velbefen.android.generic.ui.view.video.VideoConfig;
import de.velbefen.android.generic.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MainActivity extends MainActivityAbstract<TabsFragmentPagerAdapter>
{
	/**
	 * Pre-load items is set to activate loading of the previous and the next
	 * page fragments together with the visible one. It costs the resources of
	 * running additional fragment setup chains at the same time, which is why
	 * it is disabled by default.
	 */
	private boolean preloadItems = false;
	
	/**
	 * Indicator whether the view pager with the main content is in the
	 * dragging state.
	 * <p>
	 * When the dragging ends, the app sets up the current fragment - or the
	 * preloaded neighbour, depending on the value of {@link #preloadItems}
	 * flag - on its own.
	 */
	protected boolean viewPagerDraggingStarted;

	/**
	 * Request code of the no-tabs activity started for the result. Its result
	 * may name a data url which is then opened among the tab items.
	 */
	public static final int REQUEST_CODE_WAIT_FOR_TABS = 11208;
	
	/**
	 * Variable to hold state whether the setup of a tab fragment is already in
	 * progress.
	 */
	private boolean isTabFragmentLoading;
	
	/**
	 * Internal enum type holding the actual state of the tabs, used to decide
	 * whether data should be opened in a tab or in the no-tabs activity.
	 */
	private enum TabsState
	{
		/**
		 * Default state before the navigation menu structure has been
		 * evaluated.
		 */
		NULL,
		
		/**
		 * The navigation has returned tab items.
		 */
		FOUND,
		
		/**
		 * The navigation has returned no tab items.
		 */
		NOT_FOUND
	}
	
	/**
	 * Represents the current state of the tabs fetching/finding logic.
	 */
	private TabsState tabsState = TabsState.NULL;
	
	/**
	 * {@inheritDoc}
	 * <p>
	 * Sets up the tab pager, its adapter and listeners and the connection
	 * receiver, then finishes with {@link #onPostCreated()}.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// A fresh bundle is passed instead of savedInstanceState, so the super class never
		// restores state from a previous instance.
		super.onCreate(new Bundle());

		// One preference drives both the app's video configuration and the shared VideoConfig auto
		// play on Wi-Fi.
		boolean autoPlay = AppContext.prefs().getAutoPlay();
		AppContext.setVideoConfigurationAutoPlay(autoPlay);
		VideoConfig.INSTANCE.setAutoPlayOnWifi(autoPlay);
		AppContext.remoteConfig().fetch(this);
		
		// Tells the drawer that this activity hosts tabs.
		mNavigationDrawerFragment.setIsSupportingTabs(true);

		// sets to 1 if preload is active, otherwise 0
		pager.setOffscreenPageLimit(preloadItems ? 1 : 0);
		adapter = new TabsFragmentPagerAdapter(getSupportFragmentManager(), new TabsFragmentPagerAdapter.MainActivityFragmentPagerAdapterInterface()
		{
			
			@Override
			public void onItemDestroyed(int position)
			{
			}
		});
		pager.setAdapter(adapter);
		registerSplashFallBackHiding();
		showSplash();
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			private int preloadItemPosition;
			
			private int lastScrollState = ViewPager.SCROLL_STATE_IDLE;
			
			@Override
			public void onPageScrolled(int pageNumber, float arg1, int arg2)
			{
				// empty
			}
			
			@Override
			public void onPageSelected(final int page)
			{
				Log.debug("MainActivity (Pager) - onPageSelected(), page: " + page);
				
				// selections reported while the pager is idle are ignored
				if(lastScrollState == ViewPager.SCROLL_STATE_IDLE)
				{
					return;
				}
				
				if(viewPagerDraggingStarted)
				{
					// The neighbour to preload lies in the swipe direction. With currentIndex 3,
					// selecting page 2 gives 1 and selecting page 4 gives 5.
					if(page < currentIndex)
					{
						preloadItemPosition = page - 1;
					}
					else
					{
						preloadItemPosition = page + 1;
					}
					
					// currentIndex still holds the page being left here, so the swipe is tracked
					// under the name of the previous fragment. The same applies to the tap
					// tracking below.
					trackSwipe(currentIndex, page, adapter.getTrackableNameOfFragment(currentIndex));
				}
				else
				{
					Log.debug("MainActivity (Pager) - onPageSelected(), page: " + page + ", direct tap on tab.");
					// the onPageSelected() got triggered probably by tapping on
					// the tab item, thus track the tap instead of the swipe
					trackNavigation(GA.NavigationEvent.MENU_TAB, adapter.getTrackableNameOfFragment(currentIndex));
					
					// track the tap
					AppContext.ga().navigationExtended(new GA.ExtendedNavEvent(
						GA.ExtendedNavEvent.Action.TAP,
						GA.ExtendedNavEvent.LinkType.MENU_CATEGORY,
						GA.ExtendedNavEvent.Element.TAB,
						GA.ExtendedNavEvent.Location.INDEXPAGE
					));
				}
				
				trackCurrentView(page);
				// oldPosition must be captured and currentIndex updated before the advert helper
				// is taken, so getCurrentPageAdvertHelper() refers to the newly selected page.
				int oldPosition = currentIndex;
				currentIndex = page;
				AdvertUtil.setCurrentPage(getCurrentPageAdvertHelper());
				onViewPagerPageChanged(oldPosition, currentIndex);
			}
			
			@Override
			public void onPageScrollStateChanged(int state)
			{
				lastScrollState = state;
				switch(state)
				{
				case ViewPager.SCROLL_STATE_IDLE:
					// Setup only runs when a user drag ends. Programmatic page changes are set up
					// by onTabsMenuItemSelected() instead.
					if(viewPagerDraggingStarted)
					{
						if(preloadItems)
						{
							// The setup is posted so it runs after this scroll callback has
							// returned. With preloading, only the neighbour in the swipe direction
							// is set up.
							pager.post(new Runnable()
							{
								@Override
								public void run()
								{
									setupFragmentOpenedFromNavigationMenu(preloadItemPosition);
									highlightCurrentMenuItem();
								}
							});
						}
						else
						{
							pager.post(new Runnable()
							{
								@Override
								public void run()
								{
									// set up the page the dragging ended on
									setupFragmentOpenedFromNavigationMenu(currentIndex);
									highlightCurrentMenuItem();
								}
							});
						}
						// The flag is reset at once. The posted runnables do not read it.
						viewPagerDraggingStarted = false;
					}
					break;
				case ViewPager.SCROLL_STATE_DRAGGING:
					viewPagerDraggingStarted = true;
					// Video playback of the page being left is stopped as soon as dragging begins.
					// The fragment is identified by its identity hash code.
					videoHelper.stopVideoPlayback(System.identityHashCode(getCurrentFragment()));
					break;
				}
			}
		});

		// refreshes the visible fragment and the drawer on connection changes
		uiComponentContext = new UiComponentContext(this);
		uiComponentContext.addConnectionReceiver(new BroadcastReceiver()
		{

			@Override
			public void onReceive(Context context, Intent intent)
			{
				Log.debug("connect - MainActivity - connection receiver - onReceive()");
				
				SparseArray<Fragment> initializedItems = adapter.getInitializedItems();
				
				Log.debug("connect - MainActivity - connection receiver - onReceive(), pager current item: " + pager.getCurrentItem());

				// Initialized items are keyed by pager position. A position whose fragment has not
				// been created yet yields null and is skipped.
				Fragment fragment = initializedItems.get(pager.getCurrentItem());
				if(fragment != null && fragment instanceof DataInterface)
				{
					((DataInterface) fragment).refresh(false);
				}
				
				if(mNavigationDrawerFragment != null)
				{
					mNavigationDrawerFragment.refresh(false);
				}
			}
		});

		// The connection receiver is added before onCreate() of the UI component context is
		// called.
		uiComponentContext.onCreate();

		onPostCreated();
	}
	
	/**
	 * {@inheritDoc}
	 * <p>
	 * It is here to highlight the actually visible app fragment inside the tab
	 * menu after resuming of the app Activity.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		highlightCurrentMenuItem();
	}
	
	/**
	 * Highlights the menu entry of the currently visible fragment in the
	 * navigation drawer and sets the action bar title.
	 */
	private void highlightCurrentMenuItem()
	{
		if(adapter == null || pager == null)
		{
			return;
		}
		
		MainActivityFragmentInterface item = (MainActivityFragmentInterface) adapter.getItem(pager.getCurrentItem());
		if(item != null)
		{
			GujMenuItem menuItem = item.getMenuItem();
			if(menuItem != null)
			{
				setActionBarTitle(menuItem.actionBarTitle);
				mNavigationDrawerFragment.selectItemFromOutside(menuItem);
			}
		}
	}
	
	/**
	 * {@inheritDoc}
	 * <p>
	 * Ignores the passed title and always uses the default section name from
	 * the string resources.
	 */
	@Override
	public void setActionBarTitle(CharSequence arg0)
	{
		super.setActionBarTitle(getString(R.string.default_section_name));
	}
	
	/**
	 * {@inheritDoc}
	 * <p>
	 * Opens the selected menu item <code>sternMenuItem</code> as a section.
	 */
	@Override
	protected void onNavigationDrawerItemSelectedDefaultItem(GujMenuItem sternMenuItem, String dataUrl)
	{
		// No extra arguments are ever passed for drawer sections.
		Bundle args = null;
		boolean isHomePage = AppContext.modConfig().isHomePage(sternMenuItem);
		
		Log.debug("MainActivity - onNavigationDrawerItemSelected() - sternMenuItem.dataUrl: " + dataUrl);

		showSection(dataUrl, cloneMenuItem(sternMenuItem), isHomePage, args, MainActivityOpenInterface.SectionSelectedFrom.MENU);
	}
	
	@Override
	public BookmarkDetailFragmentInterface showArticle(ArticleOpener articleOpener)
	{
		// DataHolder is static and carries the request to the no-tabs activity or to a tab. It is
		// cleaned first so fields of an earlier request are not mixed into this one. The content
		// is shown elsewhere, so no fragment instance is returned.
		DataHolder.clean();
		DataHolder.type = DataHolder.Type.ARTICLE;
		// Opening an article from here always resets the history.
		articleOpener.setResetHistory(true);
		DataHolder.menuItem = articleOpener.getMenuItem();
		DataHolder.articleOpener = articleOpener;
		startNoTabsActivity();
		
		return null;
	}
	
	@Override
	public SectionFragment showSection(String dataUrl, GujMenuItem clone, boolean isStartPage, Bundle args, MainActivityOpenInterface.SectionSelectedFrom sectionSelectedFrom)
	{
		DataHolder.clean();
		DataHolder.type = DataHolder.Type.SECTION;
		DataHolder.url = dataUrl;
		DataHolder.menuItem = clone;
		DataHolder.arguments = args;
		DataHolder.from = sectionSelectedFrom;
		
		// The no-tabs activity is forced only for the section-more button, and only when the
		// module configuration asks for it.
		startNoTabsActivityOrOpenTab(sectionSelectedFrom == MainActivityOpenInterface.SectionSelectedFrom.BUTTON_SECTION_MORE && AppContext.modConfig().openSectionMoreButtonAlwaysInNewWindow());
		
		return null;
	}

	@Override
	public MainActivityFragmentInterface showWebViewFragment(String webUrl, GujMenuItem sternMenuItem, boolean closeWebViewWhenBackButtonIsPressed, Bundle args)
	{
		DataHolder.clean();
		DataHolder.type = DataHolder.Type.WEBVIEW;
		DataHolder.url = webUrl;
		DataHolder.menuItem = sternMenuItem;
		DataHolder.trackOnPageChange = true;
		DataHolder.arguments = args;
		// A MENU origin marks the web view to be closed by the back button; otherwise the origin
		// is null.
		DataHolder.from = closeWebViewWhenBackButtonIsPressed ? MainActivityOpenInterface.SectionSelectedFrom.MENU : null;
		
		startNoTabsActivityOrOpenTab();
		return null;
	}
	
	@Override
	public MainActivityFragmentInterface showFragment(
		boolean showUpButton,
		boolean closeCurrentFragment,
		GujMenuItem menuItem,
		String url,
		TabsFragmentPagerAdapter.NavigationFragment navigationFragment,
		boolean trackOnPageChange,
		Bundle args
	)
	{
		if(navigationFragment == TabsFragmentPagerAdapter.NavigationFragment.SEARCH)
		{
			AppContext.ga().navigationExtended(new GA.ExtendedNavEvent(
				GA.ExtendedNavEvent.Action.TAP,
				GA.ExtendedNavEvent.LinkType.SEARCH,
				GA.ExtendedNavEvent.Location.INDEXPAGE
			));
			
			trackNavigation(GA.NavigationEvent.SEARCH);
		}
		
		DataHolder.clean();
		DataHolder.type = DataHolder.Type.FRAGMENT;
		DataHolder.menuItem = menuItem;
		DataHolder.from = closeCurrentFragment ? MainActivityOpenInterface.SectionSelectedFrom.MENU : null;
		DataHolder.navFragment = navigationFragment;
		DataHolder.arguments = args;
		DataHolder.trackOnPageChange = trackOnPageChange;
		
		startNoTabsActivityOrOpenTab();
		
		return null;
	}
	
	
	@Override
	public void returnToSection()
	{}
	
	@Override
	public void returnOneStepBack(boolean changeActionbarTitle, boolean setTopButtonTypeVisible)
	{}
	
	@Override
	public void closeFragment(Fragment fragment)
	{
	}
	
	@Override
	public Fragment showTextSliderDetail(ArticleDetailContent articleContentList, AdIdsContainer.AdUnitCode textsliderAdUnitCode, String keyword, String shareLink, String adZone, GujMenuItem sternMenuItem, DetailInterface detailInterface)
	{
		DataHolder.clean();
		DataHolder.type = DataHolder.Type.TEXT_SLIDER_DETAIL;
		DataHolder.menuItem = sternMenuItem;
		DataHolder.adZone = adZone;
		DataHolder.keyword = keyword;
		DataHolder.shareUrl = shareLink;
		DataHolder.topAdUnitCode = textsliderAdUnitCode;
		DataHolder.textSliderContent = articleContentList;
		
		startNoTabsActivity();
		return null;
	}
	
	@Override
	public void showQuizDetail(List<VerticalScrollItemInterface> quizItems, DetailInterface quizAdRenderer)
	{
	}
	
	/**
	 * If the app contains one or more tab menu items from the navigation, calls
	 * to onTabsMenuItemSelected() method with the found item instance <code>item</code>
	 * and the specific position of the item among the found tabs.
	 * 
	 * @return true if a tab item has been opened
	 * @see #startNoTabsActivityOrOpenTab(boolean)
	 * @see NavigationDrawerFragment.TabMenuItem
	 */
	protected final boolean startNoTabsActivityOrOpenTab()
	{
		return startNoTabsActivityOrOpenTab(false);
	}
	
	/**
	 * If the app contains one or more tab menu items from the navigation, calls
	 * to onTabsMenuItemSelected() method with the found item instance <code>item</code>
	 * and the specific position of the item among the found tabs.
	 * 
	 * @param startNoTabsActivity
	 *        flag to tell the method to force the opening of the no-tabs
	 *        activity or not.
	 * @return true if a tab item has been opened
	 * @see NavigationDrawerFragment.TabMenuItem
	 */
	protected final boolean startNoTabsActivityOrOpenTab(boolean startNoTabsActivity)
	{
		// Tab state NULL means the navigation has not been evaluated yet, so nothing is opened and
		// DataHolder keeps the request. onTabsFound() and onNoTabsFound() replay it once the state
		// is known. FOUND falls through into NOT_FOUND when the no-tabs activity is forced or the
		// url matches no tab.
		switch(tabsState)
		{
		case FOUND:
			if(!startNoTabsActivity)
			{
				NavigationDrawerFragment.TabMenuItem item = mNavigationDrawerFragment.findTabMenuItemByDataUrl(DataHolder.url);
				if(item != null)
				{
					onTabsMenuItemSelected(item.gujMenuItem, item.position);
					// The request has been served by a tab, so it is cleared and a later replay
					// from onTabsFound() cannot open it a second time.
					DataHolder.clean();
					return true;
				}
			}
			else
			{
				// fall through directly into the start of the Non Tabs Activity
			}
		case NOT_FOUND:
			startNoTabsActivity();
			break;
		default:
			break;
		}
		return false;
	}
	
	/**
	 * Starts the no-tabs Activity for result - in order to be able to track its
	 * closing - passing the intent instance with the information whether the
	 * app has tabs.
	 */
	protected final void startNoTabsActivity()
	{
		AppContext.nonBannerReloadingIntentCalled();
		Intent intent = new Intent(MainActivity.this, AppContext.modConfig().getMainActivityNoTabsClass());
		// Without tabs but with menu items, the no-tabs activity replaces this task. Otherwise it
		// is told that tabs exist. A start into a new task returns RESULT_CANCELED right away, so
		// onActivityResult() opens nothing for it.
		if(tabs == null && mNavigationDrawerFragment.hasMenuItems())
		{
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}
		else
		{
			intent.putExtra("extras_app_has_tabs", true);
		}
		// This notification comes before the start.
		AppContext.onStartActivityForResultCalled();
		startActivityForResult(intent, REQUEST_CODE_WAIT_FOR_TABS);
	}
	
	/**
	 * Leaves a full screen video playback or closes the navigation drawer if
	 * needed; otherwise clears the adverts and calls the same-named method of
	 * the super class. The back key is tracked in any case except leaving the
	 * video.
	 */
	@Override
	public void onBackPressed()
	{
		if(onLeaveVideoFullscreenRequired(true))
		{
			return;
		}
		// The back key is tracked before the drawer check, so closing the drawer counts as well.
		AppContext.ga().navigation(GA.NavigationEvent.BUTTON_HARDKEY_BACK, adapter.getTrackableNameOfFragment(pager.getCurrentItem()));
		
		if(mNavigationDrawerFragment.isDrawerOpen())
		{
			mNavigationDrawerFragment.close();
		}
		else
		{
			// Adverts right of the current page are cleared before the super class handles back.
			clearAdvertsToRight(pager.getCurrentItem(), false);
			super.onBackPressed();
		}
	}

	@Override
	public void onForeground()
	{
		reloadSectionFragmentIfNeeded();
	}
	
	private void reloadSectionFragmentIfNeeded()
	{
		if(adapter == null)
			return;
		
		// Reloading the list during playback would interrupt the video, so the refresh is skipped.
		if(videoHelper.isVideoPlaying())
	    {
			Log.debug("videoCycle - MainActivity - onForeground() - Do not refresh items in the listView video is Playing.");
	    	return;
	    }
		
		Log.debug("videoCycle - MainActivity - onForeground() - Refresh the section ListView if possible.");
		SparseArray<Fragment> initializedItems = ((TabsFragmentPagerAdapter) adapter).getInitializedItems();
		
		Fragment fragment = initializedItems.get(pager.getCurrentItem());
		if(fragment != null)
		{
			if(fragment instanceof SectionFragment)
			{
				((SectionFragment) fragment).loadDataIfNeededOnForeground(true);
			}
		}
	}
	
	@Override
	public void onReturnBackTo()
	{
		reloadSectionFragmentIfNeeded();
	}
	
	@SuppressWarnings(
	{ "deprecation", "unused" })
	@SuppressLint("WrongViewCast")
	@Override
	public void applyColoursChange(boolean isInverted)
	{
		if(!AppContext.canAppInvertColours())
		{
			return;
		}

		applyColourChange();
		
		mNavigationDrawerFragment.invertColours(isInverted);
		if(tabs != null)
		{
			tabs.invertColours(isInverted);
		}
		SparseArray<Fragment> initializedItems = adapter.getInitializedItems();
		
		// SparseArray is iterated by index. keyAt() yields the pager position, and positions may
		// have gaps.
		for(int i = 0; i < initializedItems.size(); i++)
		{
			Fragment item = initializedItems.get(initializedItems.keyAt(i));
			if(item != null && item instanceof InvertableFragmentInterface)
			{
				((InvertableFragmentInterface) item).invertColours(isInverted);
			}
		}
	}

	@Override
	public void applyTextSizeChange()
	{
		SparseArray<Fragment> initializedItems = adapter.getInitializedItems();

		for(int i = 0; i < initializedItems.size(); i++)
		{
			Fragment item = initializedItems.get(initializedItems.keyAt(i));
			if(item != null && item instanceof TextResizableFragmentInterface)
			{
				((TextResizableFragmentInterface) item).resize();
			}
		}
	}

	@Override
	public void applyOrientationChange(boolean isLandscape)
	{
		super.applyOrientationChange();
		Log.debug("videoCycle - MainActivity - applyOrientationChange()");

		SparseArray<Fragment> initializedItems = adapter.getInitializedItems();

		for(int i = 0; i < initializedItems.size(); i++)
		{
			Fragment item = initializedItems.get(initializedItems.keyAt(i));
			if(item != null && item instanceof MainActivityFragmentInterface)
			{
				((MainActivityFragmentInterface) item).onOrientationChanged(isLandscape);
			}
		}
		
		if(tabs != null)
		{
			tabs.reselectTabAfterOrientationChange(isLandscape);
		}
	}
	
	@Override
	public void onSternLogoClicked()
	{
		// The logo only acts when a tab other than the first is shown. The current fragment gets
		// onGoBack() before the pager moves to page 0.
		if(pager.getCurrentItem() > 0)
		{
			trackNavigation(GA.NavigationEvent.BUTTON_ACTION_BAR_LOGO, getCurrentFragmentTitle(), false);
			if(adapter.getItem(pager.getCurrentItem()) instanceof MainActivityFragmentInterface)
			{
				((MainActivityFragmentInterface) adapter.getItem(pager.getCurrentItem())).onGoBack();
			}
			pager.setCurrentItem(0);
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public void VAHOnVideoLeavesFullscreen()
	{
		super.VAHOnVideoLeavesFullscreen();
		if(tabs != null)
		{
			tabs.showIfNeeded();
		}
	}
	
	@Override
	public void VAHOnVideoToFullScreen()
	{
		super.VAHOnVideoToFullScreen();
		if(tabs != null)
		{
			tabs.hide();
		}
	}

	@Override
	public void onTabsFound(final List<GujMenuItem> tabItems)
	{
		tabsState = TabsState.FOUND;
		
		// tabs stays null until tabs are found. Other methods use the null check to tell whether
		// the app has tabs.
		tabs = (CustomTabLayout) findViewById(R.id.tabs);
		tabs.setVisibility(View.VISIBLE);
		
		// The adapter must hold its items before setupWithViewPager(), which builds the tabs from
		// the pager's adapter. This call also removes items of unknown type from tabItems, and
		// onTabSelected() indexes that pruned list by tab position.
		onTabsMenuReady(tabItems);
		tabs.setupWithViewPager(pager);
		tabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
		{
			@Override
			public void onTabUnselected(TabLayout.Tab arg0)
			{
				// not used
			}
			
			@Override
			public void onTabSelected(TabLayout.Tab tab)
			{
				final int position = tab.getPosition();
				onTabsMenuItemSelected(tabItems.get(position), position);
			}
			
			@Override
			public void onTabReselected(TabLayout.Tab arg0)
			{
				// not used
			}
		});
		
		if(tabItems != null && tabItems.size() > 0)
		{
			// A request stored in DataHolder before the tabs were known is tried first. When it
			// does not open a tab, for example because it started the no-tabs activity, the first
			// tab is still selected underneath.
			final boolean isTabOpened = DataHolder.type != null ? startNoTabsActivityOrOpenTab() : false;
			if(!isTabOpened)
			{
				onTabsMenuItemSelected(tabItems.get(0), 0);
			}
		}
		
		// Tabs stay hidden while the splash screen is visible.
		if (isSplashVisible)
		{
			tabs.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onNoTabsFound()
	{
		tabsState = TabsState.NOT_FOUND;
		if(DataHolder.type != null)
		{
			startNoTabsActivityOrOpenTab();
		}
	}
	
	public void onTabsMenuItemSelected(GujMenuItem item, final int position)
	{
		// A disabled app opens the app-disabled screen, and no tab is selected.
		if(MenuAsyncTask.isAppDisabled)
		{
			IntentUtil.startAppDisabledActivity(this);
			return;
		}
		
		Log.debug("MainActivity - onTabsMenuItemSelected()");
		
		mNavigationDrawerFragment.selectItemFromOutside(item);
		setActionBarTitle(item.actionBarTitle);
		// The pager switches first. The posted setup then runs after the page change has been
		// handled, followed by both neighbours when preloading is enabled.
		pager.setCurrentItem(position);
		pager.post(new Runnable()
		{
			@Override
			public void run()
			{
				setupFragmentOpenedFromNavigationMenu(position);
				if(preloadItems)
				{
					setupFragmentOpenedFromNavigationMenu(position + 1);
					setupFragmentOpenedFromNavigationMenu(position - 1);
				}
			}
		});
	}
	
	/**
	 * Invoked when the user has clicked on some menu item from the left
	 * navigation drawer. If tabs exist and the item is one of the tab items,
	 * the matching tab is opened.
	 * 
	 * @param sternMenuItem
	 *        item selected in the left navigation drawer
	 * @return true if the item has been opened in a tab
	 * @see #onTabsMenuItemSelected(GujMenuItem, int)
	 * @see CustomTabLayout
	 */
	@Override
	protected boolean onPreNavigationDrawerItemSelectedHook(GujMenuItem sternMenuItem)
	{
		if(tabs != null)
		{
			// -1 means the drawer item is not one of the tabs, so normal drawer handling goes on.
			final int position = mNavigationDrawerFragment.getMenuItemPosition(GujMenuItem.Context.TAB, sternMenuItem);
			if(position != -1)
			{
				onTabsMenuItemSelected(sternMenuItem, position);
				return true;
			}
		}
		return false;
	}

	protected void setupFragmentOpenedFromNavigationMenu(int position)
	{
		GujMenuItem item = mNavigationDrawerFragment.getMenuItem(GujMenuItem.Context.TAB, position);
		if(item == null)
			return;
		
		Log.debug("pager - setupFragmentOpenedFromNavigationMenu() - position: " + position);
		
		String src = AppContext.link().getMenuItemSrc(item);
		switch(item.type)
		{
		case ARTICLE:
		case GALLERY:
		case VIDEO:
			onArticleSelectedFromMenu(item, src);
			break;
		case DEEPLINK:
			// Of the deeplinks, only the bookmarks host opens anything. Other deeplink tabs are
			// not set up.
			Uri uri = Uri.parse(item.dataUrl);
			if("bookmarks".equals(uri.getHost()))
			{
				showBookmarksFragment(null, item);
			}
			break;
		case WEBSITE:
			showMainActivityMenuInterfaceFragment(src, item, MainActivityOpenInterface.SectionSelectedFrom.MENU, position);
			break;
		default:
			showMainActivityMenuInterfaceFragment(src, item, MainActivityOpenInterface.SectionSelectedFrom.MENU, position);
			break;
		}
	}
	
	protected void showMainActivityMenuInterfaceFragment(String dataUrl, GujMenuItem menuItem, final MainActivityOpenInterface.SectionSelectedFrom sectionSelectedFrom, int position)
	{
		if(adapter == null)
			return;
		
		Log.debug("loadData - showMainActivityMenuInterfaceFragment(), position: " + position);
		
		// Only one tab fragment chain loads at a time; calls arriving meanwhile are dropped. The
		// flag is cleared only by the listener below, so it stays set until a load reports
		// finishing.
		if (isTabFragmentLoading)
		{
			Log.debug("loadData - showMainActivityMenuInterfaceFragment() - tab fragment is still loading, return from method, position: " + position);
			return;
		}
		isTabFragmentLoading = true;
		
		MainActivityTabsFragmentInterface fragment = (MainActivityTabsFragmentInterface) adapter.getItem(position);
		// A missing menu item is replaced by a new one. A given data url overwrites the item's
		// dataUrl, which changes the caller's instance.
		menuItem = menuItem == null ? new GujMenuItem() : menuItem;
		if(dataUrl != null)
		{
			menuItem.dataUrl = dataUrl;
		}
		fragment.setOnLoadingFinishedListener(new MainActivityTabsFragmentInterface.OnLoadingFinishedListener()
		{
			@Override
			public void onLoadingFinished(int finishedItem)
			{
				// Compares the reported position with the page visible now, which may have changed
				// by swiping while the fragment loaded. If the visible page is neither finished
				// nor already loaded, the next setup is started for it, which continues the chain.
				int currentItem = pager.getCurrentItem();

				Log.debug("loadData - onLoadingFinished(), position: " + currentItem);
				if (finishedItem == currentItem)
				{
					isTabFragmentLoading = false;
					Log.debug("loadData - onLoadingFinished() - finished fragment position is equal to current fragment position, end the chain, position: " + currentItem);
					return;
				}
				else if(((MainActivityTabsFragmentInterface) adapter.getItem(currentItem)).isLoaded())
				{
					isTabFragmentLoading = false;
					Log.debug("loadData - onLoadingFinished() - do not load anything else as current fragment has already data prepared, current position: " + currentItem);
				}
				else if (!((MainActivityTabsFragmentInterface) adapter.getItem(currentItem)).isLoading() && ((MainActivityTabsFragmentInterface) adapter.getItem(currentItem)).canStartLoading())
				{
					Log.debug("loadData - onLoadingFinished() - initialize position: " + currentItem);
					isTabFragmentLoading = false;
					setupFragmentOpenedFromNavigationMenu(currentItem);
				}
				else
				{
					isTabFragmentLoading = false;
				}
			}
		});
		Log.debug("loadData - showMainActivityMenuInterfaceFragment(), setMenuItem(), position: " + position);
		fragment.setMenuItem(menuItem);
		// Only a MENU origin marks the fragment as opened from the menu.
		fragment.setOpenedFromMenu(sectionSelectedFrom == MainActivityOpenInterface.SectionSelectedFrom.MENU);
		fragment.loadDataIfNeeded(dataUrl, AppContext.modConfig().isHomePage(menuItem));
	}
	
	/**
	 * Converts the list of menu items into adapter items and passes them into
	 * the adapter. Menu items which cannot be converted are removed from
	 * <code>tabItems</code>.
	 * 
	 * @param tabItems
	 *        menu items of the tabs
	 */
	public void onTabsMenuReady(List<GujMenuItem> tabItems)
	{
		List<TabsFragmentPagerAdapter.TabsFragmentPagerItem> navigationItems = new ArrayList<TabsFragmentPagerAdapter.TabsFragmentPagerItem>();
		// The Iterator is used so unconvertible items can be removed while traversing. tabItems
		// must therefore be a modifiable list.
		for(Iterator<GujMenuItem> iterator = tabItems.iterator(); iterator.hasNext();)
		{
			final GujMenuItem sternMenuItem = iterator.next();
			if(!menuItemToNavigationItem(sternMenuItem, navigationItems))
				iterator.remove();
		}
		adapter.setItems(navigationItems);
	}

	/**
	 * @param tabItem
	 *        navigation menu item that needs to be transformed into an instance
	 *        of {@link TabsFragmentPagerAdapter.TabsFragmentPagerItem} and be
	 *        added into the adapter items
	 * @param navigationItems
	 *        list of adapter items the converted item is added to
	 * @return false if the menu item type is unknown, otherwise true
	 */
	protected boolean menuItemToNavigationItem(GujMenuItem tabItem, List<TabsFragmentPagerAdapter.TabsFragmentPagerItem> navigationItems)
	{
		switch(tabItem.type)
		{
		case ARTICLE:
		case GALLERY:
		case VIDEO:
			navigationItems.add(new TabsFragmentPagerAdapter.TabsFragmentPagerItem(TabsFragmentPagerAdapter.NavigationFragment.DETAIL, tabItem));
			return true;
		case DEEPLINK:
			Uri uri = Uri.parse(tabItem.dataUrl);
			if("bookmarks".equals(uri.getHost()))
			{
				navigationItems.add(new TabsFragmentPagerAdapter.TabsFragmentPagerItem(TabsFragmentPagerAdapter.NavigationFragment.BOOKMARKS, tabItem));
				return true;
			}
			return false;
		case WEBSITE:
			navigationItems.add(new TabsFragmentPagerAdapter.TabsFragmentPagerItem(TabsFragmentPagerAdapter.NavigationFragment.WEBVIEW, tabItem));
			return true;
		case CATEGORY:
		case RECO:
			navigationItems.add(new TabsFragmentPagerAdapter.TabsFragmentPagerItem(TabsFragmentPagerAdapter.NavigationFragment.SECTION, tabItem));
			return true;
		default:
			// The exception is only created to log a stack trace. It is never thrown.
			Log.error("Unknown menu item type", new RuntimeException());
			return false;
		}
	}
	
	@Override
	public void onNewSettingsItems(List<GujMenuItem> items)
	{
		additionalSettingsItems = items;

		invalidateOptionsMenu();
	}
	
	/**
	 * When the no-tabs activity returns with a result, opens the tab item
	 * matching the data url passed back in the intent, if there is one.
	 * 
	 * @see #onTabsMenuItemSelected(GujMenuItem, int)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Only a successful result of the no-tabs activity is handled. A url it passes back is
		// opened when it matches a tab.
		super.onActivityResult(requestCode, resultCode, intent);
		// check if returned for MainActivityNoTabs with data actually used
		if (requestCode == REQUEST_CODE_WAIT_FOR_TABS && resultCode == RESULT_OK)
		{
			String dataUrl = intent.getStringExtra("extras_url");
			
			NavigationDrawerFragment.TabMenuItem item = mNavigationDrawerFragment.findTabMenuItemByDataUrl(dataUrl);
			if(item != null)
			{
				onTabsMenuItemSelected(item.gujMenuItem, item.position);
			}
		}
	}

	@Override
	protected boolean canCurrentPageOpenMenu()
	{
		return true;
	}
}
