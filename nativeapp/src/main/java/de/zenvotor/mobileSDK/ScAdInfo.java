/*
 * Parses one ad event message, given as a JSON string, into a read-only value object. An "event"
 * object supplies the event type, issuer and timestamp, and an "info" object supplies clip,
 * commercial, timing and identity details. Raw type names map to the Type enum through rawValue,
 * and variant names map to Variant by exact constant name. Numbers missing from "info" fall back
 * to -1, and strings and variant fall back to null. A missing "event" or "info" object, or an
 * unknown type, makes construction fail.
 */
package de.zenvotor.mobileSDK;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class ScAdInfo {
    private static final String TAG = ScAdInfo.class.getSimpleName();

    /**
     * Event kinds, each paired with the raw name the message carries in event.type; several names
     * differ from the constant, e.g. ON_AD_FINISHED is "AdStopped" and ON_AD_SCHEDULED is
     * "AdLoaded".
     */
    public enum Type {
        ON_AD_CLICKED("AdClickThru"),
        AD_COMPANIONS_DETECTED("AdCompanionsDetected"),
        ON_AD_ERROR("AdError"),
        ON_AD_FINISHED("AdStopped"),
        ON_AD_FIRST_QUARTILE("AdVideoFirstQuartile"),
        ON_AD_IMPRESSION("AdImpression"),
        ON_AD_LINEARITY_CHANGE("AdLinearChange"),
        ON_AD_MANIFEST_LOADED("AdTagParsed"),
        ON_AD_MID_POINT("AdVideoMidpoint"),
        ON_AD_PAUSED("AdPaused"),
        ON_AD_PLAYBACK_FINISHED("AdVideoComplete"),
        ON_AD_PLAYBACK_START("AdVideoStart"),
        ON_AD_PLAYING("AdPlaying"),
        ON_AD_SCHEDULED("AdLoaded"),
        ON_AD_SKIPPED("AdSkipped"),
        ON_AD_SLOT_COMPLETE("AdSlotComplete"),
        ON_AD_SLOT_FINISHED("AdSlotStopped"),
        ON_AD_SLOT_START("AdSlotStart"),
        ON_AD_SLOT_STARTED("AdSlotStarted"),
        ON_AD_STARTED("AdStarted"),
        ON_AD_THIRD_QUARTILE("AdVideoThirdQuartile");

        final String rawValue;

        Type(@NonNull final String rawValue) {
            this.rawValue = rawValue;
        }

        /**
         * Linear search over all constants comparing rawValue exactly and case-sensitively. An
         * unknown name throws IllegalStateException, which the constructor's JSONException handler
         * does not catch, so it reaches the caller unwrapped.
         */
        static Type valueOfRaw(@NonNull final String rawValue) {
            for (final Type type : values()) {
                if (type.rawValue.equals(rawValue)) {
                    return type;
                }
            }
            throw new IllegalStateException("Type with rawValue " + rawValue + " does not exist!");
        }
    }

    /**
     * Matched against info.variant by Variant.valueOf, so the message must use the exact
     * upper-case constant name such as "BUMPER".
     */
    public enum Variant {
        OPENER,
        COMMERCIAL,
        BUMPER,
        SPONSORED,
        CLOSER
    }

    @Nullable
    private Type type;
    @Nullable
    private String issuer;
    private Long timestamp;

    /**
     * -1 in any of these int fields means the key was missing from info or its value could not be
     * read as an int.
     */
    private int currentClip;
    private int totalClips;
    private int currentCommercial;
    private int totalCommercials;
    private int totalCommercialsDuration;
    private int offset;
    @Nullable
    private Variant variant;
    private int duration;
    @Nullable
    private String adId;
    @Nullable
    private String title;
    @Nullable
    private String vendorUrl;
    /**
     * Holds each wrapperTags element as returned by JSONArray.get, so entries may be strings,
     * numbers or nested JSON values; the list stays empty when the key is absent.
     */
    private List<Object> wrapperTags = new ArrayList<>();
    private int errorCode;
    @Nullable
    private String cid;
    @Nullable
    private String gid;

    /**
     * Requires top-level "event" and "info" objects; event's type, issuer and timestamp are
     * mandatory, and every info key is optional. Any JSONException along the way is rethrown as a
     * new JSONException whose message holds the full raw input and the original error text.
     */
    @SuppressWarnings("WeakerAccess")
    ScAdInfo(@NonNull final String rawData) throws JSONException {
        if (ScAdView.DEBUG) Log.d(TAG, "rawData=" + rawData);
        try {
            final JSONObject events = new JSONObject(rawData);

            final JSONObject eventData = events.getJSONObject("event");
            type = Type.valueOfRaw(eventData.getString("type"));
            issuer = eventData.getString("issuer");
            timestamp = eventData.getLong("timestamp");

            final JSONObject info = events.getJSONObject("info");
            currentClip = info.optInt("currentClip", -1);
            totalClips = info.optInt("totalClips", -1);
            currentCommercial = info.optInt("currentCommercial", -1);
            totalCommercials = info.optInt("totalCommercials", -1);
            totalCommercialsDuration = info.optInt("totalCommercialsDuration", -1);
            offset = info.optInt("offset", -1);
            // has() guards only absence; a present but unknown name makes valueOf throw
            // IllegalArgumentException, which is not caught here.
            variant = info.has("variant") ? Variant.valueOf(info.getString("variant")) : null;
            duration = info.optInt("duration", -1);
            // String keys go through getWithDefault rather than optString, so a missing key stays
            // null instead of becoming an empty string.
            adId = getWithDefault(info, "adId", null);
            title = getWithDefault(info, "title", null);
            // The message key is spelled "vendorURL", unlike the field name.
            vendorUrl = getWithDefault(info, "vendorURL", null);
            errorCode = info.optInt("errorCode", -1);
            cid = getWithDefault(info, "cid", null);
            gid = getWithDefault(info, "gid", null);
            if (info.has("wrapperTags")) {
                final JSONArray wrapperTagArray = info.getJSONArray("wrapperTags");
                for (int i = 0; i < wrapperTagArray.length(); i++) {
                    wrapperTags.add(wrapperTagArray.get(i));
                }
            }
        } catch (JSONException e) {
            throw new JSONException("Could not construct AdInfo for rawData=" + rawData + ", because of " + e);
        }
    }

    /**
     * Returns the raw value under key, or defaultValue when the key is absent or get fails. The
     * cast to T is unchecked, so the value's real type is first checked where the caller assigns
     * it.
     */
    private <T> T getWithDefault(@NonNull final JSONObject jsonObject, @NonNull final String key, @Nullable final T defaultValue) {
        Object result;
        if (jsonObject.has(key)) {
            try {
                result = jsonObject.get(key);
            } catch (JSONException e) {
                e.printStackTrace();
                result = defaultValue;
            }
        } else {
            result = defaultValue;
        }

        //noinspection unchecked
        return (T) result;
    }

    @Nullable
    public Type getType() {
        return type;
    }

    @Nullable
    public String getIssuer() {
        return issuer;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public int getCurrentClip() {
        return currentClip;
    }

    public int getTotalClips() {
        return totalClips;
    }

    public int getCurrentCommercial() {
        return currentCommercial;
    }

    public int getTotalCommercials() {
        return totalCommercials;
    }

    public int getTotalCommercialsDuration() {
        return totalCommercialsDuration;
    }

    public int getOffset() {
        return offset;
    }

    @Nullable
    public Variant getVariant() {
        return variant;
    }

    public int getDuration() {
        return duration;
    }

    @Nullable
    public String getAdId() {
        return adId;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    @Nullable
    public String getVendorUrl() {
        return vendorUrl;
    }

    /**
     * Returns the internal list itself, so changes made by the caller show up in this object.
     */
    @NonNull
    public List<Object> getWrapperTags() {
        return wrapperTags;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Nullable
    public String getCid() {
        return cid;
    }

    @Nullable
    public String getGid() {
        return gid;
    }

    @Override
    public String toString() {
        return toString(false);
    }

    /**
     * With html true, only the type is wrapped in <b> tags. String fields are quoted, and null
     * ones print as the text null, e.g. adId='null'.
     */
    public String toString(final boolean html) {
        return "ScAdInfo{" +
                (html ? "type=<b>" + type + "</b>" : "type=" + type) +
                ", issuer='" + issuer + "'" +
                ", timestamp=" + timestamp +
                ", currentClip=" + currentClip +
                ", totalClips=" + totalClips +
                ", currentCommercial=" + currentCommercial +
                ", totalCommercials=" + totalCommercials +
                ", totalCommercialsDuration=" + totalCommercialsDuration +
                ", offset=" + offset +
                ", variant=" + variant +
                ", duration=" + duration +
                ", adId='" + adId + '\'' +
                ", title='" + title + '\'' +
                ", vendorUrl='" + vendorUrl + '\'' +
                ", wrapperTags=" + wrapperTags +
                ", errorCode=" + errorCode +
                ", cid='" + cid + '\'' +
                ", gid='" + gid + '\'' +
                '}';
    }
}
