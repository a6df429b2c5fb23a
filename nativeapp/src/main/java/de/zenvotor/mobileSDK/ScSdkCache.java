/*
 * Supplies the player SDK script to a listener from one of three sources: a bundled asset, a copy
 * kept in SharedPreferences, or a download. getSDK uses the asset when USE_BUILT_IN_SDK is set,
 * otherwise the stored copy if it is less than a day old. Failing both, it downloads from
 * getSdkUrl on a single background thread, stores the script and its fetch time, and posts the
 * result to the main thread. resetCache clears both stored values so the next call downloads.
 */
package de.zenvotor.mobileSDK;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads and caches the smartplayer JS.
 * - cache valid by default (timetoLive)
 */
class ScSdkCache {

	private static final String TAG = ScSdkCache.class.getSimpleName();

	static final String PREF_NAME = "SC_MOBILE_SDK_CACHE";
	static final String SDK_KEY = "SDK";
	static final String TIMESTAMP_KEY = "TIMESTAMP";


	/**
	 * With one worker thread, overlapping downloads run one after another rather than in parallel.
	 */
	private static ExecutorService executor = Executors.newSingleThreadExecutor();

	/**
	 * For faking network-responses in tests
	 */
	private static HttpUrlConnectionFactory httpConnectionFactory = new HttpUrlConnectionFactory();

	private static Handler mainHandler = new Handler(Looper.getMainLooper());

	@Nullable
	static String customSdkUrl = null;

	interface SdkCacheListener {

		/**
		 * @param sdk either remote JS, cached JS or local JS
		 */
		void onSdkAvailable(@NonNull String sdk);
	}
	static boolean USE_BUILT_IN_SDK = false;
	/**
	 * Appends a random parameter to the Sdk url so that the remote request is not served from a cache.
	 *
	 * It has no impact when {@link #USE_BUILT_IN_SDK} is set to {@code true}.
	 */
	static boolean ENABLE_CACHE_BUSTING;

	/**
	 * The asset and stored-copy paths call the listener on the caller's thread before returning,
	 * while the download path calls it later on the main thread.
	 */
	static synchronized void getSDK(@NonNull final Context context, @NonNull final SdkCacheListener listener) {

		if (USE_BUILT_IN_SDK) {
			try {
				if (ScAdView.DEBUG) {
					Log.d(TAG, "will use local Sdk");
				}
				InputStream is = context.getAssets().open("smartplay/sdk.js");

				int size = is.available();
				byte[] buffer = new byte[size];
				int offset = 0;
				int count;
				while (offset < size && (count = is.read(buffer, offset, size - offset)) > 0) {
					offset += count;
				}
				is.close();

				String sdkFromLocal = new String(buffer, 0, offset);
				listener.onSdkAvailable(sdkFromLocal);
			} catch (IOException e) {
				// When reading the asset fails, the listener is not called.
				e.printStackTrace();
			}
		} else {
			String sdkCache = readSdkCacheFromPrefs(context);
			// With no stored timestamp the read returns 0, so the delta equals the current epoch
			// time and the stored copy counts as expired.
			long deltaLastFetch = new Date().getTime() - readLastTimestampFromPrefs(context);
			// 1000 * 60 * 60 * 24 = 86,400,000 ms, one day; a fetch 23 hours ago is served from
			// prefs, one 25 hours ago triggers a new download.
			long timeToLiveMs = 1000 * 60 * 60 * 24;
			if (sdkCache != null && deltaLastFetch < timeToLiveMs) {
				if (ScAdView.DEBUG) {
					Log.d(TAG, "getting Sdk from cache");
				}
				listener.onSdkAvailable(sdkCache);
			} else {
				executor.submit(new Runnable() {
					@Override
					public void run() {
						try {
							String url = getSdkUrl(context);
							if (ScAdView.DEBUG) {
								Log.d(TAG, "request Sdk from remote... (" + url + ")");
							}
							HttpURLConnection httpURLConnection = httpConnectionFactory.createNewConnection(url);
							// If the factory returns null, nothing is stored and the listener is
							// never called.
							if (httpURLConnection != null) {
								final String sdk;
								BufferedReader reader = null;
								try {
									httpURLConnection.connect();

									reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));

									StringBuilder sb = new StringBuilder();
									String line = reader.readLine();
									while (line != null) {
										sb.append(line);
										sb.append("\n"); // re-add the line break removed by readLine()
										line = reader.readLine();
									}

									sdk = sb.toString();
								} finally {
									// The connection and reader are released even when reading
									// fails; the IOException then skips the writes below and
									// reaches the outer catch, so the listener gets nothing.
									httpURLConnection.disconnect();
									if (reader != null) {
										reader.close();
									}
								}
								// Storing before notifying means a getSDK call made from here on,
								// within a day, is served from prefs.
								writeSdkCacheToPrefs(context, sdk);
								writeLastTimestampToPrefs(context, new Date().getTime());
								mainHandler.post(new Runnable() {
									@Override
									public void run() {
										if (ScAdView.DEBUG) {
											Log.d(TAG, "Sdk requested from remote successfully");
										}
										listener.onSdkAvailable(sdk);
									}
								});
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
	}

	@NonNull
	static String getSdkUrl(@NonNull Context context) {
		// The default URL is the string resource with the package name appended directly; a
		// non-null customSdkUrl replaces it entirely.
		String url = context.getString(R.string.url_ad_player_sdk) + context.getPackageName();
		if (customSdkUrl != null) {
			url = customSdkUrl;
		}
		if (ENABLE_CACHE_BUSTING) {
			// The random value lies in 0 to Integer.MAX_VALUE - 1 and is appended to customSdkUrl
			// as well.
			url += "&rnd=" + ((int)(Math.random() * Integer.MAX_VALUE));
		}
		return url;
	}

	/**
	 * Clear cache. The next {@link #getSDK(Context, SdkCacheListener)} will request a new version of the Sdk from remote.
	 *
	 * @param context current application context
	 */
	static void resetCache(@NonNull Context context) {
		// Timestamp 0 pushes the next delta past the one-day limit, and a null script fails the
		// non-null check, so either one alone forces a download.
		writeLastTimestampToPrefs(context, 0);
		writeSdkCacheToPrefs(context, null);
	}

	// MARK: Internal

	static String readSdkCacheFromPrefs(@NonNull Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(SDK_KEY, null);
	}

	private static void writeSdkCacheToPrefs(@NonNull Context context, @Nullable String sdk) {
		context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
				.edit()
				.putString(SDK_KEY, sdk)
				.apply();
	}

	private static long readLastTimestampFromPrefs(@NonNull Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
				.getLong(TIMESTAMP_KEY, 0);
	}

	private static void writeLastTimestampToPrefs(@NonNull Context context, long timestamp) {
		context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
				.edit()
				.putLong(TIMESTAMP_KEY, timestamp)
				.apply();
	}

	interface SdkUrlSupplier {
		@NonNull String getUrl(@NonNull Context ctx);
	}

	/**
	 * For testability
	 */
	static class HttpUrlConnectionFactory {
		@Nullable
		HttpURLConnection createNewConnection(@NonNull String url) throws IOException {
			URL urlObj = new URL(url);
			return (HttpURLConnection) FirebasePerfUrlConnection.instrument(urlObj.openConnection());
		}
	}

}
