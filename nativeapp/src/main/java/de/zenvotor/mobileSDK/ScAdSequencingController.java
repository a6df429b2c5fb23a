/*
 * Triggers ads at playback positions. A single-threaded scheduler ticks once per second and takes
 * the position from the position supplier or, without one, from an internal counter. It looks that
 * position up in a map from position to ad URL, and a hit posts the URL, or a variants request
 * built from it, to the ad view's UI thread. A listener registered by start() stops ticking while
 * an ad slot runs and restarts it when the slot completes. The adActive flag blocks another ad
 * until then. stop() shuts the executor down, and a later start() creates a new one.
 */
package de.zenvotor.mobileSDK;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("WeakerAccess")
public class ScAdSequencingController {
    private static final String TAG = ScAdSequencingController.class.getSimpleName();
    @NonNull
    private final ScAdView mobileSDKView;
    @NonNull
    private final Map<Long, String> sequenceMap;
    /**
     * Replaced by start() once shut down, since a shut-down executor cannot schedule again.
     */
    @NonNull
    private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    @Nullable
    private ScheduledFuture future = null;
    @Nullable
    private final ScAdVariantsSupplier variantsSupplier;
    @Nullable
    private final ScSequencePositionSupplier positionSupplier;
    /**
     * Fallback position, advanced once per tick when no position supplier exists; stop and start
     * never reset it, so counting resumes where it left off.
     */
    private long seconds = 0;
    /**
     * Last position handled by timeUpdate, so a supplier that returns 12 on two ticks in a row
     * triggers the ad at 12 only once.
     */
    private long lastPosition = -1;
    private boolean adActive = false;

    public ScAdSequencingController(
            @NonNull final ScAdView adView,
            @NonNull final Map<Long, String> sequenceMap,
            @Nullable final ScAdVariantsSupplier variantsSupplier,
            @Nullable final ScSequencePositionSupplier positionSupplier
    ) {
        this.mobileSDKView = adView;
        this.sequenceMap = sequenceMap;
        this.variantsSupplier = variantsSupplier;
        this.positionSupplier = positionSupplier;
    }

    public ScAdSequencingController start() {
        if (executor.isShutdown()) {
            executor = Executors.newSingleThreadScheduledExecutor();
        }
        mobileSDKView.addListener(listener);
        startInternal();
        return this;
    }

    /**
     * Cancels any running schedule first, so at most one fixed-rate task exists; the first tick
     * runs at once, then one per second. Does nothing while the executor is shut down.
     */
    private void startInternal() {
        stopInternal();
        if (executor.isShutdown()) {
            return;
        }

        future = executor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                if (positionSupplier != null) {
                    timeUpdate(positionSupplier.supplyPosition());
                } else {
                    timeUpdate(seconds++);
                }
            }
        }, 0, 1, TimeUnit.SECONDS);
    }

    /**
     * After this no ticks run and slot events are no longer received until start() is called
     * again.
     */
    public void stop() {
        stopInternal();
        executor.shutdown();
        mobileSDKView.removeListener(listener);
    }

    private void stopInternal() {
        if (future != null) {
            // cancel(true) also interrupts a tick that is running at that moment.
            future.cancel(true);
            future = null;
        }
    }

    @NonNull
    final ScListener listener = new ScListener() {
        @Override
        public void onStartCallback(@NonNull ScAdView adView) {
        }

        @Override
        public void onEndCallback(@NonNull ScAdView adView) {
        }

        @Override
        public void onCappedCallback(@NonNull ScAdView adView) {
        }

        @Override
        public boolean onClickThru(@NonNull ScAdView adView, @Nullable String url) {
            return false;
        }

        @Override
        public void onPrefetchComplete(@NonNull ScAdView adView) {
        }

        // Slot start halts ticking, so positions during the ad are not processed. Slot completion
        // clears adActive and resumes ticking, and the first tick runs immediately.
        @Override
        public void onEventCallback(@NonNull ScAdView adView, @NonNull ScAdInfo adInfo) {
            if (adInfo.getType() == ScAdInfo.Type.ON_AD_SLOT_STARTED) {
                stopInternal();
            } else if (adInfo.getType() == ScAdInfo.Type.ON_AD_SLOT_COMPLETE) {
                adActive = false;
                startInternal();
            }
        }
    };

    /**
     * Positions without a map entry only update lastPosition. An empty URL returns before
     * lastPosition is updated, and a hit while adActive is logged and skipped but still recorded
     * as handled.
     */
    public void timeUpdate(final long position) {
        if (position == lastPosition) {
            return;
        }
        final String adUrl = sequenceMap.get(position);
        if (adUrl != null) {
            if (adUrl.isEmpty()) {
                return;
            }

            if (adActive) {
                Log.w(TAG, "Ad will not be loaded because previous one is still active. (position=" + position + ", url=" + adUrl + ")");
            } else {
                adActive = true;
                // The view is changed only on its UI thread, so the request is posted. If the
                // supplier returns variants for this second, the URL is wrapped into a variants
                // request; otherwise it is set as is.
                mobileSDKView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (variantsSupplier != null) {
                            final ScAdVariants variants = variantsSupplier.getVariantForSecond(position);
                            if (variants != null) {
                                mobileSDKView.setAdURL(variants.createRequestForUrl(adUrl, mobileSDKView.getContext()));
                                return;
                            }
                        }
                        mobileSDKView.setAdURL(adUrl);
                    }
                });
            }
        }
        lastPosition = position;
    }
}
