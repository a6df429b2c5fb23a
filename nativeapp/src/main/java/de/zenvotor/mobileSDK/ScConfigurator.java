/*
 * Keeps ad settings in static fields, so one value per setting is shared by the whole process and
 * lasts until it is set again. Public setters store values as given, and the matching getters, all
 * package-private except the MIME-type one, read them back. Unset settings read as null, false or
 * -1. The two nested enums also detect the current network and device type from a Context,
 * independent of the stored custom values.
 */
package de.zenvotor.mobileSDK;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Locale;

@SuppressWarnings("unused")
public class ScConfigurator {
    /**
     * Null until setCustomStyleSheetUri is called, and passing null clears it again.
     */
    @Nullable
    private static Uri customStyleSheetUri;
    /**
     * Defaults to "0" so the getter has a value before any setter is called.
     */
    @NonNull
    private static String advertiserId = "0";
    @Nullable
    private static String customBehaviourMatrix;
    /**
     * A static boolean starts false, so extended click-through is off until enabled.
     */
    private static boolean useExtendedClickThru;
    /**
     * DeviceType.getCurrent does not read this field; a stored custom type and the detected one
     * are separate values.
     */
    @Nullable
    private static DeviceType customDeviceType;
    /**
     * NetworkReachability.getCurrent ignores this field too, so setting it does not change what
     * detection returns.
     */
    @Nullable
    private static NetworkReachability customNetworkReachability;
    /**
     * -1 is the unset value for this and the other int settings below.
     */
    private static int customDisplayWidth = -1;
    private static int customDisplayHeight = -1;
    private static int customDesiredBitrate = -1;
    @Nullable
    private static String customAdHeaderText;
    private static int customSkipOffset = -1;
    @Nullable
    private static String customAdTag;
    /**
     * Stored as passed, so later changes the caller makes to the list are seen here.
     */
    @Nullable
    private static List<String> customDesiredMimeTypes;

    public static void setCustomStyleSheetUri(@Nullable final Uri customStyleSheetUri) {
        ScConfigurator.customStyleSheetUri = customStyleSheetUri;
    }

    @Nullable
    static Uri getCustomStyleSheetUri() {
        return customStyleSheetUri;
    }

    /**
     * Replaces the "0" default for every later reader in the process; the value is stored without
     * any check.
     */
    public static void setAdvertiserId(@NonNull final String customAdvertiserId) {
        ScConfigurator.advertiserId = customAdvertiserId;
    }

    @NonNull
    static String getAdvertiserId() {
        return advertiserId;
    }

    public static void setCustomBehaviourMatrix(@Nullable final String customBehaviourMatrix) {
        ScConfigurator.customBehaviourMatrix = customBehaviourMatrix;
    }

    @Nullable
    static String getCustomBehaviourMatrix() {
        return customBehaviourMatrix;
    }

    public static void useExtendedClickThru(final boolean useExtendedClickThru) {
        ScConfigurator.useExtendedClickThru = useExtendedClickThru;
    }

    static boolean isUseExtendedClickThru() {
        return ScConfigurator.useExtendedClickThru;
    }

    public static void setCustomDeviceType(@Nullable final DeviceType customDeviceType) {
        ScConfigurator.customDeviceType = customDeviceType;
    }

    @Nullable
    static DeviceType getCustomDeviceType() {
        return ScConfigurator.customDeviceType;
    }

    public static void setCustomNetworkReachability(@Nullable final NetworkReachability customNetworkReachability) {
        ScConfigurator.customNetworkReachability = customNetworkReachability;
    }

    @Nullable
    static NetworkReachability getCustomNetworkReachability() {
        return customNetworkReachability;
    }

    /**
     * Any int is kept, including 0 or negative numbers; only -1 matches the unset default.
     */
    public static void setCustomDisplayWidth(int customDisplayWidth) {
        ScConfigurator.customDisplayWidth = customDisplayWidth;
    }

    static int getCustomDisplayWidth() {
        return ScConfigurator.customDisplayWidth;
    }

    public static void setCustomDisplayHeight(int customDisplayHeight) {
        ScConfigurator.customDisplayHeight = customDisplayHeight;
    }

    static int getCustomDisplayHeight() {
        return ScConfigurator.customDisplayHeight;
    }

    public enum NetworkReachability {
        WWAN,
        WIFI,
        UNREACHABLE;

        @Override
        public String toString() {
            // Locale.ROOT keeps the lower-casing fixed. For example, WIFI gives "wifi" even under
            // a Turkish locale, where default lower-casing would give a dotless i.
            return super.toString().toLowerCase(Locale.ROOT);
        }

        /**
         * Only Wi-Fi and mobile networks map to a value. Any other active network type, no active
         * network, or no ConnectivityManager all give UNREACHABLE.
         */
        @NonNull
        public static NetworkReachability getCurrent(@NonNull final Context context) {
            NetworkReachability networkReachability = UNREACHABLE;
            // getSystemService may return null, and that case skips detection and keeps
            // UNREACHABLE.
            final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                final NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                if (activeNetwork != null) {
                    if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                        networkReachability = WIFI;
                    } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                        networkReachability = WWAN;
                    }
                }
            }
            return networkReachability;
        }
    }

    public enum DeviceType {
        MOBILE,
        TABLET,
        DESKTOP,
        TV;

        @Override
        public String toString() {
            // Because toString lower-cases (TV gives "tv"), passing a toString result back through
            // valueOf throws IllegalArgumentException; use name() for round trips.
            return super.toString().toLowerCase(Locale.ROOT);
        }

        /**
         * The device_type resource must hold an exact upper-case constant name such as "TABLET";
         * any other text throws IllegalArgumentException.
         */
        @NonNull
        public static DeviceType getCurrent(@NonNull final Context context) {
            return valueOf(context.getString(R.string.device_type));
        }
    }

    public static void setCustomDesiredBitrate(int customDesiredBitrate) {
        ScConfigurator.customDesiredBitrate = customDesiredBitrate;
    }

    static int getCustomDesiredBitrate() {
        return ScConfigurator.customDesiredBitrate;
    }

    public static void setCustomAdHeaderText(@Nullable String customAdHeaderText) {
        ScConfigurator.customAdHeaderText = customAdHeaderText;
    }

    @Nullable
    static String getCustomAdHeaderText() {
        return ScConfigurator.customAdHeaderText;
    }

    /**
     * Stored under the field customSkipOffset, although the setter and getter names say
     * AdSkipOffset.
     */
    public static void setCustomAdSkipOffset(int customSkipOffset) {
        ScConfigurator.customSkipOffset = customSkipOffset;
    }

    static int getCustomAdSkipOffset() {
        return ScConfigurator.customSkipOffset;
    }

    /**
     * Package-private, unlike the other setters, so only code in this package can set it.
     */
    static void setCustomAdTag(@Nullable String customAdTag) {
        ScConfigurator.customAdTag = customAdTag;
    }

    @Nullable
    static String getCustomAdTag() {
        return customAdTag;
    }

    /**
     * Passing null clears the setting, so the getter returns null again.
     */
    public static void setCustomDesiredMimeTypes(@Nullable List<String> customDesiredMimeTypes) {
        ScConfigurator.customDesiredMimeTypes = customDesiredMimeTypes;
    }

    @Nullable
    public static List<String> getCustomDesiredMimeTypes() {
        // Returns the stored list itself, not a copy, so changes made through the result reach
        // every later reader.
        return customDesiredMimeTypes;
    }
}
