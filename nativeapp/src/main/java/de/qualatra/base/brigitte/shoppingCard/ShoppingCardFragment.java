/*
 * Shows the shopping-card section as a vertical list of brand rows loaded from a server URL, and
 * opens the card fullscreen, a brand article or the map when a row is clicked. The host triggers
 * loading through loadDataIfNeeded, which runs loadData only while loadedState is INITIAL and the
 * adapter is missing or empty; loadData creates the adapter on first use and an async task fills
 * it. A purchase broadcast receiver, registered in onCreateView and unregistered in onDestroyView,
 * forwards purchase results to the adapter and tracks whether the purchase service failed to
 * start. The fullscreen card is an overlay added lazily to the subroot and dismissed by its close
 * view or by back.
 */
package de.qualatra.base.brigitte.shoppingCard;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.qualatra.android.generic.ActionBarIconOverlayActivity;
import de.qualatra.android.generic.adapters.SectionAdapter;
import de.qualatra.android.generic.advert.AdvertPageHelper;
import de.qualatra.android.generic.advert.AdvertUtil;
import de.qualatra.android.generic.builders.ArticleOpener;
import de.qualatra.android.generic.context.GlideApp;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.context.UiComponentContext;
import de.qualatra.android.generic.interfaces.DataInterface;
import de.qualatra.android.generic.interfaces.GlideFragment;
import de.qualatra.android.generic.interfaces.MainActivityFragmentInterface;
import de.qualatra.android.generic.interfaces.MainActivityInterface;
import de.qualatra.android.generic.interfaces.MainActivityOpenInterface;
import de.qualatra.android.generic.interfaces.TrackableFragmentInterface;
import de.qualatra.android.generic.interfaces.VerticalScrollItemInterface;
import de.qualatra.android.generic.model.GujMenuItem;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.navigation.mainNavigationTabs.MainActivityTabsFragmentInterface;
import de.qualatra.android.generic.navigation.mainNavigationTabs.TabsFragmentPagerAdapter;
import de.qualatra.android.generic.tracking.GA;
import de.qualatra.android.generic.ui.view.EnhancedRecyclerView;
import de.qualatra.android.generic.util.LinkUtil;
import de.qualatra.base.brigitte.R;
import de.qualatra.base.brigitte.context.AppContext;
import de.qualatra.base.brigitte.inAppPurchase.PurchaseBroadcastReceiver;
import de.qualatra.base.brigitte.interfaces.BrigitteMainActivityInterface;
import de.qualatra.base.brigitte.shoppingCard.model.ShoppingBrand;
import de.velbefen.android.generic.interfaces.ViewPagerFragmentLifecycleInterface;
import de.velbefen.android.generic.util.Log;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.List;

public class ShoppingCardFragment extends Fragment implements
		MainActivityFragmentInterface, MainActivityTabsFragmentInterface,
		ViewPagerFragmentLifecycleInterface, TrackableFragmentInterface,
		DataInterface, GlideFragment {

	/**
	 * INITIAL lets loadDataIfNeeded start a load; LOADING and LOADED back isLoading and isLoaded.
	 */
	private enum LoadedState {
		INITIAL, LOADING, LOADED
	}

	/**
	 * Kept across view recreation: onCreateView reattaches an existing adapter to the new list
	 * instead of building a new one.
	 */
	private ShoppingAdapter adapter;
	private EnhancedRecyclerView list;
	private ViewGroup cardFullscreenView;
	private String loadedUrl;
	private int viewPagerPosition;
	/**
	 * Whether the toolbar was visible or becoming visible when fullscreen opened, so
	 * leaveFullScreen restores it only in that case.
	 */
	private boolean toolBarShownBeforeFS;

	private LoadedState loadedState = LoadedState.INITIAL;
	private MainActivityTabsFragmentInterface.OnLoadingFinishedListener onLoadingFinishedListener;
	private AdvertPageHelper advertPageHelper;
	private UiComponentContext uiComponentContext;
	private GujMenuItem menuItem;
	private GlideRequests glideRequests;
	private MainActivityInterface activityInterface;
	private ViewGroup subrootAboveContent;
	private LayoutInflater inflater;
	private PurchaseBroadcastReceiver purchaseBroadcastReceiver;
	/**
	 * Set by the receiver when the purchase service reports an init failure and cleared on init
	 * success; onFragmentStart reads it.
	 */
	private boolean initFailed = false;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uiComponentContext = new UiComponentContext(getActivity());
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The fragment relies on the host for scrolling, toolbar, article and navigation
		// callbacks, so any other host is rejected at attach time.
		if (context instanceof MainActivityInterface) {
			activityInterface = (MainActivityInterface) context;
		} else {
			throw new IllegalArgumentException(
					"Activity using SectionFragment has to implement MainActivityInterface.");
		}
		glideRequests = GlideApp.with(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Not attached here; the container only supplies layout parameters.
		ViewGroup root = (ViewGroup) inflater.inflate(
				R.layout.fragment_section, container, false);

		// Stored for initializeFullScreen, which inflates the overlay later.
		this.inflater = inflater;

		// Set offline view
		uiComponentContext.setConnectionLostView(
				root.findViewById(R.id.connection_lost_view),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						refresh(true);
					}
				});

		// Set progress bar view
		uiComponentContext.setProgressBar(root.findViewById(R.id.progress_bar));

		list = root.findViewById(R.id.list);
		list.setHasFixedSize(false);
		list.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				activityInterface.onFragmentScrolled(recyclerView, dx, dy);
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				// 0 is RecyclerView.SCROLL_STATE_IDLE, so the host hears about the end of a scroll
				// once the list has stopped moving.
				if (newState == 0)
					activityInterface.onFragmentScrollFinished();
			}
		});

		list.setOnOverScrollListener(new EnhancedRecyclerView.OnOverScrollListener() {
			@Override
			public void onOverScroll(int scrollX, int scrollY) {
				Log.debug("MYGALA - on over scrolled, dy: " + scrollY);
				// Overscroll is reported to the host as a scroll of the list, so it reacts the
				// same way as to a normal scroll.
				activityInterface.onFragmentScrolled(list, scrollX, scrollY);
			}
		});

		// Null on first creation; in that case the adapter is built later in loadData via
		// initAdapter.
		if (adapter != null) {
			list.setAdapter(adapter);
			list.setLayoutManager(new LinearLayoutManager(getContext(),
					LinearLayoutManager.VERTICAL, false));
		}
		subrootAboveContent = root.findViewById(R.id.subroot);
		// Gives the action bar a title through menuItem, which is also passed to the adapter when
		// it is created.
		GujMenuItem menuItem = new GujMenuItem(); //dummy item to show a title
		menuItem.actionBarTitle = getString(R.string.shopping_card_section_name);
		setMenuItem(menuItem);
		
		// Paired with the unregistration in onDestroyView, so each view holds one registration of
		// the receiver.
		registerPurchaseReceiver();

		return root;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Banners are released with the view; loadedState returns to INITIAL and the overlay
		// reference is dropped because its parent view is gone, so a new view inflates a fresh
		// overlay.
		AdvertUtil.deregisterBannersFromPage(getAdvertPageHelper(), true, false);
		if (purchaseBroadcastReceiver != null) {
			getActivity().unregisterReceiver(purchaseBroadcastReceiver);
			purchaseBroadcastReceiver = null;
		}
		loadedState = LoadedState.INITIAL;
		cardFullscreenView = null;
		AppContext.refWatcher().watch(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cleared once the fragment is destroyed, so getGlide returns null from then on.
		glideRequests = null;
	}

	@Override
	public GlideRequests getGlide() {
		return glideRequests;
	}

	private void loadData() {
		// The brand-list URL is a string resource formatted with the section base URL and is kept
		// in loadedUrl for tracking.
		String baseUrl = String.format(AppContext.context().getString(R.string.url_shopping_card_brands), LinkUtil.getSectionBaseUrl());
		loadedUrl = baseUrl;

		if (adapter == null) {
			Log.debug("ShoppingCardFragment - loadData() - adapter is null. Src is: '"
					+ baseUrl
					+ "', view pager position: "
					+ getViewPagerPosition());
			// initAdapter fails when the fragment is not added; returning here leaves loadedState
			// at INITIAL, so a later loadDataIfNeeded tries again.
			if (!initAdapter()) {
				Log.debug("ShoppingCardFragment - loadData() - adapter could not be initialized. Src is: '"
						+ baseUrl
						+ "', view pager position: "
						+ getViewPagerPosition());
				return;
			}
		} else {
			// An existing adapter is emptied before the new rows arrive.
			adapter.clearItems(getViewPagerPosition(), true);
		}

		// Set before the task starts so isLoading is true while the request runs.
		loadedState = LoadedState.LOADING;
		uiComponentContext.showProgressBarNoCounter();

		new ShoppingCardAsyncTask(baseUrl) {
			@Override
			public void onSuccess(List<AbstractMap.SimpleEntry<SectionAdapter.RowHelper, List<GujSectionEntry>>> result) {
				// Each result entry pairs a RowHelper, whose layoutType picks the row kind, with
				// the entries shown in that row. Once the adapter has them, the view is tracked,
				// the state becomes LOADED and the listener gets this fragment's view pager
				// position.
				uiComponentContext.hideProgressBarNoCounter();
				adapter.setItems(result);
				trackFragment();
				loadedState = LoadedState.LOADED;
				if (onLoadingFinishedListener != null)
					onLoadingFinishedListener
							.onLoadingFinished(viewPagerPosition);
			}
		}.execute();
	}

	private boolean initAdapter() {
		// The adapter needs the activity, so nothing is built while the fragment is detached.
		if (!isAdded()) {
			Log.debug("SectionFragment - initAdapter(), fragment not added, return false from method.");
			return false;
		}

		Log.debug("SectionFragment - initAdapter() - init sectionAdapter.");
		// Sized from the list's current measured width and height and identified by this
		// fragment's identity hash; advertPageHelper is passed as the field stands, which is null
		// until getAdvertPageHelper has run.
		adapter = new ShoppingAdapter(getActivity(), this,
				list.getMeasuredWidth(), list.getMeasuredHeight(), menuItem,
				activityInterface.getDeepLinkHelper(),
				getViewPagerPosition(), advertPageHelper, false,
				System.identityHashCode(this));
		adapter.updateDimensionsOnOrientationChange();
		adapter.setOnSectionItemClickListener(new SectionAdapter.OnSectionItemClickListener() {
			@Override
			public void onSectionItemClick(final int section, final int column,
					final Bundle animationBundle,
					List<VerticalScrollItemInterface> item, int index) {
				// section is the adapter row; column indexes into that row's entry list.
				AbstractMap.SimpleEntry<SectionAdapter.RowHelper, List<GujSectionEntry>> selectedSection =
						(AbstractMap.SimpleEntry<SectionAdapter.RowHelper, List<GujSectionEntry>>) adapter
						.getItem(section);
				switch (selectedSection.getKey().layoutType) {
					case BSC_CARD:
						showShoppingCardFullscreen();
						break;
					case BSC_TEASER_TOP:
					case BSC_TEASER:
						activityInterface.trackNavigation(GA.NavigationEvent.CLICKED_ARTICLE);
						// For teaser rows the clicked column picks the brand, which opens as a
						// one-item article list in the detail tab with bookmark, search and share
						// hidden.
						ShoppingBrand shoppingBrand = (ShoppingBrand) selectedSection.getValue().get(column);

						Bundle args = new Bundle();
						/* removing bookmark, search and share icon */
						args.putBoolean("EXTRAS_HIDE_BOOKMARK", true);
						args.putBoolean("EXTRAS_HIDE_SEARCH", true);
						args.putBoolean("EXTRAS_HIDE_SHARE", true);

						ArticleOpener opener = new ArticleOpener.Builder()
								.setData(Collections.singletonList(shoppingBrand))
								.setCurrentItemPosition(0)
								.setNavFragment(TabsFragmentPagerAdapter.NavigationFragment.DETAIL)
								.setFromExternalIntent(false)
								.setOpenedFrom(MainActivityOpenInterface.ArticleSelectedFrom.DEFAULT)
								.setResetHistory(false)
								.setArguments(args)
								.build();

						activityInterface.showArticle(opener);
						break;
					case BSC_MAP:
						activityInterface.trackNavigation(GA.NavigationEvent.CLICKED_MAP_ON_INDEX);
						AppContext.ga().trackBSCAction(GA.BSCAction.MAP_FROM_INDEX);
						((BrigitteMainActivityInterface) activityInterface).showMapFragment();
						break;
				}
			}
		});

		// Attaching here covers the first load; onCreateView attaches an existing adapter after
		// the view is recreated.
		list.setAdapter(adapter);
		list.setLayoutManager(new LinearLayoutManager(getContext(),
				LinearLayoutManager.VERTICAL, false));

		return true;
	}

	@Override
	public void trackFragment() {
		// loadedUrl is the last URL set by loadData.
		AppContext.ga().trackSectionView(getScreenName(), "indexpage", loadedUrl, null, null, null, null, 0);
		AppContext.iol().viewAppeared(ShoppingUtil.IVW_CODE);
	}

	@Override
	public boolean canStartLoading() {
		return true;
	}

	@Override
	public void onFragmentStart(int fragmentId) {
		// Lets the adapter react when the purchase service failed to start earlier; initFailed
		// changes only in the purchase receiver.
		if (initFailed && adapter != null) {
			adapter.onStartWithPreviouslyFailedInAppServiceInit();
		}
	}

	@Override
	public void onFragmentStop(int fragmentId) {
	}

	@Override
	public void refresh(boolean removeNonUpdatedItems) {
	}

	@Override
	public void setMenuItem(GujMenuItem menuItem) {
		this.menuItem = menuItem;
	}

	@Override
	public void loadDataIfNeeded(String triggerScreenName, boolean ignoreInstanceState) {
		// Loads only when no load has started on this view and the adapter is missing or empty, so
		// repeated calls while LOADING or after LOADED do nothing.
		if (loadedState == LoadedState.INITIAL && (adapter == null || adapter.getItemCount() <= 0)) {
			loadData();
		}
	}

	@Override
	public void setOnLoadingFinishedListener(
			OnLoadingFinishedListener onLoadingFinishedListener) {
		this.onLoadingFinishedListener = onLoadingFinishedListener;

	}

	@Override
	public boolean isLoaded() {
		return loadedState == LoadedState.LOADED;
	}

	@Override
	public boolean isSection() {
		return true;
	}

	@Override
	public GujMenuItem getMenuItem() {
		return menuItem;
	}

	@Override
	public void setOpenedFromExternalIntent(boolean openedFromExternalIntent) {
	}

	@Override
	public void setOpenedFromMenu(boolean openedFromMenu) {
	}

	@Override
	public String getScreenName() {
		return ShoppingUtil.CATEGORY_NAME;
	}

	@Override
	public boolean isLoading() {
		return loadedState == LoadedState.LOADING;
	}

	@Override
	public AdvertPageHelper getAdvertPageHelper() {
		if (advertPageHelper == null) {
			// Created lazily and keyed by this fragment's toString and view pager position;
			// setViewPagerPosition keeps the index in sync afterwards.
			advertPageHelper = new AdvertPageHelper(toString(),
					getViewPagerPosition());
		}
		return advertPageHelper;
	}

	public void showShoppingCardFullscreen() {
		AppContext.ga().trackBSCAction(GA.BSCAction.CARD_IN_FS);
		// Counts the toolbar as shown when it is fully shown or on its way to being shown.
		toolBarShownBeforeFS = activityInterface.getToolbarVisibilityStatus() == ActionBarIconOverlayActivity.ToolbarVisibilityStatus.COMPLETELY_SHOWN
				|| activityInterface
						.getToolbarVisibilityStatus() == ActionBarIconOverlayActivity.ToolbarVisibilityStatus.IN_BETWEEN_TO_BE_SHOWN;
		activityInterface.hideToolbar(true);
		// List scrolling is off while the overlay covers it; leaveFullScreen turns it back on.
		list.setScrollEnabled(false);
		// The overlay is inflated on first use and reused until onDestroyView drops it.
		if (cardFullscreenView == null)
			initializeFullScreen();
		cardFullscreenView.setVisibility(View.VISIBLE);
	}

	private void initializeFullScreen() {
		// Inflated without attaching and then added to the subroot explicitly.
		cardFullscreenView = (ViewGroup) inflater.inflate(
				R.layout.shopping_card_fullscreen, subrootAboveContent, false);
		subrootAboveContent.addView(cardFullscreenView);
		cardFullscreenView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Consume clicks so they don't reach the views below the fullscreen card
			}
		});
		View cardCloseView = cardFullscreenView
				.findViewById(R.id.card_close);
		cardCloseView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				leaveFullScreen();
			}
		});
	}

	private void leaveFullScreen() {
		// Hides rather than removes the overlay so showShoppingCardFullscreen can show it again;
		// the toolbar is reshown only if it was visible before.
		cardFullscreenView.setVisibility(View.GONE);
		list.setScrollEnabled(true);
		if (toolBarShownBeforeFS)
			activityInterface.showToolbar(false);
	}

	@Override
	public boolean onGoBack() {
		// isShown is true only when the overlay and all its ancestors are visible; back is
		// consumed then and otherwise left to the caller.
		if (cardFullscreenView != null && cardFullscreenView.isShown()) {
			leaveFullScreen();
			return true;
		}
		return false;
	}

	@Override
	public void setViewPagerPosition(int position) {
		this.viewPagerPosition = position;
		// The helper may not exist yet; getAdvertPageHelper then creates it with the current
		// position.
		if (advertPageHelper != null) {
			this.advertPageHelper.index = position;
		}
	}

	@Override
	public int getViewPagerPosition() {
		return viewPagerPosition;
	}

	@Override
	public void onOrientationChanged(boolean isLandscape) {}

	public void registerPurchaseReceiver() {
		// Forwards a successful purchase to the adapter, if one exists, and records whether the
		// purchase service started.
		purchaseBroadcastReceiver = new PurchaseBroadcastReceiver() {
			@Override
			public void onPurchaseSuccessful() {
				super.onPurchaseSuccessful();
				if (adapter != null) {
					adapter.onPurchaseResult(true, null);
				}
			}
			@Override
			public void onInitPurchaseServiceSuccess(String message) {
				super.onInitPurchaseServiceSuccess(message);
				initFailed = false;
			}
			@Override
			public void onInitPurchaseServiceFailed(String message) {
				super.onInitPurchaseServiceFailed(message);
				initFailed = true;
			}
		};
		// The same receiver is registered under five filters and is only delivered broadcasts from
		// this app. The single unregisterReceiver in onDestroyView removes all five. The success
		// action is also sent by ShoppingCardCodeVerifyDialogFragment and ShoppingUtil.
		ContextCompat.registerReceiver(getActivity(), purchaseBroadcastReceiver, new IntentFilter("de.brigitte.mobile.android.inAppPurchase.BROADCAST_CANNOT_HANDLE_ACTIVITY_RESULT"), ContextCompat.RECEIVER_NOT_EXPORTED);
		ContextCompat.registerReceiver(getActivity(), purchaseBroadcastReceiver, new IntentFilter("de.brigitte.mobile.android.inAppPurchase.BROADCAST_INIT_PURCHASE_SERVICE_FAILED"), ContextCompat.RECEIVER_NOT_EXPORTED);
		ContextCompat.registerReceiver(getActivity(), purchaseBroadcastReceiver, new IntentFilter("de.brigitte.mobile.android.inAppPurchase.BROADCAST_INIT_PURCHASE_SERVICE_SUCCESS"), ContextCompat.RECEIVER_NOT_EXPORTED);
		ContextCompat.registerReceiver(getActivity(), purchaseBroadcastReceiver, new IntentFilter("de.brigitte.mobile.android.inAppPurchase.BROADCAST_PURCHASE_FAILED"), ContextCompat.RECEIVER_NOT_EXPORTED);
		ContextCompat.registerReceiver(getActivity(), purchaseBroadcastReceiver, new IntentFilter("de.brigitte.mobile.android.inAppPurchase.BROADCAST_PURCHASE_SUCCESSFUL"), ContextCompat.RECEIVER_NOT_EXPORTED);
	}
}
