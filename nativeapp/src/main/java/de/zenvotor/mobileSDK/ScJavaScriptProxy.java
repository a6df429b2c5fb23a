/*
 * Exposes a small native API to scripts running in a WebView. It answers two queries, the Wi-Fi
 * state and the package name, and passes each bridge callback on to every registered
 * ScJavaScriptProxyListener in the order they were added. Listeners are added and removed from
 * native code; JavaScript only triggers them.
 */
package de.zenvotor.mobileSDK;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Proxy for communication between native and JavaScript
 *
 * Methods annotated with @JavascriptInterface will be accessible from WebView
 * It's meant to be injected with WebView.addJavascriptInterface()
 */
class ScJavaScriptProxy {

	private static String TAG = ScJavaScriptProxy.class.getSimpleName();

	@NonNull
	private final ArrayList<ScJavaScriptProxyListener> listeners = new ArrayList<>();
	@NonNull
	private Context context;

	ScJavaScriptProxy(@NonNull Context context) {
		this.context = context;
	}

	void addListener(@NonNull ScJavaScriptProxyListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	void removeListener(@NonNull ScJavaScriptProxyListener listener) {
		listeners.remove(listener);
	}

	@JavascriptInterface
	public boolean isWifiOn() {
		boolean isWifiOn = false;
		// Takes the service from the application context; if no WifiManager comes back, the method
		// reports false instead of failing.
		WifiManager wifiManager = (WifiManager)context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			isWifiOn =wifiManager.isWifiEnabled();
		}
		return isWifiOn;
	}

	@JavascriptInterface
	public String getPackageName() {
		return context.getPackageName();
	}

	/**
	 * Called from JavaScript when the video begins
	 */
	@JavascriptInterface
	public void onStartCallback() {
		// Listeners run synchronously, one after another, on the thread that invoked the bridge
		// method.
		for (ScJavaScriptProxyListener listener : listeners) {
			listener.onStartCallback();
		}
	}

	/**
	 * Called from JavaScript when the video ends
	 */
	@JavascriptInterface
	public void onEndCallback() {
		for (ScJavaScriptProxyListener listener : listeners) {
			listener.onEndCallback();
		}
	}

	@JavascriptInterface
	public void onCappedCallback() {
		for (ScJavaScriptProxyListener listener : listeners) {
			listener.onCappedCallback();
		}
	}

	@JavascriptInterface
	public void onPrefetchCompleteCallback() {
		for (ScJavaScriptProxyListener listener : listeners) {
			listener.onPrefetchCompleteCallback();
		}
	}

    /**
     * Called from JavaScript when an event occurs
     */
    @JavascriptInterface
    public void onEventCallback(@NonNull String json) {
        try {
            // The JSON is parsed once and the same ScAdInfo instance goes to every listener; if
            // parsing throws JSONException, no listener is notified and only a warning with the
            // raw string is logged.
            ScAdInfo scAdInfo = new ScAdInfo(json);
            for (ScJavaScriptProxyListener listener : listeners) {
                listener.onEventCallback(scAdInfo);
            }
        } catch (JSONException e) {
            Log.w(TAG, "could not create ScAdInfo from \"" + json + "\" because of " + e);
        }
    }

	/**
	 * Called from JavaScript when the video view was clicked.
	 */
	@JavascriptInterface
	public void onClickThruCallback(@NonNull String adTitle, boolean isVpaidClickThru) {
		for (ScJavaScriptProxyListener listener : listeners) {
			listener.onClickThruCallback(adTitle, isVpaidClickThru);
		}
	}

}
