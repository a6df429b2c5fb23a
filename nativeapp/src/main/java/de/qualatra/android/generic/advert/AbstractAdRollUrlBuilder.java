/*
 * Assembles the ad-roll request URL by appending query parameters in a fixed order to the base URL
 * string resource, reading device kind, advertising id, package name and two preferences from
 * AppContext. Each private getter returns one "&key=value" fragment, and subclasses supply only
 * the app identifier value and a ready-made targeting string. Values are concatenated without URL
 * encoding, and a fresh random cache-buster makes the URL differ between calls.
 */
package de.qualatra.android.generic.advert;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.context.AppContext;

import java.util.UUID;

/**
 * Builds the ad-roll request URL for zenvotor; subclasses supply the app identifier and the
 * targeting parameters.
 */
public abstract class AbstractAdRollUrlBuilder {

    /**
     * Each constant's short string becomes the sz parameter, e.g. MID_ROLL yields "&sz=mid".
     */
    public enum AdRollType {
        PRE_ROLL("pre"), MID_ROLL("mid"), POST_ROLL("post");

        private final String type;

        AdRollType(String type) {
            this.type = type;
        }
    }
    
    /**
     * The vast-type fragment has no leading "&", so it follows the resource text directly, and
     * every later fragment begins with "&". The order of the appends is the order of the
     * parameters in the final URL.
     */
    public String getUrl(AdRollType adRollType, String streamId,
            int contentLengthInSeconds, int playerWidth, int playerHeight) {
        StringBuilder sb = new StringBuilder();
        sb.append(AppContext.context().getString(R.string.url_ad_roll));
        sb.append(getVastType());
        sb.append(getAppIdentifier());
        sb.append(getAdRollType(adRollType));
        sb.append(getContentLength(contentLengthInSeconds));
        sb.append(getDeviceSettingId());
        sb.append(getUserIdentifier());
        sb.append(getStreamId(streamId));
        sb.append(getDimensions(playerWidth, playerHeight));
        sb.append(getPackageName());
        // Appended unchanged, so the subclass string must carry its own "&" separators.
        sb.append(getNuggAdTargettingParams());
        sb.append(getForm());
        sb.append(getCacheBuster());
        sb.append(getOptOut());
        sb.append(getDebugParam(adRollType));

        return sb.toString();
    }

    private String getAppIdentifier() {
        return "&s=" + getAppIdentifierValue();
    }

    abstract protected String getAppIdentifierValue();

    private String getAdRollType(AdRollType adRollType) {
        return "&sz=" + adRollType.type;
    }

    private String getContentLength(int contentLengthInSeconds) {
        return "&ang_conlen=" + contentLengthInSeconds;
    }

    private String getDeviceSettingId() {
        // 24 for phones, 25 for tablets
        return "&ang_devset=" + (AppContext.isPhone() ? "24" : "25");
    }

    private String getUserIdentifier() {
        return "&ang_ifa=" + AppContext.ga().getAdvertisingId();
    }

    private String getStreamId(String streamId) {
        return "&ang_streamid=" + streamId;
    }

    private String getDimensions(int width, int height) {
        return "&ang_plrw=" + width + "&ang_plrh=" + height;
    }

    private String getPackageName() {
        return "&ang_bundle=" + AppContext.context().getString(R.string.package_name_live);
    }

    abstract protected String getNuggAdTargettingParams();

    private String getCacheBuster() {
        // Yields 0 to 999,999,999, which fits an int; e.g. Math.random() of 0.25 gives
        // "&rnd=250000000".
        return "&rnd=" + (int) (Math.random() * 1000000000);
    }

    private String getOptOut() {
        return "&opt=" + (AppContext.prefs().isAllowedTracking() ? "in" : "out");
    }

    private String getDebugParam(AdRollType adRollType) {
        // Empty unless test ids are enabled in preferences; then PRE_ROLL maps to app_dev, and
        // both MID_ROLL and POST_ROLL map to app_dev_pos.
        return !AppContext.prefs().getAdsUseTestIds()
                ? ""
                : (adRollType == AdRollType.PRE_ROLL
                    ? "&fwd_ip_test=app_dev"
                    : "&fwd_ip_test=app_dev_pos");
    }

    /**
     * A random UUID in its hyphenated string form, usable as the streamId argument of getUrl.
     */
    public static String generateUniqueStreamId() {
        return UUID.randomUUID().toString();
    }


    /* The parameters below are static for all Video Ads */

    private String getForm() {
        return "&fwd_cf=short_form";
    }

    private String getVastType() {
        return "type=vast3";
    }

}
