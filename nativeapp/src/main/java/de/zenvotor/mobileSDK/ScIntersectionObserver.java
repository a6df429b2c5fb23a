/*
 * Reports the WebView's position to page JavaScript as an array holding one entry with a
 * boundingClientRect. observe() checks on the UI thread whether any part of the view is visible.
 * If it is, a fixed-rate task on the shared executor reports every 500 ms; if not, that task is
 * cancelled and observe calls send at most one report per 500 ms. Each report takes the view's
 * top-left relative to its root view and passes it with the screen size to
 * window.observeIntersectionCallback. Passing finished=true stops periodic reporting.
 */
package de.zenvotor.mobileSDK;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

class ScIntersectionObserver {
    private static final String TAG = ScIntersectionObserver.class.getSimpleName();

    /**
     * Period of the visibility task and minimum gap between reports while the view is hidden, in
     * milliseconds.
     */
    private static long INTERVAL = 500;
    @Nullable
    private ScheduledFuture future = null;
    /**
     * Time of the last report sent while hidden. It is reset to 0 whenever the view is visible, so
     * the first hidden check after that reports at once.
     */
    private long lastInvisibleCheckTime = 0;
    @NonNull
    private final Context context;
    @Nullable
    private final WebView webView;
    @NonNull
    private final ScheduledExecutorService executor;

    ScIntersectionObserver(
            @NonNull Context context,
            @Nullable WebView webView,
            @NonNull ScheduledExecutorService executor
    ) {
        this.context = context;
        this.webView = webView;
        this.executor = executor;
    }

    /**
     * Starts the periodic task only if none is running, so repeated observe calls while visible
     * don't stack tasks.
     */
    private void resume() {
        if (future == null) {
            future = executor.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    checkVisibility();
                }
            }, 0, INTERVAL, TimeUnit.MILLISECONDS);
        }
    }

    void pause() {
        if (future != null) {
            future.cancel(true);
            future = null;
        }
    }

    void observe(final boolean finished) {
        if (finished) {
            pause();
        } else {
            if (webView != null) {
                // Posted to the WebView so the visibility test runs on the UI thread.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (webView != null) {
                            final Rect r = new Rect();
                            // getGlobalVisibleRect returns false when no part of the view is
                            // visible on screen.
                            if (webView.getGlobalVisibleRect(r)) {
                                lastInvisibleCheckTime = 0;
                                resume();
                            } else {
                                pause();
                                final long now = new Date().getTime();
                                // E.g. after a hidden report at 10,000 ms, calls at 10,200 and
                                // 10,400 are skipped and the next call at 10,500 or later reports
                                // again.
                                if (now >= (lastInvisibleCheckTime + INTERVAL)) {
                                    lastInvisibleCheckTime = now;
                                    checkVisibility();
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    private void checkVisibility() {
        if (webView != null) {
            final Point topLeft = new Point(0, 0);
            // The WebView's own origin, so transformed is the view's offset inside its root view
            // rather than on the screen.
            final Point transformed = convertPoint(topLeft, webView, webView.getRootView());

            observeIntersectionCallback(
                    transformed.x,
                    transformed.y,
                    ScreenSizeUtil.getScreenWidth(context),
                    ScreenSizeUtil.getScreenHeight(context)
            );
        }
    }

    /**
     * Subtracts the root's screen location from the view's and adds the point, e.g. view at
     * (0,300) and root at (0,75) map (0,0) to (0,225).
     */
    private Point convertPoint(
            @NonNull Point in,
            @NonNull View viewFrom,
            @NonNull View viewTo
    ) {
        final int[] coordinates1 = new int[2];
        final int[] coordinates2 = new int[2];

        viewFrom.getLocationOnScreen(coordinates1);
        viewTo.getLocationOnScreen(coordinates2);

        return new Point(
                coordinates1[0] - coordinates2[0] + in.x,
                coordinates1[1] - coordinates2[1] + in.y
        );
    }

    /**
     * width and height arrive as the screen size, not the view's size.
     */
    private void observeIntersectionCallback(final int x, final int y, final int width, final int height) {
        if (webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        if (ScAdView.DEBUG) {
                            Log.v(TAG, "x=" + x + ", y=" + y + ", width=" + width + ", height=" + height + " webView#=" + webView.hashCode());
                        }

                        // Runs the callback through a javascript: URL. Locale.ENGLISH keeps the
                        // numbers in ASCII digits, and by argument order top receives y and left
                        // receives x.
                        webView.loadUrl(
                                String.format(Locale.ENGLISH,
                                        "javascript:" +
                                                "window.observeIntersectionCallback(" +
                                                "[{" +
                                                "boundingClientRect: {" +
                                                "top: %d, left: %d, width: %d, height: %d}" +
                                                "}]" +
                                                ")",
                                        y, x, width, height
                                )
                        );
                    }
                }
            });
        }
    }
}
