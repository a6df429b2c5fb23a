package de.zenvotor.mobileSDK;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

class ScScriptInjector extends WebViewClient {

	private static final String TAG = ScScriptInjector.class.getSimpleName();

	static String lastSmartPlayInit;

	@NonNull
	private final Context context;
	@NonNull
	private final String adUrl;
	@NonNull
	private String adHeaderText;
	private int adSkipOffset;

	private boolean injected = false;

	ScScriptInjector(@NonNull Context context, @NonNull String adUrl,
					 @NonNull String adHeaderText, int adSkipOffset) {
		this.context = context;
		if (!adUrl.startsWith("{")) {
			this.adUrl = "'" + adUrl + "'";
		} else {
			this.adUrl = adUrl;
		}
		this.adHeaderText = adHeaderText;
		this.adSkipOffset = adSkipOffset;
	}

	// MARK: WebViewClient

	@Override
	public void onPageFinished(WebView webView, String url) {
		injectJs(webView);
	}

	// MARK: Internal

	private void injectJs(@NonNull WebView webView) {
		// ensure that we do not inject a 2nd time
		// we must ensure that this is only injected once,
		// as for example the setup script emits things like environmentVars
		// resulting in different intial states initialized
		// that must not be overridden in a 2nd run
		if (injected) {
			return;
		}

		injected = true;

		int screenWidth = ScConfigurator.getCustomDisplayWidth();
		if (screenWidth < 0) {
			screenWidth = ScreenSizeUtil.getScreenWidth(context);
		}
		int screenHeight = ScConfigurator.getCustomDisplayHeight();
		if (screenHeight < 0) {
			screenHeight = ScreenSizeUtil.getScreenHeight(context);
		}
		if (ScAdView.DEBUG) {
			Log.d(TAG, "loading and injecting script files" +
					" using width=" + screenWidth +
					", height=" + screenHeight +
					", adHeaderText=" + adHeaderText +
					", adSkipOffset=" + adSkipOffset +
					", webView#=" + webView.hashCode());
		}

		// inject ampMock.js with the screen size filled in
		injectScriptFile(webView, "smartplay/ampMock.js", screenWidth, screenHeight);

		lastSmartPlayInit = ScSmartPlayInitGenerator.generateSmartPlayInit(context, adUrl,
				adHeaderText, adSkipOffset);
		injectScript(webView, lastSmartPlayInit);

		if (ScAdView.DEBUG) {
			Log.d(TAG, "...done");
		}
	}

	private void injectScriptFile(
			@NonNull WebView webView,
			@NonNull String scriptFile,
			@NonNull Object... formatArgs) {
		try {
			InputStream input = context.getAssets().open(scriptFile);
			int size = input.available();
			byte[] buffer = new byte[size];
			int offset = 0;
			int count;
			while (offset < size && (count = input.read(buffer, offset, size - offset)) > 0) {
				offset += count;
			}
			input.close();

			String scriptTemplate = new String(buffer, 0, offset);
			String scriptCode;
			if (formatArgs.length > 0) {
				scriptCode = getText(scriptTemplate, formatArgs);
			} else {
				scriptCode = scriptTemplate;
			}
			injectScript(webView, scriptCode);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void injectScript(@NonNull WebView webView, @NonNull String scriptCode) {
		String jsInject = "javascript:(function() {" +
				"var parent = document.getElementsByTagName('head').item(0);" +
				"var script = document.createElement('script');" +
				"script.type = 'text/javascript';" +
				// Tell the browser to BASE64-decode the string into your script !!!
				"script.innerHTML = window.atob('" + Base64.encodeToString(scriptCode.getBytes(), Base64.NO_WRAP) + "');" +
				"parent.appendChild(script)" +
				"})()";

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.evaluateJavascript(jsInject, null);
		} else {
			webView.loadUrl(jsInject);
		}
	}


	/**
	 * Formats a string resource so that placeholders are replaced by given values.
	 * String values are HTML encoded to escape them.
	 *
	 * @param base       base string with (optional) placeholders in it
	 * @param formatArgs values for potential placeholders
	 * @return formatted text
	 * @see String#format(String, Object...)
	 */
	private String getText(@NonNull String base, Object... formatArgs) {
		ArrayList<Object> args = new ArrayList<>();
		for (Object o : formatArgs) {
			if (o instanceof String) {
				o = TextUtils.htmlEncode((String) o);
			}
			args.add(o);
		}

		String formatted = String.format(base, args.toArray());
		Spanned styledText;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			styledText = Html.fromHtml(formatted, Html.FROM_HTML_MODE_LEGACY);
		} else {
			styledText = Html.fromHtml(formatted);

		}
		return styledText.toString();
	}




}
