package de.zenvotor.mobileSDK;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

/**
 * The <code>ScAdView</code> class is a <code>RelativeLayout</code> that is used as specific ad view. This class provides an easy and convenient
 * way to add ads to your app.
 * the adUrl needs to be set on this class to show ads.
 */
public class ScAdView extends RelativeLayout {

    private static final String TAG = ScAdView.class.getSimpleName();

    private final ScJavaScriptProxy jsProxy = new ScJavaScriptProxy(getContext());

    private final Set<ScListener> listeners = new HashSet<>();
    private final ReentrantLock listenerLock = new ReentrantLock();
    private final ExecutorService listenerExecutor = Executors.newSingleThreadExecutor();
    private final ScheduledExecutorService observerExecutor = Executors.newSingleThreadScheduledExecutor();

    //region states

    private boolean adAvailable = false;
    private boolean adPaused = false;
    private boolean adPausedByInternal = false;
    private boolean adEnded = false;

    //endregion

    @NonNull
    private String adHeaderText = "Advertisement";
    private int adSkipOffset = -1;

    @Nullable
    private WebView webView;
    @Nullable
    private ScIntersectionObserver intersectionObserver;

    private boolean swipeOutEnabled = false;
    private int swipeOutThreshold = 3;

    @Nullable 
    ScAdInfo.Type latestAdInfoType = null;

    public static boolean DEBUG = false;
    
    //region constructors
    public ScAdView(Context context) {
        super(context);
        init();
    }

    public ScAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        readXmlAttributes(context, attrs);
    }

    public ScAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        readXmlAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ScAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
        readXmlAttributes(context, attrs);
    }

    ScAdView(Context context,@Nullable WebView webView) {
        super(context);
        this.webView = webView;
        if (webView != null) {
            intersectionObserver = new ScIntersectionObserver(context, webView, observerExecutor);
        }
        init();
    }
    //endregion

    /**
     * Called when this view is being detached from it's parent. Pauses the ad.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.v(TAG, "onDetachedFromWindow() will pause ad #=" + hashCode());
        pause(true);
    }

    /**
     * Pauses or continues the ad when the visibility of the view changes.
     */
    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        boolean isVisible = visibility == View.VISIBLE;
        if (DEBUG) {
            Log.d(TAG, "onVisibilityChanged() visible=" + isVisible + ", adPaused=" + adPaused + ", adAvailable=" + adAvailable + ", adPausedInternal=" + adPausedByInternal  + ", webView#="+getWebViewHash());
        }
        onVisibilityChangedInternal(isVisible);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (DEBUG) {
            Log.d(TAG, "onWindowFocusChanged() hasWindowFocus=" + hasFocus + ", adPaused=" + adPaused + ", adPausedInternal=" + adPausedByInternal + ", webView#="+getWebViewHash());
        }
        onVisibilityChangedInternal(hasFocus);
    }

    /**
     * checks if ad should be continued/paused
     * @param isVisible true if ad is visible, false otherwise
     */
    private void onVisibilityChangedInternal(boolean isVisible) {
        if (isVisible && adPausedByInternal) {
            play();
        } else if (!isVisible && !adPaused) {
            pause(true);
        }
    }

    /**
     * Initialize method. Executed on every constructor call.
     */
    private void init() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.w(TAG, "Using the ZenvoTor SDK on a device with an API version lower than 21 might lead to an unexpected behaviour or non working functions. The current API version is " + Build.VERSION.SDK_INT + ".");
        }

        jsProxy.addListener(proxyListener);
    }

    /**
     * Initializes the WebViews and it's client
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        if (webView != null) {
            webView.removeJavascriptInterface("androidAppProxy");
            removeView(webView);
            webView.destroy();
        }

        //reset ad states
        adAvailable = false;
        adPaused = false;
        adPausedByInternal = false;
        adEnded = false;

        //create new webView
        webView = new WebView(getContext()) {
            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                if (intersectionObserver != null) {
                    intersectionObserver.observe(adPausedByInternal || adPaused);
                }
            }
        };
        
        if (intersectionObserver != null) {
            intersectionObserver.pause();
        }

        intersectionObserver = new ScIntersectionObserver(getContext(), webView, observerExecutor);

        //setup webview
        webView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setBlockNetworkLoads(false);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(false);
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        //set user agent
        String currentUserAgent = webSettings.getUserAgentString();
        String newUserAgent = currentUserAgent + " SCMobileSDK/1.3.2";
        webSettings.setUserAgentString(newUserAgent);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (DEBUG || (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        webView.addJavascriptInterface(jsProxy, "androidAppProxy");
        webView.setWebChromeClient(new SCWebChromeClient());
        addView(webView);
        if (swipeOutEnabled) {
            setHorizontalSwipeOutEnabled(true, swipeOutThreshold);
        }

        if (DEBUG) {
            Log.d(TAG, "WebView initialized with UserAgent=" + webSettings.getUserAgentString() + ", #=" + hashCode() + ", webView#="+getWebViewHash());
        }
    }

    //region public api
    /**
     * Read settings that where given via XML ScAdView
     * @param context the context
     * @param attrs the attribute set
     */
    private void readXmlAttributes(Context context, AttributeSet attrs) {
        // Parse the attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScAdView, 0, 0);
        try {
            String headerText = a.getString(R.styleable.ScAdView_headerText);
            if (headerText != null) {
                setAdHeaderText(headerText);
            }
            setAdSkipOffset(a.getInteger(R.styleable.ScAdView_skipOffset, -1));

            String adUrl = a.getString(R.styleable.ScAdView_adUrl);
            String openerUrl = a.getString(R.styleable.ScAdView_openerUrl);
            String closerUrl = a.getString(R.styleable.ScAdView_closerUrl);
            String bumperUrl = a.getString(R.styleable.ScAdView_bumperUrl);

            if (adUrl != null) {
                if (openerUrl != null || closerUrl != null || bumperUrl != null) {
                    setVariants(adUrl, new ScAdVariants(openerUrl, closerUrl, bumperUrl));
                } else {
                    setAdURL(adUrl);
                }
            }
            if (DEBUG) {
                Log.d(TAG, "xml attributes red. adUrl=" + adUrl + ", openerUrl=" + openerUrl + ", closerUrl=" + closerUrl + ", bumperUrl=" + bumperUrl + ", headerText=" + headerText + ", skipOffset=" + adSkipOffset + ", webView#="+getWebViewHash());
            }
        } finally {
            a.recycle();
        }
    }

    /**
     * Set a specific text that is shown within the ad
     * @param headerText the header text that is show within the ad.
     */
    public void setAdHeaderText(@NonNull String headerText) {
        adHeaderText = headerText;
    }


    /**
     * Set a skipp offset. This skipp offset defines when the user is able to skip the ad.
     * @param skipOffset the skip offset.
     */
    public void setAdSkipOffset(int skipOffset) {
        this.adSkipOffset = skipOffset;
    }

    /**
     * Set the url for the vast ad xml. Has to be a valid vast url. All macros are resolved within this method.
     * @param adUrl the url to the vast ad
     */
    public void setAdURL(@NonNull final String adUrl) {
        ScIndexHtmlGenerator.generateIndexHtml(getContext(), new ScIndexHtmlGenerator.Listener() {
            @Override
            public void onIndexHtmlAvailable(@NonNull String indexHtmlString) {
                initWebView();


                String newAdUrl = adUrl;
                if (!newAdUrl.startsWith("{")) {
                    if (ScConfigurator.getCustomAdTag() != null) {
                        newAdUrl = ScConfigurator.getCustomAdTag();
                    }
                    if (newAdUrl != null) {
                        newAdUrl = resolveAdMakros(newAdUrl, getContext());
                        newAdUrl = appendCacheBustingToUrl(newAdUrl);
                    }
                }
                if (DEBUG) {
                    Log.d(TAG, "will set new adUrl = " + newAdUrl + " webView#="+getWebViewHash());
                }
                if (webView != null) {
                    String customHeaderText = ScConfigurator.getCustomAdHeaderText();
                    if (customHeaderText == null) {
                        customHeaderText = adHeaderText;
                    }
                    int customSkipOffset = ScConfigurator.getCustomAdSkipOffset();
                    if (customSkipOffset < 0) {
                        customSkipOffset = adSkipOffset;
                    }
                    if (newAdUrl != null) {
                        webView.setWebViewClient(new ScScriptInjector(getContext(), newAdUrl, customHeaderText, customSkipOffset));
                        webView.loadDataWithBaseURL("http://localhost", indexHtmlString, "text/html; charset=utf-8", "UTF-8", null);
                    }
                }
                if (DEBUG) {
                    Log.d(TAG, "new adUrl set webView#="+getWebViewHash());
                }
            }
        });

        adEnded = false;
    }

    /**
     * Set an url using {@link ScAdVariants}. The request url is created by the given variants.
     * @param adUrl url to the vastAdXml
     * @param adVariants {@link ScAdVariants} definition
     */
    public void setVariants(@NonNull String adUrl, @NonNull ScAdVariants adVariants) {
        // CustomAdTag configurator
        if (ScConfigurator.getCustomAdTag() != null) {
          adUrl = ScConfigurator.getCustomAdTag();
        }

        adUrl = resolveAdMakros(adUrl, getContext());
        adUrl = appendCacheBustingToUrl(adUrl);

        String result = adVariants.createRequestForUrl(adUrl, getContext());
        setAdURL(result);
    }
    //endregion

    //region common utilities

    /**
     * Resolve the "CUSTOM MACROS" like [SCREENWIDTH].
     *
     * @param urlWithMakros
     * @param context
     * @return urlWithMakros with the replaced makros
     */
    static @NonNull String resolveAdMakros(@NonNull String urlWithMakros, @NonNull final Context context) {
        return urlWithMakros.replace("[SCREENWIDTH]", String.valueOf(ScreenSizeUtil.getScreenWidth(context)))
                .replace("[SCREENHEIGHT]", String.valueOf(ScreenSizeUtil.getScreenHeight(context)))
                .replace("[BUNDLEPACKAGE]", context.getPackageName())
                .replace("[IDFAID]", ScConfigurator.getAdvertiserId());
    }

    /**
     * Replaces the cacheBusting macro with a random number. if there is no macro it removes any
     * existing rnd query parameter and adds a new one to the end of the url string.
     *
     * @param url
     * @return url with the cache busting value
     */
    static @NonNull String appendCacheBustingToUrl(@NonNull String url) {
        String cacheBuster = "" + Math.abs(new Random(new Date().getTime()).nextInt());
        if (url.contains("[CACHEBUSTING]")) {
            url = url.replace("[CACHEBUSTING]", cacheBuster);
        } else {
            url = url.replaceAll("&rnd=[^&]*", "").replaceAll("\\?rnd=[^&]*&?", "?");
            Uri uri = Uri.parse(url);
            Uri.Builder uriBuilder = uri.buildUpon();
            uriBuilder.appendQueryParameter("rnd", cacheBuster);
            uri = uriBuilder.build();
            url = uri.toString();
        }
        return url;
    }
    //endregion

    //region control playback(public api)

    /**
     * Get {@link ScAdInfo} via callback {@link ScValueCallback<ScAdInfo>}.
     * @param callback callback to handle JSONObject (ScAdInfo)
     */
    public void getAdInfo(@NonNull final ScValueCallback<ScAdInfo> callback) {
        if (webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        webView.evaluateJavascript("javascript:SmartPlay(0).getAdInfo();", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String jsonString) {
                                try {
                                    callback.onReceiveValue(new ScAdInfo(jsonString));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        Log.e(TAG, "this operation is not supported on devices < KITKAT");
                    }
                    
                }
            });
        }
    }
    
    private void performVersionHandshake() {
        if (DEBUG) {
            Log.d(TAG, "performVersionHandshake()  webView#="+getWebViewHash());
        }

        if (webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        webView.evaluateJavascript("javascript:SmartPlay(0).handshakeVersion('1.3.2')", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String jsonString) {
                                if (DEBUG) {
                                    Log.d(TAG, "performVersionHandshake().onReceiveValue() JS version=" + jsonString);
                                }
                            }
                        });
                    } else {
                        Log.e(TAG, "this operation is not supported on devices < KITKAT");
                    }
                }
            });
        }
    }


    /**
     * Call this function to accept the click to continue
     */
    public void clickThruAccepted() {
        if (DEBUG) {
            Log.d(TAG, "clickThruAccepted()  webView#="+getWebViewHash());
        }

        play();
        if (webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:SmartPlay(0).clickThruAccept()");
                }
            });
        }
    }

    /**
     * Call this function to reject the click to continue
     */
    public void clickThruRejected() {
        if (DEBUG) {
            Log.d(TAG, "clickThruRejected()  webView#="+getWebViewHash());
        }

        play();
        if (webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:SmartPlay(0).clickThruRejected()");
                }
            });
        }
    }

    /**
     * Pause the ad.
     * If pausing from activity onPause() etc, call pause(true).
     * If pausing manually to display half screen overlay etc, call pause(false).
     */
    public void pause() {
        pause(false);
    }

    /**
     * Pause the playback of an adview.
     * The pause() may be called from internal and external usage. E.g. internal on {@link ScAdView#onWindowFocusChanged(boolean)} or {@link ScAdView#onDetachedFromWindow()}.
     * @param pausedByInternal is true if it's called from activity lifecycle methods or other internal scenarious.
     */
    protected void pause(boolean pausedByInternal) {
        if (DEBUG) {
            Log.d(TAG, "Pause called pausedByInternal=" + pausedByInternal + ", webView#="+getWebViewHash());
        }
        
        if (webView == null) {
            return;
        }
        
        if (intersectionObserver != null) {
            intersectionObserver.pause();
        }

        adPaused = true;
        this.adPausedByInternal = pausedByInternal;
        
        webView.post(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    webView.loadUrl("javascript:SmartPlay(0).pauseAd();");
                }
                if (DEBUG) {
                    Log.d(TAG, "ad playback paused webView#="+getWebViewHash());
                }
            }
        });
    }

    /**
     * Continue the playback of an libAdView
     */
    public void play() {
        if (DEBUG) {
            Log.d(TAG, "Play called webView#="+getWebViewHash());
        }
        
        if (webView == null) {
            return;
        }

        adPaused = false;
        adPausedByInternal = false;


        webView.post(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    webView.loadUrl("javascript:SmartPlay(0).playAd();");

                    if (intersectionObserver != null) {
                        intersectionObserver.observe(false);
                    }
                    if (DEBUG) {
                        Log.d(TAG, "ad playback resumed webView#="+getWebViewHash());
                    }
                }
            }
        });
    }

    /**
     * Returns true if the current ad is available.
     * @return whether the ad is available or not
     */
    public boolean isAdAvailable() {
        return adAvailable;
    }

    /**
     * Returns true if the current ad is paused.
     * @return whether the ad is paused or not
     */
    public boolean isAdPaused() {
        return adPaused;
    }

    /**
     * Returns true if the current ad has ended.
     * @return whether the current ad has ended or not
     */
    public boolean hasAdEnded() {
        return adEnded;
    }

    /**
     * Destroys the current ad. This is of particular use if you e.g. like to set a new ad
     */
    public void destroyAd() {
        if (intersectionObserver != null) {
            intersectionObserver.pause();
            intersectionObserver = null;
        }
        
        if (webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.destroy();
                        setVisibility(GONE);
                    }
                    adEnded = true;
                    if (DEBUG) {
                        Log.d(TAG, "destroyed webView#="+getWebViewHash());
                    }
                }
            });
        }
    }

    private void expandContainer() {
        if (webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.loadUrl("javascript:SmartPlay(0).controller.sizeManager.expandContainer();");
                    }
                }
            });
        }
    }




    /**
     * Register a custom {@link ScListener} for this AdView.
     * @param listener the listener to should get added
     */
    public void addListener(@NonNull ScListener listener) {
        listenerLock.lock();
        try {
            listeners.add(listener);
        } catch (Throwable t) {
            Log.w(TAG, t);
        } finally {
            listenerLock.unlock();
        }
    }

    /**
     * Removes the given {@link ScListener} from the current AdView.
     * @param listener the listener to remove
     */
    public void removeListener(@NonNull ScListener listener) {
        listenerLock.lock();
        try {
            listeners.remove(listener);
        } catch (Throwable t) {
            Log.w(TAG, t);
        } finally {
            listenerLock.unlock();
        }
    }

    /**
     * Enables horizontal swiping of the ad. You may place a finger on the ad display and swipe
     * horizontally; the view follows the finger. Once it is moved far enough, the ad is paused,
     * animated out to the swipe side and destroyed. Otherwise it moves back on release.
     * @param enabled defines, if this ad view should react to this type of user interaction.
     * <c>false</c> is default.
     */
    public void setHorizontalSwipeOutEnabled(boolean enabled) {
        setHorizontalSwipeOutEnabled(enabled, 3);
    }

    /**
     * Same as {@link #setHorizontalSwipeOutEnabled(boolean)} but you are able to set a when to
     * animate out the view.
     * @param enabled defines, if this ad view should react to this type of user interaction.
     *                <c>false</c> is default.
     * @param animateOutThreshold the value defines when the ad should animate out. The width of
     *                            the view gets divided by this value. E.g. the view has a width of
     *                            400px. The {@code animateOutThreshold} is set to {@code 3}
     *                            than the ad displayed in the adview will be animated out when
     *                            it reaches 1 / 3 (400px / 3 = +-133px) of the view. {@code 3} is default.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void setHorizontalSwipeOutEnabled(boolean enabled, final int animateOutThreshold) {
        swipeOutEnabled = enabled;
        swipeOutThreshold = animateOutThreshold;
        if (webView != null) {
            if (enabled) {
                webView.setOnTouchListener(new OnTouchListener() {
                    private boolean animatingOut = false;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        final float absCurrentPosition = Math.abs(ScAdView.this.getX());

                        if (event.getAction() == MotionEvent.ACTION_MOVE && event.getHistorySize() > 0) {
                            ScAdView.this.getParent().requestDisallowInterceptTouchEvent(true);
                            final float xPosition = event.getX() - event.getHistoricalX(0);
                            ScAdView.this.setX(ScAdView.this.getX() + xPosition);

                            if (!animatingOut && absCurrentPosition > (ScAdView.this.getWidth() / (float) animateOutThreshold)) {
                                animatingOut = true;
                                animateAdOut(ScAdView.this.getX() < 0);
                            }
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (absCurrentPosition <= (ScAdView.this.getWidth() / (float) animateOutThreshold)) {
                                ScAdView.this.animate().x(0f);
                            }
                        }

                        return false;
                    }
                });
            } else {
                webView.setOnTouchListener(null);
            }
        }
    }

    /**
     * The methods animate the ad element 100% outside of its parents relative layout and performs a destory action of the ad..
     * @param isLeft true = left, false = right
     */
    private void animateAdOut(final boolean isLeft) {
        if (DEBUG) {
            Log.d(TAG, "ad will be animated out to the " + (isLeft ? "left" : "right") +  " webView#="+getWebViewHash());
        }
        pause();
        final float destination = isLeft ? -1f * getWidth() : getWidth();
        ScAdView.this.animate().x(destination).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ScAdView.this.animate().scaleY(0).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        destroyAd();
                        setVisibility(GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }
    //endregion

    private String getWebViewHash() {
        return (webView != null ? String.valueOf(webView.hashCode()) : "not initialized yet");
    }

    //region callbacks

    /**
     * private used listener for separated processing
     */
    private interface ListenerCaller {
        void callListener(ScListener listener);
    }

    /**
     * the listener callback method, distributing all native callbacks to the registered listeners
     */
    final @NonNull ScJavaScriptProxyListener proxyListener = new ScJavaScriptProxyListener() {

        /**
         * Listener that is called when prefetch has completed
         */
        @Override
        public void onPrefetchCompleteCallback() {
            if (DEBUG) {
                Log.d(TAG, "onPrefetchComplete webView#="+getWebViewHash());
            }

            adAvailable = true;
            adPaused = false;
            callListener(new ListenerCaller() {
                @Override
                public void callListener(ScListener listener) {
                    listener.onPrefetchComplete(ScAdView.this);
                }
            });
        }

        /**
         * Listener that is called when ad playback has started
         */
        @Override
        public void onStartCallback() {
            if (DEBUG) {
                Log.d(TAG, "onStartCallback webView#="+getWebViewHash());
            }
            expandContainer();
            callListener(new ListenerCaller() {
                @Override
                public void callListener(ScListener listener) {
                    listener.onStartCallback(ScAdView.this);
                }
            });
        }

        /**
         * Listener that is called when ad is capped
         */
        @Override
        public void onCappedCallback() {
            if (DEBUG) {
                Log.d(TAG, "onCappedCallback webView#="+getWebViewHash());
            }

            callListener(new ListenerCaller() {
                @Override
                public void callListener(ScListener listener) {
                    listener.onCappedCallback(ScAdView.this);
                }
            });
        }

        /**
         * Listener that is called as soon as no ad is available anymore (either after playback is completed or if an error occurred while playback)
         */
        @Override
        public void onEndCallback() {
            if (DEBUG) {
                Log.d(TAG, "onEndCallback webView#="+getWebViewHash());
            }

            if (intersectionObserver != null) {
                intersectionObserver.pause();
                intersectionObserver = null;
            }

            adAvailable = false;
            adPaused = true;
            adEnded = true;
            adPausedByInternal = true;

            callListener(new ListenerCaller() {
                @Override
                public void callListener(ScListener listener) {
                    listener.onEndCallback(ScAdView.this);
                }
            });
        }

        /**
         * Listener that is called for a clickThru event
         * @param clickThruURL the button href url
         * @param playerHandles whether the clickThru should be opened internal or external
         */
        @Override
        public void onClickThruCallback(@Nullable String clickThruURL, boolean playerHandles) {
            if (DEBUG) {
                Log.d(TAG, "onClickThruCallback url=" + clickThruURL + ", playerHandles=" + playerHandles + "  webView#="+getWebViewHash());
            }

            if (ScConfigurator.isUseExtendedClickThru()) {
                pause();
            }

            // add a missing scheme to the url
            if (clickThruURL != null && clickThruURL.startsWith("//")) {
                clickThruURL = "https:"+clickThruURL;
            }
            else if (clickThruURL != null && !clickThruURL.startsWith("http")) {
                clickThruURL = "https://"+clickThruURL;
            }

            final String urlToUse = clickThruURL;
            callListener(new ListenerCaller() {
                @Override
                public void callListener(ScListener listener) {
                    listener.onClickThru(ScAdView.this, urlToUse);
                }
            });

        }

        /**
         * Listener that is called whenever a new ad event has occurred.
         * @param adInfo the {@link ScAdInfo} related to the card
         */
        @Override
        public void onEventCallback(@NonNull final ScAdInfo adInfo) {
            if (DEBUG) {
                Log.d(TAG, "onEventCallback adInfo=" + adInfo +  "  webView#="+getWebViewHash());
            }

            if (ScConfigurator.isUseExtendedClickThru() && adInfo.getType() == ScAdInfo.Type.ON_AD_SLOT_START) {
                performVersionHandshake();
            }

            latestAdInfoType = adInfo.getType();
            callListener(new ListenerCaller() {
                @Override
                public void callListener(ScListener listener) {
                    listener.onEventCallback(ScAdView.this, adInfo);
                }
            });
        }
    };

    //endregion

    //region internal webChromeClient

    /**
     * the internal webChromeClient
     */
    class SCWebChromeClient extends WebChromeClient {
        @Override
        public Bitmap getDefaultVideoPoster() {
            Bitmap bm = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
            bm.eraseColor(ContextCompat.getColor(getContext(), R.color.video_poster_background));
            return bm;
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            final WebView newWebView = new WebView(getContext());
            transport.setWebView(newWebView);


            newWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    handleUrl(url);
                    return true;
                }

                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    Uri uri = request.getUrl();
                    if (uri != null) {
                        handleUrl(uri.toString());
                    } else {
                        handleUrl(null);
                    }
                    return true;
                }

                private void handleUrl(@Nullable String url) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            newWebView.destroy();
                        }
                    });
                    if (url == null) {
                        return;
                    }
                    // strip the localhost base from the url
                    if (url.contains("localhost/")) {
                        url = url.replace("localhost/", "");
                    }

                    final Map<ScListener,Boolean> resultMap = new ConcurrentHashMap<>();
                    final String urlToUse = url;
                    callListener(new ListenerCaller() {
                        @Override
                        public void callListener(ScListener listener) {
                            boolean handledByListener = listener.onClickThru(ScAdView.this, urlToUse);
                            resultMap.put(listener, handledByListener);
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            boolean openUrlFromAdView = true;
                            for (Boolean val : resultMap.values()) {
                                if (val) {
                                    openUrlFromAdView = false;
                                }
                            }

                            if (DEBUG) {
                                Log.d(TAG, "onCreateWindow() url=" + urlToUse + ", openUrl=" + openUrlFromAdView +  "  webView#="+getWebViewHash());
                            }
                            if (openUrlFromAdView) {
                                Intent openLinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToUse));
                                openLinkIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                                openLinkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                ContextCompat.startActivity(getContext(), openLinkIntent, null);
                            }
                        }
                    });
                }
            });
            resultMsg.sendToTarget();
            return true;
        }
    }
    //endregion

    private void callListener(ListenerCaller caller) {
        callListener(caller, null);
    }

    private void callListener(final ListenerCaller listenerCaller, @Nullable final Runnable finishedCallback) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                listenerLock.lock();
                try {
                    final AtomicInteger listenerCallCounter = new AtomicInteger(0);
                    final int listenerCount = listeners.size();
                    // without listeners the finished callback would never be reached otherwise
                    if (finishedCallback != null && listeners.isEmpty()) {
                        listenerExecutor.submit(finishedCallback);
                    }
                    for (final ScListener listener : listeners) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                listenerCaller.callListener(listener);
                                if (finishedCallback != null) {
                                    if (listenerCallCounter.incrementAndGet() == listenerCount) {
                                        listenerExecutor.submit(new Runnable() {
                                            @Override
                                            public void run() {
                                                finishedCallback.run();
                                            }
                                        });
                                    }
                                }
                            }
                        });
                    }
                } catch (Throwable t) {
                    Log.w(TAG, t);
                } finally {
                    listenerLock.unlock();
                }
            }
        };

        if (Looper.myLooper() == Looper.getMainLooper()) {
            listenerExecutor.submit(runnable);
        } else {
            runnable.run();
        }
    }
    
}
