// Stand-in for the ad SDK's banner view; the real ad SDK is not served on Maven Central.
// There is no ad server here: load() shows a plain placeholder with the word "Anzeige" and
// reports success, so the app's banner containers lay out as they would around a real ad.
// An ad unit ending in "_fb" stands for one the ad server answers with a Facebook native ad
// (third-party type 1): its slot view and the ad unit go to the ThirdPartyConnector instead.
package de.qualatra.ems.mobile.sdk.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.qualatra.ems.mobile.sdk.controllers.IOnAdEmptyListener;
import de.qualatra.ems.mobile.sdk.controllers.IOnAdErrorListener;
import de.qualatra.ems.mobile.sdk.controllers.IOnAdSuccessListener;
import de.qualatra.ems.mobile.sdk.util.SdkLog;
import de.qualatra.ems.mobile.sdk.util.ThirdPartyConnector;

import java.util.LinkedHashMap;
import java.util.Map;

public class GuJEMSAdView extends FrameLayout {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String[] keywords;
    private final String[] excludedKeywords;
    private final Settings settings = new Settings();
    private String adUnitId;
    private int position;
    private String contentUrl;
    private boolean noDestroyOnDetach;
    private boolean destroyed;
    private IOnAdSuccessListener onAdSuccessListener;
    private IOnAdEmptyListener onAdEmptyListener;
    private IOnAdErrorListener onAdErrorListener;

    public GuJEMSAdView(Context context, String[] keywords, String[] excludedKeywords, int position, boolean load) {
        super(context);
        this.keywords = keywords;
        this.excludedKeywords = excludedKeywords;
        this.position = position;
        if (load) {
            load();
        }
    }

    public void setAdUnitId(String adUnitId, int position) {
        this.adUnitId = adUnitId;
        this.position = position;
    }

    public Settings getSettings() {
        return settings;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public void setNoDestroyOnDetach(boolean noDestroyOnDetach) {
        this.noDestroyOnDetach = noDestroyOnDetach;
    }

    public void setOnAdSuccessListener(IOnAdSuccessListener listener) {
        this.onAdSuccessListener = listener;
    }

    public void setOnAdEmptyListener(IOnAdEmptyListener listener) {
        this.onAdEmptyListener = listener;
    }

    public void setOnAdErrorListener(IOnAdErrorListener listener) {
        this.onAdErrorListener = listener;
    }

    /** Shows the placeholder and reports success on the main thread, as an ad answer would come. */
    public void load() {
        destroyed = false;
        SdkLog.d("ad request " + adUnitId + " pos " + position + " params " + settings.customRequestParameters);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                removeAllViews();
                if (adUnitId != null && adUnitId.endsWith("_fb")) {
                    View slot = new View(getContext());
                    addView(slot);
                    ThirdPartyConnector.getInstance().call(1, slot, adUnitId);
                    return;
                }
                addView(createPlaceholder(getContext()));
                if (onAdSuccessListener != null) {
                    onAdSuccessListener.onAdSuccess();
                }
            }
        });
    }

    public void destroyView() {
        destroyed = true;
        removeAllViews();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!noDestroyOnDetach) {
            destroyView();
        }
    }

    /** The placeholder every stand-in ad shows: the word "Anzeige" on a light grey box. */
    public static TextView createPlaceholder(Context context) {
        TextView placeholder = new TextView(context);
        placeholder.setText("Anzeige");
        placeholder.setTextColor(Color.DKGRAY);
        placeholder.setBackgroundColor(Color.LTGRAY);
        placeholder.setGravity(Gravity.CENTER);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        placeholder.setPadding(padding, padding, padding, padding);
        placeholder.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return placeholder;
    }

    /** Request settings of one ad view. */
    public static class Settings {
        private final Map<String, String> customRequestParameters = new LinkedHashMap<>();

        public void addCustomRequestParameter(String key, String value) {
            customRequestParameters.put(key, value);
        }
    }
}
