/*
 * Shows a list of section entries as vertically scrolling article detail pages inside a view
 * pager, handing paging and layout to a VerticalScrollFragmentHelper and content view building to
 * the view helper. Data arrives through setData; the scroll helper then calls onDataLoadStart,
 * onNewCurrentItemDataLoadNeeded or onNextItemDataLoadNeeded, and each of these starts an
 * ItemDetailAsyncTask. The task's results come back through a weakly referenced inner task into
 * onArticleDownloaded or the failure handlers. A two-slot loadedState array tracks the current
 * item in slot 0 and the next item in slot 1, and it decides whether a non-click refresh reloads
 * anything. An orientation change clears all items and rebuilds them after fixed delays; it is
 * deferred while the fragment is paused or while another change is still running.
 */
package de.qualatra.android.generic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.qualatra.android.generic.advert.AdvertPageHelper;
import de.qualatra.android.generic.advert.AdvertUtil;
import de.qualatra.android.generic.bookmarks.BookmarkDetailFragmentHelper;
import de.qualatra.android.generic.bookmarks.BookmarkDetailFragmentInterface;
import de.qualatra.android.generic.bookmarks.OnFragmentConnectionProblemListener;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.context.GlideApp;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.context.UiComponentContext;
import de.qualatra.android.generic.firebase.FirebaseInAppMessaging;
import de.qualatra.android.generic.interfaces.DataInterface;
import de.qualatra.android.generic.interfaces.DetailHeaderInterface;
import de.qualatra.android.generic.interfaces.GlideFragment;
import de.qualatra.android.generic.interfaces.MainActivityFragmentInterface;
import de.qualatra.android.generic.interfaces.MainActivityInterface;
import de.qualatra.android.generic.interfaces.TrackableFragmentInterface;
import de.qualatra.android.generic.interfaces.VerticalScrollItemInterface;
import de.qualatra.android.generic.model.GujMenuItem;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.model.itemDetail.DetailInterface;
import de.qualatra.android.generic.tasks.ItemDetailAsyncTask;
import de.qualatra.android.generic.tasks.ItemDetailAsyncTaskHelper;
import de.qualatra.android.generic.tracking.GA;
import de.qualatra.android.generic.ui.view.OnDemandLoadingLinearLayout;
import de.qualatra.android.generic.ui.view.verticalPageScroller.VerticalPageScroller;
import de.qualatra.android.generic.util.AppCenterTrackingHelper;
import de.qualatra.android.generic.util.IntentUtil;
import de.qualatra.android.generic.util.ShareBarHelper;
import de.qualatra.android.generic.web.ScrollEagerWebView;
import de.velbefen.android.generic.cache.ImageCache;
import de.velbefen.android.generic.interfaces.ViewPagerFragmentLifecycleInterface;
import de.velbefen.android.generic.tasks.AbstractAsyncTask;
import de.velbefen.android.generic.ui.view.video.VideoConfig;
import de.velbefen.android.generic.ui.view.video.receivers.FragmentReceiver;
import de.velbefen.android.generic.util.Log;
import de.velbefen.android.generic.util.Memory;
import de.velbefen.android.generic.util.ToastQueueHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Generic detail page fragment. Raw types are suppressed because the static download task holds a
 * raw DetailFragment reference and calls back into it.
 */
@SuppressWarnings("rawtypes")
public abstract class DetailFragment<SECTION extends GujSectionEntry & VerticalScrollItemInterface,
		VIEW_HELPER extends DetailFragmentViewHelperAbstract, DETAIL extends DetailInterface, DETAIL_HEADER extends DetailHeaderInterface>
		extends Fragment implements
		VerticalScrollFragmentHelper.VerticalScrollFragmentHelperInterface<SECTION, DETAIL, DETAIL_HEADER>, GlideFragment,
		TrackableFragmentInterface, ViewPagerFragmentLifecycleInterface, DataInterface, MainActivityFragmentInterface, BookmarkDetailFragmentInterface<SECTION> {

	/**
	 * Argument key. The whole fragment argument bundle is forwarded to the initial download task
	 * in initialDataLoad.
	 */
	public static final String ARGS_DO_NOT_HANDLE_CONNECTION_LOST = "ARGS_DO_NOT_HANDLE_CONNECTION_LOST";
	public static final String ARGS_CAN_USE_CACHED_FEED = "ARGS_CAN_USE_CACHED_FEED";
	private static final String LOG_INSTANCE_LIFECYCLE = "detail_fragment_lifecycle";
    /**
     * Base delay for rebuilding after a rotation: 2000 ms when the manufacturer string matches the
     * fixed value, otherwise 1300 ms.
     */
    private static final int ON_ORIENTATION_CHANGE_DELAY_INITIAL = Build.MANUFACTURER.toLowerCase().contains("samsung") ? 2000 : 1300;
    /**
     * The finish step always runs 1000 ms after the rebuild, so it runs at 3000 ms or 2300 ms.
     */
    private static final int ON_ORIENTATION_CHANGE_DELAY_FINISH = ON_ORIENTATION_CHANGE_DELAY_INITIAL + 1000;
	protected MainActivityInterface activityInterface;
	protected VIEW_HELPER viewHelper;
	protected UiComponentContext uiComponentContext;
	protected ItemDetailAsyncTaskHelper itemDetailAsyncTaskHelper;
	/**
	 * Starts DISABLED; onAllItemsLoaded sets it from whether the current item has a sharing URL.
	 */
	protected ArrowState shareIconState = ArrowState.DISABLED;
	protected SectionFragmentOnItemLongClickHelper onItemLongClickHelper;
	/**
	 * Kept so the list can be pushed to fragHelper once a view exists; dataSet records that push
	 * and is reset in onDestroyView.
	 */
	private List<SECTION> data;
	boolean dataSet;
	/**
	 * Index of the item currently shown. It is updated in onNewCurrentItemBeingShown only after
	 * the old value has been used.
	 */
	private int currentItemIndex;
	private boolean fragmentStarted;
	private boolean isAttached;
	private boolean paused;
	/**
	 * Used with a 1000 ms window in pausedOrOnResumeCalledRecently to lengthen the layout change
	 * delay right after a resume.
	 */
	private long onResumeCalledInMillis;
	private int positionInViewPager;
	/**
	 * True while the fragment's view exists.
	 *
	 * @see {@link #hasValidViewAndData()}
	 */
	private boolean isCreated;
	/**
	 * Prevents onCreateView from starting a second initial load for a pending index once a load
	 * has already begun.
	 */
	private boolean initialLoadCalled;
	protected boolean openedFromExternalIntent;
	protected boolean refreshOnLayoutChanged;
	protected boolean isLandscape;
	private int displayWidth, displayHeight;
	protected boolean showArticleFromDbCache;
	/**
	 * JSON and images of a stored article, used only while showArticleFromDbCache is true.
	 */
	protected byte[] dbCachedArticleJson;
	protected Map<String, Bitmap> dbCachedArticleImages;
	/**
	 * Zero means unset; getYPositionOnScreen then falls back to the notification bar height.
	 */
	protected int yPositionOnScreen;
	protected int rootWidth;

	private GujMenuItem gujMenuItem;
	protected LayoutInflater inflater;
	private DetailVideoReceiver videoBroadcastReceiver;

	/**
	 * True from the start of performLayoutChange until its finish runnable runs; while true,
	 * further orientation changes are queued.
	 */
	protected boolean layoutChangeOngoing;
	/**
	 * Holds at most one queued orientation change; a newer request replaces an older one.
	 */
	protected Runnable runOnLayoutChangeFinished;
	/**
	 * Runs once at the next onResume and is then cleared; used to defer orientation changes that
	 * arrive while paused.
	 */
	protected Runnable runOnResume;

	private GlideRequests glideRequests;
	/**
	 * Web views registered per item index through addLoadedWebView, so they can be reloaded on
	 * fragment start and unloaded on fragment stop.
	 */
	private SparseArray<List<ScrollEagerWebView>> loadedWebViewsInMainArticle;
	/**
	 * Set by onPreDestroy; after that, scroll distances are no longer forwarded to the activity.
	 */
	private boolean aboutToBeDestroyed;
	private OnFragmentConnectionProblemListener onFragmentConnectionProblemListener;
	/**
	 * -1 means no load is pending. Otherwise it holds an index whose initial load was requested
	 * before the view existed.
	 */
	private int pendingItemIndexForLoad = -1;

	/**
	 * Load progress of one slot: INITIALIZED while a download runs, SUCCESS or FAILED when it
	 * ends, NO_CONNECTION on a connection problem, and UNKNOWN when nothing has been requested.
	 */
	private enum LoadedState {
		INITIALIZED,

		SUCCESS,
		FAILED,
		NO_CONNECTION,

		UNKNOWN;

		/**
		 * NO_CONNECTION sticks: old NO_CONNECTION plus new SUCCESS gives NO_CONNECTION, while old
		 * INITIALIZED plus new FAILED gives FAILED. Only a fresh INITIALIZED assignment or the
		 * slot shift in onNewCurrentItemBeingShown clears it.
		 */
		public static LoadedState getState(LoadedState oldValue, LoadedState newValue) {
			if (oldValue == NO_CONNECTION)
				return NO_CONNECTION;
			return newValue;
		}
	}

	/**
	 * Slot 0 is the current item and slot 1 is the next item. The array exists only between
	 * onCreateView and onDestroyView.
	 */
	private LoadedState[] loadedState;

	/**
	 * Registers the lifecycle log channel so each instance's lifecycle steps can be traced by
	 * object identity.
	 */
	public DetailFragment() {
		Log.registerInstance(LOG_INSTANCE_LIFECYCLE);
		Log.debug(LOG_INSTANCE_LIFECYCLE, "construct " + Memory.identifyObject(this));
	}

	/**
	 * The host must implement MainActivityInterface, otherwise attaching throws. Display size and
	 * orientation are captured here and later compared in onOrientationChanged; the bookmark
	 * helper exists only when the reading list resource flag is set.
	 */
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		Log.debug(LOG_INSTANCE_LIFECYCLE, "attach " + Memory.identifyObject(this));
		if (!(activity instanceof MainActivityInterface))
			throw new IllegalArgumentException(
					"Activity using DetailFragment has to implement FragmentNavigationInterface.");
		activityInterface = (MainActivityInterface) activity;
		glideRequests = GlideApp.with(this);
		isAttached = true;
		isLandscape = AppContext.isLandscape();
		displayWidth = AppContext.getDisplayWidth();
		displayHeight = AppContext.getDisplayHeight();

		if (getResources().getBoolean(R.bool.reading_list_enabled)) {
			bookmarkHelper = AppContext.factory().getBookmarksDetailFragmentHelper(getActivity());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Enables the share and bookmark entries of the options menu.
		setHasOptionsMenu(true);
		Log.debug(LOG_INSTANCE_LIFECYCLE, "create " + Memory.identifyObject(this));
	}

	/**
	 * Builds the view-scoped state in a fixed order: the task helper, both load slots set to
	 * UNKNOWN, the web view registry, and a new scroll helper that gets a stored menu item before
	 * initialize. A load postponed by initialDataLoad is then started, and isCreated is set last,
	 * so async results that arrive earlier are ignored.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.debug(LOG_INSTANCE_LIFECYCLE, "createView " + Memory.identifyObject(this));

		itemDetailAsyncTaskHelper = AppContext.factory().getItemDetailAsyncTaskHelper();

		loadedState = new LoadedState[2];
		loadedState[0] = loadedState[1] = LoadedState.UNKNOWN;

		loadedWebViewsInMainArticle = new SparseArray<>();

		fragHelper = new VerticalScrollFragmentHelper<>(this);
		if (gujMenuItem != null) {
			fragHelper.setMenuItem(gujMenuItem);
		}
		fragHelper.initialize(inflater, container);
		final View rootView = fragHelper.getRootView();
		this.inflater = inflater;

		// The measured width is only known after the first layout pass, so it is read in a posted
		// runnable.
		rootView.post(() -> {
			rootWidth = rootView.getMeasuredWidth();
			getTop();
		});

		initializeShareBar(rootView);
		uiComponentContext = new UiComponentContext(getActivity());
		// Tapping the connection lost view calls refresh(true), which reloads even when every slot
		// counts as loaded.
		uiComponentContext.setConnectionLostView(rootView.findViewById(R.id.connection_lost_view), (v) -> refresh(true));
		uiComponentContext.setProgressBar(rootView.findViewById(R.id.progress_bar));

		// initialDataLoad stored this index because uiComponentContext was still null; now that it
		// exists, the load can run, unless a load has already been started.
		if (pendingItemIndexForLoad > -1) {
			if (!initialLoadCalled) {
				initialDataLoad(pendingItemIndexForLoad);
			}
			pendingItemIndexForLoad = -1;
		}

		// The long click helper is created only when the resource flag enables it; otherwise
		// getOnItemLongClickHelper returns null.
		if (getResources().getBoolean(R.bool.related_articles_have_on_item_long_click_listener)) {
			onItemLongClickHelper = AppContext.factory().getFragmentOnItemLongClickHelper(uiComponentContext, this);
			onItemLongClickHelper.init();
		}
		isCreated = true;
		return rootView;
	}

	/**
	 * Pushes stored data to the scroll helper at most once per view, and only when data has been
	 * set.
	 */
	protected void setDataIfNeeded() {
		if (data != null) {
			if (!dataSet) {
				fragHelper.setData(data, currentItemIndex, gujMenuItem);
				dataSet = true;
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (viewHelper != null) {
			viewHelper.onFragmentActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Records the resume time before anything else, so pausedOrOnResumeCalledRecently measures
	 * from this point. A queued orientation change then runs once.
	 */
	@Override
	public void onResume() {
		onResumeCalledInMillis = System.currentTimeMillis();
		paused = false;
		super.onResume();
        uiComponentContext.onFragmentResume();
        if (viewHelper != null) {
			viewHelper.onFragmentResumed();
		}
		if (shareBarHelper != null) {
			shareBarHelper.onFragmentResume();
		}
		if (runOnResume != null) {
			runOnResume.run();
			runOnResume = null;
		}

	}

	@Override
	public void onPause() {
		// While paused, onOrientationChanged defers its work to onResume, and performLayoutChange
		// adds an extra delay.
		this.paused = true;
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDetach() {
		Log.debug(LOG_INSTANCE_LIFECYCLE, "detach memory " + Memory.identifyObject(this));
		isAttached = false;
		super.onDetach();
	}

	/**
	 * isCreated is cleared first, so delayed layout runnables and late download results see an
	 * invalid view and do nothing. View-scoped helpers are released, dataSet is reset so the next
	 * view gets the data pushed again, and loadedState becomes null.
	 */
	@Override
	public void onDestroyView() {
		isCreated = false;
		Log.debug(LOG_INSTANCE_LIFECYCLE, "destroyView " + Memory.identifyObject(this));
		AdvertUtil.deregisterBannersFromPage(getAdvertPageHelper(), true, false);
		fragHelper = null;
		uiComponentContext.unbind();
		uiComponentContext = null;
		itemDetailAsyncTaskHelper = null;
		shareBarHelper = null;
		loadedWebViewsInMainArticle = null;
		runOnLayoutChangeFinished = null;
		layoutChangeOngoing = false;
		onItemLongClickHelper = null;
		inflater = null;
		viewHelper.onFragmentViewDestroyed();
		viewHelper = null;
		dataSet = false;
		loadedState = null;
		super.onDestroyView();
		// Hands the fragment to the app's reference watcher once its view is gone.
		AppContext.refWatcher().watch(this);
	}

	@Override
	public void onDestroy() {
		Log.debug(LOG_INSTANCE_LIFECYCLE, "destroy " + Memory.identifyObject(this));
		// Glide requests belong to the attach-to-destroy span; getGlide returns null afterwards.
		glideRequests = null;
		super.onDestroy();
	}

	@Override
	public GlideRequests getGlide() {
		return glideRequests;
	}

	/**
	 * Reports only whether the view currently exists; the data itself is not checked.
	 */
	public final boolean hasValidViewAndData() {
		return isCreated;
	}

	/**
	 * Called by the pager when this page becomes the active one. It makes this page current for
	 * adverts, registers a fresh video receiver and reloads the web views recorded for the current
	 * item.
	 */
	@Override
	public void onFragmentStart(int index) {
		fragmentStarted = true;
		Log.debug(LOG_INSTANCE_LIFECYCLE, "proprietary start " + Memory.identifyObject(this));
		AdvertUtil.setCurrentPage(getAdvertPageHelper());
		videoBroadcastReceiver = new DetailVideoReceiver();
		videoBroadcastReceiver.registerReceiver(getActivity());

		fragHelper.onStart();

		if (loadedWebViewsInMainArticle.indexOfKey(currentItemIndex) >= 0) {
			for (WebView webView : loadedWebViewsInMainArticle.get(currentItemIndex)) {
				webView.reload();
			}
		}
	}

	/**
	 * Counterpart of onFragmentStart. Video is stopped unless it is marked to resume after an
	 * interstitial; the receiver is dropped and the current item's web views are unloaded.
	 */
	@Override
	public void onFragmentStop(int index) {
		fragmentStarted = false;
		Log.debug(LOG_INSTANCE_LIFECYCLE, "proprietary stop " + Memory.identifyObject(this));

		if (!AdvertUtil.startVideoAfterInterstitialEnds.get()) {
			Log.debug("videoCycle - DetailFragment - !AdvertUtil.startVideoAfterInterstitialEnds - request stop video.");
			stopVideoPlayback();
		}

		if (videoBroadcastReceiver != null) {
			try {
				// the receiver may not be registered with the activity at this point
				getActivity().unregisterReceiver(videoBroadcastReceiver);
			} catch (IllegalArgumentException e) {
				Log.error("Try-caught exception - DetailFragment onFragmentStop: Receiver not registered with Activity.", e);
			}
			videoBroadcastReceiver = null;
		}

		if (loadedWebViewsInMainArticle.indexOfKey(currentItemIndex) >= 0) {
			for (final ScrollEagerWebView webView : loadedWebViewsInMainArticle.get(currentItemIndex)) {
				webView.unload();
			}
		}
		Log.debug("DetailFragment - ImageSlider - onFragmentStop(), index: " + currentItemIndex);
		viewHelper.onFragmentStop(currentItemIndex);

	}

	/**
	 * Keeps an already created advert helper in sync; a helper created later takes the position in
	 * getAdvertPageHelper.
	 */
	@Override
	public void setViewPagerPosition(int positionInViewPager) {
		this.positionInViewPager = positionInViewPager;
		if (advertPageHelper != null) {
			advertPageHelper.index = positionInViewPager;
		}
	}

	@Override
	public int getViewPagerPosition() {
		return this.positionInViewPager;
	}

	protected AdvertPageHelper advertPageHelper;

	/**
	 * Created lazily, keyed by this fragment's toString and its pager position at creation time.
	 */
	@Override
	public AdvertPageHelper getAdvertPageHelper() {
		if (advertPageHelper == null) {
			advertPageHelper = new AdvertPageHelper(toString(), getViewPagerPosition());
		}
		return advertPageHelper;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.detail_fragment_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		if (menu == null)
			return;
		if (bookmarkHelper != null) {
			bookmarkHelper.onPrepareOptionsMenu(menu);
		}
		super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Share is consumed only when a current item exists; otherwise the bookmark helper and then
	 * the superclass may handle the item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.share) {
			VerticalScrollItemInterface currentItem = fragHelper.getCurrentItem();
			if (currentItem != null) {
				IntentUtil.share(uiComponentContext, currentItem.getSharingUrl(), currentItem.getTeaser(),
						currentItem.getHeadline(), GA.ShareSource.ACTION_BAR, null);

				return true;
			}
		}

		if ((bookmarkHelper != null && bookmarkHelper.onOptionsItemSelected(item, fragHelper.getCurrentItem()))
				|| super.onOptionsItemSelected(item)) {
			return true;
		}
		return false;
	}

	/**
	 * Slot 1: the next item, loaded ahead so it is ready when the user scrolls.
	 */
	@Override
	public void onNextItemDataLoadNeeded(int itemIndex) {
		onItemDataLoadNeeded(itemIndex, 1);
	}

	/**
	 * Slot 0: the item that is becoming current.
	 */
	@Override
	public void onNewCurrentItemDataLoadNeeded(int itemIndex) {
		onItemDataLoadNeeded(itemIndex, 0);
	}

	private void logLoadedState(final String text) {
		Log.debug("LOADED STATE: " + text + ": " + loadedState[0] + ", " + loadedState[1]);
	}

	/**
	 * Runs only while the pager has started this page. An anchor after '#' in the link URL scrolls
	 * to the tagged view: "page#intro" yields tag "intro", while a trailing '#' is ignored because
	 * the anchor must come before the last character. On-demand child views are triggered here
	 * only when no anchor scroll is performed.
	 */
	@Override
	public void onCurrentItemNewlyShown(DETAIL currentDetail) {

		if (!this.isFragmentStarted())
			return;
		Log.debug("DetailFragment - ImageSlider - onCurrentItemNewlyShown(), index: " + currentItemIndex);
		viewHelper.onFragmentStart(currentItemIndex);

		VerticalPageScroller.ScrollToView scrollToView = VerticalPageScroller.ScrollToView.getNoScroll();

		String linkUrl = currentDetail.getLinkUrl();
		if (!TextUtils.isEmpty(linkUrl)) {
			int anchorIndexInLinkUrl = linkUrl.indexOf("#");
			if (anchorIndexInLinkUrl > -1 && anchorIndexInLinkUrl < linkUrl.length() - 1) {
				scrollToView = scrollToTag(linkUrl.substring(anchorIndexInLinkUrl + 1));
			}
		}

		if (!scrollToView.doScroll) {
			triggerOnDemandViewLoading();
		}


	}

	private void triggerOnDemandViewLoading() {
		OnDemandLoadingLinearLayout currentLayout = fragHelper.getCurrentOnDemandLoadingLinearLayout();
		if (currentLayout != null) {
			currentLayout.checkChildViewsShouldLoad();
		}
	}

	/**
	 * The slots shift: the next item's state becomes the current one and the next slot resets, so
	 * [SUCCESS, FAILED] becomes [FAILED, UNKNOWN]. The web views of the previous index are
	 * dropped, and the view helper gets the new and the old index before currentItemIndex is
	 * overwritten.
	 */
	@Override
	public void onNewCurrentItemBeingShown(int itemIndex) {
		logLoadedState("onNewCurrentItemBeingShown() 1, itemIndex: " + itemIndex);
		loadedState[0] = loadedState[1];
		loadedState[1] = LoadedState.UNKNOWN;
		logLoadedState("onNewCurrentItemBeingShown() 2, itemIndex: " + itemIndex);
		loadedWebViewsInMainArticle.remove(currentItemIndex);

		if (bookmarkHelper != null) {
			final VerticalScrollItemInterface item = fragHelper.getItem(itemIndex);
			bookmarkHelper.onNewCurrentItemBeingShown(new BookmarkDetailFragmentHelper.Item(
					AppContext.link().getTeaserSrc(item), item.getArticleType()));
		}

		viewHelper.onNewCurrentItemBeingShown(itemIndex, this.currentItemIndex);
		this.currentItemIndex = itemIndex;
        AppContext.checkShowRateAppDialog(getActivity());
        FirebaseInAppMessaging.getInstance().onArticleOpened();
	}

	/**
	 * No-op after the view is destroyed; creates the list for an index on first use.
	 */
	protected void addLoadedWebView(ScrollEagerWebView scrollEagerWebView, int itemIndex) {
		if (loadedWebViewsInMainArticle == null)
			return;
		if (loadedWebViewsInMainArticle.indexOfKey(itemIndex) < 0) {
			loadedWebViewsInMainArticle.put(itemIndex, new ArrayList<ScrollEagerWebView>());
		}
		loadedWebViewsInMainArticle.get(itemIndex).add(scrollEagerWebView);
	}

	/**
	 * Static and weakly referenced, so a pending download does not keep the fragment alive. Each
	 * result is forwarded with its item index, its load slot and whether it is the initial item.
	 */
	private static class DetailFragmentItemDetailAsyncTask extends ItemDetailAsyncTask {
		private final WeakReference<DetailFragment> reference;
		private final int itemIndex;
		private final int position;
		private final boolean initialItem;

		DetailFragmentItemDetailAsyncTask(ItemDetailAsyncTask.DownloadableItemDetail downloadable,
										  ItemDetailAsyncTaskHelper itemDetailAsyncTaskHelper, DetailFragment detailFragment, int itemIndex, int position, boolean initialItem) {
			super(downloadable, itemDetailAsyncTaskHelper);
			this.reference = new WeakReference<>(detailFragment);
			this.itemIndex = itemIndex;
			this.position = position;
			this.initialItem = initialItem;
		}

		@Override
		public void onSuccessOverride(DetailInterface result) {
			DetailFragment detailFragment = reference.get();
			if (detailFragment != null) {
				detailFragment.onArticleDownloaded(result, itemIndex, position, initialItem);
			}
		}

		@Override
		protected void extendedOnFailed(AbstractAsyncTask.FailHolder failHolder) {
			DetailFragment detailFragment = reference.get();
			if (detailFragment != null) {
				detailFragment.onArticleDownloadFailed(itemIndex, position, initialItem, failHolder);
			}
			// The fragment is notified before the base failure handling runs.
			super.extendedOnFailed(failHolder);
		}

		@Override protected void handleConnectionProblems() {
			DetailFragment detailFragment = reference.get();
			if (detailFragment != null) {
				detailFragment.onArticleDownloadConnError(position, initialItem);
			}
			super.handleConnectionProblems();
		}

	}


	/**
	 * Marks the slot as loading and downloads the item; the item at itemIndex must implement
	 * DownloadableItemDetail or the cast throws. initialItem is false here, so a failure never
	 * closes the page.
	 */
	protected void onItemDataLoadNeeded(int itemIndex, int position) {

		logLoadedState("onItemDataLoadNeeded() 1, position: " + position);
		loadedState[position] = LoadedState.INITIALIZED;

		ItemDetailAsyncTask.DownloadableItemDetail detail = (ItemDetailAsyncTask.DownloadableItemDetail) fragHelper.getItem(itemIndex);
		ItemDetailAsyncTask itemDetailAsyncTask = new DetailFragmentItemDetailAsyncTask(detail, itemDetailAsyncTaskHelper, this, itemIndex, position, false);
		itemDetailAsyncTask.execute();

	}

	/**
	 * Ignored once the view is gone. Slot 0 results go to the current item path and slot 1 results
	 * to the edge item path, and the bookmark hook then receives the detail together with its
	 * teaser source.
	 */
	private void onArticleDownloaded(DETAIL result, int itemIndex, int position, boolean initialItem) {
		if (!hasValidViewAndData())
			return;

		loadedState[position] = LoadedState.getState(loadedState[position],
				LoadedState.SUCCESS);
		logLoadedState("onItemDataLoadNeeded() 3 - success, position: " + position);

		if (position == 0) {
			fragHelper.onCurrentItemLoaded(result, itemIndex, initialItem, initialItem, false);
		} else if (position == 1) {
			fragHelper.onEdgeItemLoaded(result, itemIndex);
		}
		onArticleDownloaded(result, AppContext.link().getTeaserSrc(fragHelper.getItem(itemIndex)));
	}

	/**
	 * Only a failed initial item is reported and ends the page through onError; failures of other
	 * items only update the slot.
	 */
	private void onArticleDownloadFailed(int itemIndex, int position, boolean initialItem, AbstractAsyncTask.FailHolder failHolder) {
		if (!hasValidViewAndData())
			return;

		loadedState[position] = LoadedState.getState(loadedState[position],
				LoadedState.FAILED);
		logLoadedState("onItemDataLoadNeeded() 3 - fails, position: " + position);
		if (initialItem) {

			reportDownloadFailedOnInitialItem(itemIndex, failHolder);

			onError();
		}
	}

	/**
	 * The descriptor is the link URL, or the content id when the link is empty. Code 500 without a
	 * connection failure is logged as a parse error with its throwable, 404 as not found, and a
	 * null holder as a parse failure; connection failures and code 200 are not reported here.
	 */
	private void reportDownloadFailedOnInitialItem(int itemIndex, AbstractAsyncTask.FailHolder failHolder) {
		GujSectionEntry detailAsEntry = (GujSectionEntry) fragHelper.getItem(itemIndex);

		String hockeyDescriptor = "";
		String type = "";
		if (detailAsEntry != null) {
			hockeyDescriptor = TextUtils.isEmpty(detailAsEntry.linkUrl) ? detailAsEntry.contentId : detailAsEntry.linkUrl;
			type = detailAsEntry.articleType != null ? detailAsEntry.articleType.getValues()[0] : "";
		}

		if (failHolder != null && !failHolder.isFailedConnection && failHolder.responseCode != 200 && failHolder
				.responseCode != 404) {
			Log.error(String.format("DetailFragment - article detail %s cannot be parsed.", hockeyDescriptor), failHolder.throwable);
			Log.error(String.format("DetailFragment - connection error code %d.", failHolder.responseCode));

			AppCenterTrackingHelper.sendExceptionToHockey(String.format("DetailFragment - %s detail %s cannot be parsed", type.toUpperCase(), hockeyDescriptor), failHolder.throwable);
		} else if (failHolder != null && failHolder.responseCode == 404) {
			Log.error(String.format("DetailFragment - article detail %s cannot be found (404 response).", hockeyDescriptor));

			AppCenterTrackingHelper.sendExceptionToHockey(String.format("DetailFragment - article detail %s cannot be found (404 response).", hockeyDescriptor));

		} else if(failHolder == null){
			Log.error(String.format("DetailFragment - article detail %s cannot be parsed(parsing fails).", hockeyDescriptor));

			AppCenterTrackingHelper.sendExceptionToHockey(String.format("DetailFragment - article detail %s cannot be parsed", hockeyDescriptor));
		}
	}

	/**
	 * Sets NO_CONNECTION directly, and getState then keeps it against later results; only an
	 * initial item notifies the connection problem listener.
	 */
	private void onArticleDownloadConnError(int position, boolean initialItem) {
		if (!hasValidViewAndData())
			return;

		loadedState[position] = LoadedState.NO_CONNECTION;
		logLoadedState("onItemDataLoadNeeded() 2, position: " + position);
		if (initialItem && onFragmentConnectionProblemListener != null) {
			onFragmentConnectionProblemListener.onConnectionProblem(this);
		}
	}


	/**
	 * Adds the downloaded article to the bookmark helper unless the view helper handles it.
	 * Can be overridden.
	 */
	protected void onArticleDownloaded(DETAIL detail, String teaserSrc) {
		// The view helper may take over adding the article; the default add runs only when it
		// returns false.
		if (bookmarkHelper != null && !viewHelper.onFragmentAddArticleToBookmarkHelper(bookmarkHelper)) {
			bookmarkHelper.add(teaserSrc, detail);
		}
	}

	/*
	 * initialize loading of the data
	 */
	private void initialDataLoad(int itemIndex) {
		if (uiComponentContext == null) {
			Log.debug("DetailFragment: initialDataLoad called before view is created, " +
					"postponing download with pending ItemIndex set. ");
			pendingItemIndexForLoad = itemIndex;
			return;
		}
		GujSectionEntry section = (GujSectionEntry) fragHelper.getCurrentItem();
		if (section.canCreateDetailFromTeaser()) {
			loadedState[0] = LoadedState.INITIALIZED;
			initialLoadCalled = true;
			//noinspection unchecked
			onArticleDownloaded((DETAIL) section.createDetailFromTeaser(), itemIndex, 0, true);
		} else {
			logLoadedState("initialDataLoad() 1, itemIndex: " + itemIndex);
			loadedState[0] = LoadedState.INITIALIZED;
			initialLoadCalled = true;
			new DetailFragmentItemDetailAsyncTask(section, itemDetailAsyncTaskHelper, this, itemIndex, 0, true)
					.setArguments(getArguments())
					.setJsonFromDb(showArticleFromDbCache ? dbCachedArticleJson : null).setShowProgressBar()
					.setContextListener(uiComponentContext).execute();
		}
	}

	/**
	 * The share icon is enabled only when the current item has a non-empty sharing URL; the
	 * options menu is invalidated to show the new state.
	 */
	@Override
	public void onAllItemsLoaded() {
		if (activityInterface != null) {
			activityInterface.onLoadingFinished();
		}
		shareIconState = TextUtils.isEmpty(fragHelper.getCurrentItem().getSharingUrl()) ?
				ArrowState.DISABLED : ArrowState.ENABLED ;
		if (getActivity() != null) {
			getActivity().supportInvalidateOptionsMenu();
		}
	}

	/**
	 * Does nothing while detached or while showing a stored article. Otherwise it shows a generic
	 * error toast and steps the activity back one screen.
	 */
	public final void onError() {
		if (isAttached() && !isShowArticleFromDbCache()) {
			ToastQueueHandler.showToast(ToastQueueHandler.ToastType.GENERIC, getActivity(), getString(R.string.err_article_generic), Toast.LENGTH_LONG);
			activityInterface.returnOneStepBack(loadHomepageOnErrorIfLastInStack(), true);
		}
	}

	/**
	 * For a delayed scroll the progress bar stays visible 500 ms past the delay: a delay of 300
	 * hides it after 800 ms. The null check covers a view destroyed in the meantime.
	 */
	@NonNull
	public VerticalPageScroller.ScrollToView scrollToTag(@NonNull String tag) {
		VerticalPageScroller.ScrollToView scrollToView = fragHelper.getVerticalPageScroller().scrollToTagWithDelay(tag);

		if (scrollToView.doScroll && scrollToView.scrollDelay > 0) {
			uiComponentContext.showProgressBar();
			fragHelper.getRootView().postDelayed(() -> {
				if (uiComponentContext != null) {
					uiComponentContext.hideProgressBar();
				}
			}, scrollToView.scrollDelay + 500L);
		}

		return scrollToView;
	}


    /**
     * Returns null while detached, because the view helper needs an attached context.
     */
    @Override
	public ViewGroup createHeaderViewContent(DETAIL_HEADER detailHeader, int itemIndex, boolean isCurrentItem) {
		if (!isAttached)
			return null;
		return viewHelper.createViewContentHeader((DetailInterface) detailHeader, itemIndex, isCurrentItem, null, false);
	}

	@Override
	public ViewGroup createCompleteViewContent(DETAIL currentDetail, int itemIndex, boolean isCurrentItem) {
		if (!isAttached)
			return null;
		return viewHelper.createViewContentComplete(currentDetail, itemIndex, isCurrentItem);
	}

	/**
	 * Always stores the values. The scroll helper gets them at once only when it exists and has
	 * not yet had data, or in cache mode, so the single stored item replaces earlier data.
	 */
	@Override
	public void setData(List<SECTION> sections, int itemIndex, GujMenuItem menuItem) {
		Log.debug("detail_fragment_lifecycle", "setData()");
		this.data = sections;
		this.currentItemIndex = itemIndex;
		this.gujMenuItem = menuItem;

		if (fragHelper != null && (!dataSet || showArticleFromDbCache)) {
			fragHelper.setData(sections, itemIndex, menuItem);
			dataSet = true;
		}
	}

	/**
	 * The list is not used; only the index starts the initial load.
	 */
	@Override
	public void onDataLoadStart(List<VerticalScrollItemInterface> data, int itemIndex) {
		initialDataLoad(itemIndex);
	}

	@Override
	public void onDataEmpty() {
		Log.error("DetailFragment - onDataEmpty().");
		onError();
	}

	@Override
	public String getScreenName() {
        return hasValidViewAndData() ? fragHelper.getCurrentItemFullHeadline() : null;
    }

	/**
	 * Stored so that a scroll helper created later in onCreateView receives it too.
	 */
	@Override
	public void setMenuItem(GujMenuItem menuItem) {
		this.gujMenuItem = menuItem;
		if (fragHelper != null) {
			fragHelper.setMenuItem(menuItem);
		}
	}

	@Override
	public GujMenuItem getMenuItem() {
		return this.gujMenuItem;
	}

	/**
	 * Does nothing when the orientation has not changed. While paused, the work moves to onResume
	 * and re-reads the orientation at that time; during an ongoing change, it is queued with the
	 * requested value; otherwise the display metrics are refreshed and the layout is rebuilt.
	 */
	@Override
	public void onOrientationChanged(final boolean isLandscape) {
		if (isLandscape == this.isLandscape)
			return;
		if (paused) {
			//Handle orientation change in onResume
			runOnResume = () -> onOrientationChanged(AppContext.isLandscape());
			return;
		} else if (layoutChangeOngoing) {
			runOnLayoutChangeFinished = () -> onOrientationChanged(isLandscape);
			return;
		}

		this.isLandscape = isLandscape;
		displayWidth = AppContext.getDisplayWidth();
		displayHeight = AppContext.getDisplayHeight();
		performLayoutChange();
	}

	/**
	 * Tears down all items, adverts and video playback, then schedules two runnables on the root
	 * view. Without the extra delay, a non-matching device rebuilds at 1300 ms and finishes at
	 * 2300 ms; when paused or resumed within the last second and the view helper has fake
	 * fragments, 1500 ms is added, giving 2800 ms and 3800 ms.
	 */
	protected void performLayoutChange() {

		if (!hasValidViewAndData())
			return;

		int delay = 0;
		if (viewHelper != null) {
			if (pausedOrOnResumeCalledRecently() && viewHelper.hasFakeFragments()) {
				delay = 1500;
			}
			viewHelper.onFragmentViewDestroyed();
		}

		fragHelper.clearItems();
		refreshOnLayoutChanged = true;
		AdvertUtil.deregisterBannersFromPage(getAdvertPageHelper(), true, true);
		VideoConfig.INSTANCE.setPlaybackStoppedForAll();
		rootWidth = AppContext.getDisplayWidth();

		if (shareBarHelper != null) {
			shareBarHelper.hideNowOrWhenPossible();
		}

		uiComponentContext.showProgressBar();
		// Blocks further orientation changes until the finish runnable or onDestroyView clears it.
		layoutChangeOngoing = true;

		fragHelper.getRootView().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isCreated) {
					uiComponentContext.hideProgressBar();
					layoutChangeOngoing = false;
					onLayoutChangeFinished();
				}
			}
		}, ON_ORIENTATION_CHANGE_DELAY_FINISH + delay);

		// Rebuild step: a new share bar helper, then reloading of items, with full details for the
		// next items if the view helper asks for them.
		fragHelper.getRootView().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isCreated) {
					initializeShareBar(fragHelper.getRootView());
					fragHelper.reloadOnOrientationChange(viewHelper.loadsFullDetailForNextItems());
				}
			}
		}, ON_ORIENTATION_CHANGE_DELAY_INITIAL + delay);
	}

	/**
	 * Runs a queued orientation change once; it may start a new layout change.
	 */
	private void onLayoutChangeFinished() {
		if (runOnLayoutChangeFinished != null) {
			runOnLayoutChangeFinished.run();
			runOnLayoutChangeFinished = null;
		}
	}

	/**
	 * Creates a new helper on every call, so state of the previous share bar is not carried over.
	 */
	protected void initializeShareBar(View rootView) {
		FloatingActionButton shareFab = rootView.findViewById(R.id.share_fab);
		LinearLayout shareBar = rootView.findViewById(R.id.share_bar);
		shareBarHelper = new ShareBarHelper(shareFab, shareBar, fragHelper);
	}

	protected ShareBarHelper shareBarHelper;

	/**
	 * True while paused, or when the last resume was at most 1000 ms ago: 800 ms gives true, 1200
	 * ms gives false.
	 */
	private boolean pausedOrOnResumeCalledRecently() {
		return paused || (System.currentTimeMillis() - onResumeCalledInMillis) <= 1000;
	}

	@Override
	public void trackFragment() {
		if (hasValidViewAndData()) {
			fragHelper.trackCurrentItem();
		}
	}

	@Override
	public void onAvailabilityChanged(boolean previous, boolean next) {
		getActivity().supportInvalidateOptionsMenu();
	}

	@Override
    public void onDownAvailabilityChanged(boolean downAvailable) {
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
	public boolean isAttached() {
		return this.isAttached;
	}

	@Override
	public void onPreviousItem() {
		Log.debug("videoCycle - DetailFragment - onPreviousItem() - request stop video.");
		stopVideoPlayback();
	}

	@Override
	public void onNextItem() {
		Log.debug("videoCycle - DetailFragment - onNextItem() - request stop video.");
		stopVideoPlayback();
	}

	/**
	 * Broadcasts a stop request carrying this fragment's identity hash code, then restores the
	 * non-fullscreen state with position -1, so the share bar and scrolling come back.
	 */
	public void stopVideoPlayback() {
		Log.debug("videoCycle - DetailFragment - broadcast sent - request stop video.");
		de.velbefen.android.generic.util.IntentUtil.broadcastRequestVideoStop(getActivity(), System.identityHashCode(this));
		if(videoBroadcastReceiver != null){
			videoBroadcastReceiver.viewResizedToNonFullscreen(-1);
		}
	}

	/**
	 * A click always reloads; any other refresh reloads only when some slot is not in a finished
	 * good state.
	 */
	@Override
	public void refresh(boolean isOnClick) {
		if (!hasValidViewAndData())
			return;
		if (isOnClick || !isCompletelyLoaded()) {
			uiComponentContext.hideConnectionLostView();
			fragHelper.refresh();
		}
	}

	/**
	 * A slot counts as loaded when it is SUCCESS or UNKNOWN: [SUCCESS, UNKNOWN] gives true, while
	 * [SUCCESS, INITIALIZED] or [NO_CONNECTION, SUCCESS] gives false.
	 */
	private boolean isCompletelyLoaded() {
		logLoadedState("isCompletelyLoaded()");
		for (LoadedState loadedState : this.loadedState) {
			if (loadedState != LoadedState.SUCCESS && loadedState != LoadedState.UNKNOWN) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Hides the share bar and locks scrolling at the video's position in both the scroll helper
	 * and the view helper.
	 */
	protected void onFullscreen(int position) {
		if (!hasValidViewAndData()) return;

		if (shareBarHelper != null) {
			shareBarHelper.onVideoToFullscreen();
		}

		fragHelper.disableScrolling(position, true);
		viewHelper.disableScrolling(position, true);
	}

	/**
	 * Reverses onFullscreen: the share bar returns and scrolling is unlocked.
	 */
	protected void onFullscreenInvalidate(int position) {
		if (!hasValidViewAndData()) return;

		if (shareBarHelper != null) {
			shareBarHelper.onVideoFromFullscreen();
		}

		fragHelper.enableScrolling(position);
		viewHelper.enableScrolling();
	}


	/**
	 * Lets the share bar react, but always returns false, so back navigation continues normally.
	 */
	@Override
	public boolean onGoBack() {
		if (shareBarHelper != null) {
			shareBarHelper.onGoBack();
		}
		return false;
	}

	/**
	 * Landscape layout requires landscape support, and then either landscape orientation or a
	 * non-phone device: a tablet in portrait gets true, a phone in portrait gets false.
	 */
	@SuppressWarnings("BooleanMethodIsAlwaysInverted")
	public boolean useLandscapeLayout() {
		return isLandscapeEnabled && (isLandscape || !isPhone);
	}

	public boolean isLandscape() {
		return isLandscape;
	}

	public boolean isTabletLandscape() {
		return isLandscape() && !AppContext.isPhone();
	}

	public int getDisplayWidth() {
		return displayWidth;
	}

	public int getDisplayHeight() {
		return displayHeight;
	}

	protected VerticalScrollFragmentHelper<SECTION, DETAIL, DETAIL_HEADER> fragHelper;
	/**
	 * Read once at construction and never updated.
	 */
	private final boolean isLandscapeEnabled = AppContext.isLandscapeEnabled();
	private final boolean isPhone = AppContext.isPhone();

	@Override
	public void setOnConnectionProblemCallback(OnFragmentConnectionProblemListener onFragmentConnectionProblemListener) {
		this.onFragmentConnectionProblemListener = onFragmentConnectionProblemListener;
	}

	/**
	 * Must be called while the view exists, since it reads the menu item from fragHelper. Cache
	 * mode is set before setData, so the single stored item is pushed even if data was set before.
	 */
	@Override
	public void showArticleFromDbCache(byte[] storedArticleJson, Map<String, Bitmap> storedImages, SECTION item) {
		showArticleFromDbCache = true;
		dbCachedArticleJson = storedArticleJson;
		dbCachedArticleImages = storedImages;
		setData(new ArrayList<>(Collections.singletonList(item)), 0, fragHelper.getMenuItem());
	}

	@Override
	public void closeFragment() {
		activityInterface.closeFragment(this);
	}

	@Override
	public boolean isSection() {
		return false;
	}

	/**
	 * Releases the bookmark helper's stored copy of the swiped item before the view helper reacts.
	 */
	@Override
	public void onItemSwipedAway(VerticalScrollItemInterface item) {
		if (bookmarkHelper != null) {
			bookmarkHelper.unbindMemoryStoredArticle(item);
		}
		viewHelper.onItemSwipedAway(item);
	}

	@Override
	public void setOpenedFromExternalIntent(boolean opened) {
		this.openedFromExternalIntent = opened;
	}

	public boolean refreshOnLayoutChanged() {
		return this.refreshOnLayoutChanged;
	}

	public void setRefreshOnLayoutChanged(boolean refreshOnLayoutChanged) {
		this.refreshOnLayoutChanged = refreshOnLayoutChanged;
	}

	public boolean isFragmentStarted() {
		return this.fragmentStarted;
	}

	/**
	 * Only during fullscreen video playback is the scroll position reset to the video's position
	 * after an ad.
	 */
	public void onAdShown() {
		if (videoBroadcastReceiver != null) {
			if (videoBroadcastReceiver.isVideoFullScreenPlaybackActive) {
				fragHelper.updateScrollPosition(videoBroadcastReceiver.getPosition());
			}
		}
	}

	public int getRootWidth() {
		return rootWidth;
	}

	protected BookmarkDetailFragmentHelper bookmarkHelper;

	/**
	 * Returns true when the image was served from the stored article's images; false lets the
	 * caller load it the normal way.
	 */
	public boolean setImageFromDb(ImageView imageView, String teaserSrc) {
		if (showArticleFromDbCache && dbCachedArticleImages.containsKey(teaserSrc)) {
			imageView.setImageBitmap(dbCachedArticleImages.get(teaserSrc));
			return true;
		}
		return false;
	}

	public boolean setImageFromDb(ImageCache.OnImageLoadedInterface onImageLoadedInterface, String teaserSrc) {
		if (showArticleFromDbCache && dbCachedArticleImages.containsKey(teaserSrc)) {
			onImageLoadedInterface.onImageLoaded(teaserSrc, dbCachedArticleImages.get(teaserSrc));
			return true;
		}
		return false;
	}

	public boolean isShowArticleFromDbCache() {
		return showArticleFromDbCache;
	}

	public SectionFragmentOnItemLongClickHelper getOnItemLongClickHelper() {
		return onItemLongClickHelper;
	}

	public Map<String, Bitmap> getDbCachedArticleImages() {
		return dbCachedArticleImages;
	}

	/**
	 * Falls back to the notification bar height while no position has been set.
	 */
	public int getYPositionOnScreen() {
		if (yPositionOnScreen == 0) {
			return  getTop();
		}
		return yPositionOnScreen;
	}

	private int getTop() {
		return AppContext.getNotificationBarHeight();
	}

	public ArrowState getShareIconState() {
		return shareIconState;
	}

	public void setShareIconState(ArrowState shareIconState) {
		this.shareIconState = shareIconState;
	}

	public BookmarkDetailFragmentHelper getBookmarkHelper() {
		return bookmarkHelper;
	}

	@Override
	public void onPreDestroy() {
		this.aboutToBeDestroyed = true;
	}

	/**
	 * The distance is truncated to int, so 12.7 pixels are forwarded as 12.
	 */
	@Override
	public void onScrolling(float pixelsToBeScrolled) {
		if (aboutToBeDestroyed)
			return;
		activityInterface.onFragmentScrolled(null, 0, (int) pixelsToBeScrolled);
	}

	@Override
	public void onScrollFinished() {
		activityInterface.onFragmentScrollFinished();
	}

	@Override
	public void onClick() {
		activityInterface.showToolbar(true);
	}

	public void updateHeights(boolean hasAd) {
		if (fragHelper != null) {
			fragHelper.updateHeights(hasAd);
		}
	}

	public enum ArrowState {
		ENABLED, DISABLED;
	}

	/**
	 * Non-static receiver that drives the fragment's fullscreen handlers and remembers the video
	 * position and fullscreen flag for onAdShown.
	 */
	private class DetailVideoReceiver extends FragmentReceiver {

		private int position;
		private boolean isVideoFullScreenPlaybackActive;

		@Override
		public void viewResizedToFullscreen(int position) {
			Log.debug("video broadcast received - detail - resize to fullscreen, position: " + position);
			this.position = position;
			onFullscreen(position);
			isVideoFullScreenPlaybackActive = true;
		}

		@Override
		public void viewResizedToNonFullscreen(int position) {
			onFullscreenInvalidate(position);
			isVideoFullScreenPlaybackActive = false;
		}

		public int getPosition() {
			return position;
		}

		public boolean isVideoFullScreenPlaybackActive () {
			return isVideoFullScreenPlaybackActive;
		}
	}

	/**
	 * Tells returnOneStepBack in onError to load the homepage when this is the last screen on the
	 * stack; defaults to true.
	 */
	protected boolean loadHomepageOnErrorIfLastInStack(){
		return true;
	}

}
