/*
 * Shows one web page in a tab-hosted fragment. It sets up a WebView with JavaScript, DOM storage,
 * zoom and no caching, and passes download URLs to IntentUtil.downloadFileWithNativeBrowser. The
 * host activity must implement MainActivityInterface. It calls loadDataIfNeeded with a URL, which
 * loads the page once per view and otherwise only reports completion to the loading listener. A
 * URL that arrives before onCreateView is kept in pendingUrl and replayed once the view exists.
 * The arguments mark privacy and imprint pages: a privacy page gets a tracking checkbox, and both
 * kinds skip the first-page progress bar, which the nested client hides whenever a page finishes.
 */
package de.qualatra.android.generic;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import de.qualatra.android.generic.advert.AdvertPageHelper;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.context.UiComponentContext;
import de.qualatra.android.generic.interfaces.MainActivityFragmentInterface;
import de.qualatra.android.generic.interfaces.MainActivityInterface;
import de.qualatra.android.generic.interfaces.TrackableFragmentInterface;
import de.qualatra.android.generic.model.GujMenuItem;
import de.qualatra.android.generic.navigation.mainNavigationTabs.MainActivityTabsFragmentInterface;
import de.qualatra.android.generic.navigation.mainNavigationTabs.TabsFragmentPagerAdapter;
import de.qualatra.android.generic.tracking.GA;
import de.qualatra.android.generic.util.IntentUtil;
import de.qualatra.android.generic.util.WebUtil;
import de.qualatra.android.generic.web.AbstractLinkHandlingWebClient;
import de.qualatra.android.generic.web.FullscreenWebChromeClient;
import de.velbefen.android.generic.interfaces.ViewPagerFragmentLifecycleInterface;
import de.velbefen.android.generic.util.Log;

/**
 * This Fragment displays a WebView.
 */
public class WebViewFragment extends Fragment implements MainActivityTabsFragmentInterface, TrackableFragmentInterface, ViewPagerFragmentLifecycleInterface, MainActivityFragmentInterface, DownloadListener {
	/**
	 * Reset to false in every onCreateView, so a recreated view loads its URL again. It is set
	 * true as soon as loadUrl has been issued, not when the page has finished.
	 */
	private boolean loaded;
	private AdvertPageHelper advertPageHelper;
	private MainActivityTabsFragmentInterface.OnLoadingFinishedListener onLoadingFinishedListener;
	private WebView webView;
	private GujMenuItem gujMenuItem;
	private int viewPagerPosition;
	private boolean isPrivacy;
	private boolean isImprint;
	protected MainActivityInterface activityInterface;
	private FullscreenWebChromeClient fullscreenWebChromeClient;
	/**
	 * Holds a URL that was requested while webView was still null. The posted runnable in
	 * onCreateView loads it and then clears it.
	 */
	@Nullable
	private String pendingUrl;
	/**
	 * The fixed-up URL of the last load; trackFragment reports it, so it stays null until a load
	 * has happened.
	 */
	private String url;
	private UiComponentContext uiComponentContext;
	private ExtendedWebViewClient extendedWebViewClient;

	@Override
	public void onCreate(@Nullable final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is never called and the search action does not appear.
		setHasOptionsMenu(true);
		// Built here rather than in onCreateView so it exists before any view is created; onAttach
		// has already run, so getActivity() is set.
		uiComponentContext = new UiComponentContext(getActivity());
	}

	@Override
	public void onAttach(final Context context) {
		super.onAttach(context);
		// Failing fast here keeps activityInterface non-null for the search action and for the
		// fullscreen chrome client.
		if (context instanceof MainActivityInterface) {
			activityInterface = (MainActivityInterface) context;
		} else {
			throw new IllegalArgumentException("Activity using WebViewFragment has to implement MainActivityInterface.");
		}
	}

	@Override
	public void setArguments(final Bundle args) {
		super.setArguments(args);
		// A missing key reads as false, so a bundle without the flags gives a normal page; a null
		// bundle keeps the earlier values.
		if (args != null) {
			isPrivacy = args.getBoolean("extras_is_data_privacy");
			isImprint = args.getBoolean("extras_is_imprint");
		}

	}

	@Override
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@SuppressLint("SetJavaScriptEnabled")
	public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		// A fresh view has loaded nothing yet, so the next loadDataIfNeeded must call loadUrl
		// again instead of only notifying.
		loaded = false;
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_web_view, container, false);
		webView = view.findViewById(R.id.web);
		uiComponentContext.setProgressBar(view.findViewById(R.id.progress_bar));

		webView.getSettings().setDatabaseEnabled(true);
		// Every load goes to the network instead of the WebView's HTTP cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		// setMixedContentMode exists only from Lollipop on, which is why the method carries the
		// TargetApi annotation.
		webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		webView.setDownloadListener(this);
        this.fullscreenWebChromeClient =
            new FullscreenWebChromeClient(activityInterface, (ViewGroup) view.findViewById(R.id.web_fullscreen_container));
		webView.setWebChromeClient(fullscreenWebChromeClient);
		extendedWebViewClient = new ExtendedWebViewClient();
		webView.setWebViewClient(extendedWebViewClient);
		// Only privacy pages get the checkbox; each click pushes the new state into the already
		// loaded page through the client's injected script.
		if (isPrivacy) {
			WebUtil.createTrackingCheckbox(view.findViewById(R.id.toolbar_privacy), uiComponentContext.getActivity(), new WebUtil.OnTrackingCheckBoxClickedListener() {
				@Override
				public void onTrackingCheckboxClicked(boolean isChecked) {
					extendedWebViewClient.injectOptInOutScript(webView, isChecked);
				}
			});
		}
		// Posting defers the replay until the view is attached. pendingUrl is cleared after the
		// call, which now sees a non-null webView and therefore loads instead of storing the URL
		// again.
		if (pendingUrl != null) {
			webView.post(new Runnable() {
				@Override
				public void run() {
					loadDataIfNeeded(pendingUrl, false);
					pendingUrl = null;
				}
			});
		}
		return view;
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		inflater.inflate(R.menu.section_fragment_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == R.id.search) {
			GujMenuItem searchItem = getMenuItem();
			String name = searchItem != null ? searchItem.actionBarTitle : null;
			// Opens the search fragment, passing the current menu item's title when one is set,
			// otherwise null.
			activityInterface.showFragment(false, false, null, name, TabsFragmentPagerAdapter.NavigationFragment.SEARCH, true, null);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroyView() {
		// Nulling webView after destroy makes later loadDataIfNeeded calls queue their URL in
		// pendingUrl instead of touching a dead view.
		if(webView != null) {
			webView.destroy();
			webView = null;
		}
		fullscreenWebChromeClient.clear();
		super.onDestroyView();
		AppContext.refWatcher().watch(this);
	}

	@Override
	public void setMenuItem(final GujMenuItem item) {
		gujMenuItem = item;
	}

	@Override
	public void loadDataIfNeeded(final String url, final boolean forceLoad) {
		if(webView == null) {
			pendingUrl = url;
		} else {
			if (!loaded) {
				// Imprint and privacy pages load without the progress bar.
				if(showProgressCircleOnFirstPage()) {
					uiComponentContext.showProgressBarNoCounter();
				}
				this.url = AppContext.link().fixUrl(url);
				Log.debug("WebViewFragment open url: " + this.url);
				webView.loadUrl(this.url);
				// Set immediately after loadUrl, before the page finishes, so a repeated call
				// during loading does not start the load again.
				loaded = true;
				if(onLoadingFinishedListener != null) {
					onLoadingFinishedListener.onLoadingFinished(getViewPagerPosition());
				}
			} else {
				if(onLoadingFinishedListener != null) {
					onLoadingFinishedListener.onLoadingFinished(getViewPagerPosition());
				}
			}
		}
	}

    @Override
	public boolean onGoBack() {
		return false;
	}

	@Override
	public GujMenuItem getMenuItem() {
		return gujMenuItem;
	}

	@Override
	public AdvertPageHelper getAdvertPageHelper() {
		if (advertPageHelper == null) {
			// Created lazily with the current pager position; setViewPagerPosition keeps its index
			// in step afterwards.
			advertPageHelper = new AdvertPageHelper(toString(), getViewPagerPosition());
		}
		return advertPageHelper;
	}

	@Override
	public String getScreenName() {
		if (gujMenuItem != null) { return gujMenuItem.actionBarTitle; }
		return null;
	}

	@Override
	public boolean isSection() {
		return false;
	}

	@Override
	public void trackFragment() {
		// The loaded URL is passed in two argument positions; before any load both are null.
		AppContext.ga().trackView(GA.Type.WEB.getValue(), GA.Type.WEB.getValue(), null, url, url); 
	}

	/**
	 * While this page is the visible pager page, the keyboard resizes the window so web form
	 * fields stay reachable; onFragmentStop switches back to panning.
	 */
	@Override
	public void onFragmentStart(final int currentPosition) {
		//currentPosition unused here
		uiComponentContext.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	@Override
	public void onFragmentStop(final int currentPosition) {
		//currentPosition unused here
		uiComponentContext.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	@Override
	public void setViewPagerPosition(final int viewPagerPosition) {
		this.viewPagerPosition = viewPagerPosition;
		// Keeps an already created advert helper on the same index as the fragment.
		if (advertPageHelper != null) { advertPageHelper.index = viewPagerPosition; }
	}

	@Override
	public int getViewPagerPosition() {
		return viewPagerPosition;
	}

	@Override
	public void setOnLoadingFinishedListener(final MainActivityTabsFragmentInterface.OnLoadingFinishedListener callback) {
		this.onLoadingFinishedListener = callback;
	}

	@Override
	public void setOpenedFromMenu(final boolean wasOpenedFromMenu) {
		// do nothing
	}

	@Override
	public boolean canStartLoading() {
		return true;
	}

	@Override
	public boolean isLoading() {
		return false;
	}

	@Override
	public boolean isLoaded() {
		return loaded;
	}

	@Override
	public void setOpenedFromExternalIntent(final boolean wasOpenedFromMenu) {
		// do nothing
	}

	@Override
	public void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimetype,
			final long contentLength) {
		// The activity can be gone once the fragment is detached, and then the download is
		// dropped.
		if(getActivity() != null) {
			IntentUtil.downloadFileWithNativeBrowser(getActivity(), url);
		}
	}

	/**
	 * True for ordinary pages; false when either argument flag was set.
	 */
	private boolean showProgressCircleOnFirstPage() {
		return !isImprint && !isPrivacy;
	}

    @Override
    public void onOrientationChanged(final boolean isPortrait) {
        // do nothing
    }

	/**
	 * Adds only one thing to the link-handling client: on each finished page it hides the
	 * no-counter progress bar that loadDataIfNeeded shows.
	 */
	private class ExtendedWebViewClient extends AbstractLinkHandlingWebClient {
		@Override
		public void onPageFinished(final WebView view, final String url) {
			super.onPageFinished(view, url);
			uiComponentContext.hideProgressBarNoCounter();
		}
	}
}
