/*
 * Static helpers for web content. They decide whether a provider's embed keeps its own zoom,
 * rewrite the width and height attributes in Facebook and Giphy embed HTML so the content fits the
 * screen, and connect a tracking checkbox to the stored preference. The methods are independent
 * and share only the global AppContext.
 */
package de.qualatra.android.generic.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.context.AppContext;
import de.velbefen.android.generic.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebUtil {

    /**
     * Called after the new checkbox state has already been passed to the configuration.
     */
    public interface OnTrackingCheckBoxClickedListener {
        void onTrackingCheckboxClicked(boolean newState);
    }

    /**
     * Returns true for every provider except giphy-widget on a phone. There it is true only when
     * the HTML contains both width= and height=, so an embed without height= gives false.
     */
    public static boolean useOriginalZoom(String provider, String html) {
        return !("giphy-widget".equals(provider) && AppContext.isPhone())
                || html != null && html.contains("width=") && html.contains("height=");
    }

    public static String fixFacebookHtml(String html) {
        // Numeric data-width values become auto, so data-width="500" turns into data-width="auto".
        // Only HTML without data-width= has its numeric width values set to 100%.
        if (html.contains("data-width=")) {
            return html.replaceAll("(data-width=\\\")(\\d+)(\\\")", "data-width=\\\"auto\\\"")
                    .replaceAll("(data-width=\")(\\d+)(\")", "data-width=\"auto\"");
        }
        return html.replaceAll("(width=\\\")(\\d+)(\\\")", "width=\\\"100%\\\"")
                .replaceAll("(width=\")(\\d+)(\")", "width=\"100%\"");
    }

    @SuppressLint("DefaultLocale")
    public static String fixGiphyHtml(String html) {
        try {
            // find original width and height
            Matcher m = Pattern.compile("width=\"([^\"]*)\"")
                    .matcher(html);
            if (!m.find()) {
                return html;
            }
            // Only the first width and height values set the ratio. A non-numeric value throws
            // before html is reassigned, so the input is logged and returned unchanged.
            int imgWidth = Integer.parseInt(m.group(1));
            Matcher m2 = Pattern.compile("height=\"([^\"]*)\"")
                    .matcher(html);
            if (!m2.find()) {
                return html;
            }
            int imgHeight = Integer.parseInt(m2.group(1));
            float aspectRatio = (float) imgWidth / imgHeight;

            // Gives the available width in dp. A 1080px display with 16px padding and density 3
            // gives (1080-32)/3 = 349, and a 480x270 source then gets height 349/1.778 = 196.
            int screenMinusPadding = (int) ((AppContext.getDisplayWidth()
                    - AppContext.context().getResources().getDimensionPixelSize(R.dimen.detailItemOuterPaddingText)
                    * 2) / AppContext.getDisplayDensity());
            html = html.replaceAll("(width=\")(\\d+)(\")", String.format("width=\"%d\"", screenMinusPadding));
            html = html.replaceAll("(height=\")(\\d+)(\")",
                    String.format("height=\"%d\"", (int) (screenMinusPadding / aspectRatio)));

        } catch (NumberFormatException nfe) {
            Log.error(nfe);
        }
        return html;
    }

    public static void createTrackingCheckbox(final ViewGroup rootView, final Activity activity,
            @NonNull final OnTrackingCheckBoxClickedListener listener) {
        rootView.setVisibility(View.VISIBLE);
        final CheckBox checkBox = (CheckBox) rootView.findViewById(R.id.allow_tracking);
        // The stored state is applied before the listener is attached, so setting the initial
        // value fires no callback.
        checkBox.setChecked(AppContext.prefs().isAllowedTracking());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppContext.modConfig().setTrackingEnabled(activity, isChecked);
                listener.onTrackingCheckboxClicked(isChecked);
            }
        });
        AppContext.ga().trackOptOutDisplayed();
    }
}
