package de.zenvotor.mobileSDK;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Event listener for @see {@link ScAdView}
 */
public interface ScListener {

	/**
	 * Called from JavaScript when the ad progresses begins.
	 *
	 * @param adView instance where the event occurred
	 */
	void onStartCallback(@NonNull ScAdView adView);

	/**
	 * Called from JavaScript when the ad ends.
	 *
	 * @param adView instance where the event occurred
	 */
	void onEndCallback(@NonNull ScAdView adView);

	/**
	 * Called when the ad is capped based on frequency settings.
	 *
	 * @param adView instance where the event occurred
	 */
	void onCappedCallback(@NonNull ScAdView adView);


	/**
	 * Called when the ad has been prefetched successfully;
	 *
	 * @param adView instance where the event occurred
	 */
	@Deprecated
	void onPrefetchComplete(@NonNull ScAdView adView);

    /**
     * Called when the ad informs about an event
     *
     * @param adView instance where the event occurred
     * @param info   additional information about the event
     */
    void onEventCallback(@NonNull ScAdView adView, @NonNull ScAdInfo info);

	/**
	 * Called from JavaScript when the ad is clicked.
	 *
	 * @return {@code true} if the event should be handled by the SDK,
	 * 		   {@code false} if the listener "corrupted" the event and no further action should be taken
	 */
	boolean onClickThru(@NonNull ScAdView adView, @Nullable String title);

}
