/*
 * Receives the callbacks that ScJavaScriptProxy forwards from the WebView bridge, one method per
 * bridge call, with event JSON already parsed into ScAdInfo.
 */
package de.zenvotor.mobileSDK;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Listener for event listener for @see {@link ScJavaScriptProxy}
 */
interface ScJavaScriptProxyListener {

	void onStartCallback();

	void onEndCallback();

	void onCappedCallback();

	void onPrefetchCompleteCallback();

	void onEventCallback(@NonNull ScAdInfo info);

	void onClickThruCallback(@Nullable String adTitle, boolean isVpaidClickThru);

}
