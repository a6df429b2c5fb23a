/*
 * Builds the player's init script by reading the smartPlayInit.js asset as a format template. It
 * fills the template with the ad tag, header text, offset, a debug flag and three generated parts:
 * optional layout CSS, a behaviour matrix and an environmentVars block. generateSmartPlayInit
 * takes each device value from ScConfigurator overrides, falls back to live device readings, and
 * then hands everything to the internal formatter.
 */
package de.zenvotor.mobileSDK;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Assembles the "${assets}/smartplay/smartPlayInit.js" based on the given values
 */
class ScSmartPlayInitGenerator {

	/**
	 * Used when ScConfigurator returns no custom matrix; it is inserted verbatim, trailing comma
	 * included.
	 */
	static final String BEHAVIOUR_MATRIX =
			"behaviourMatrix: {\n" +
			"        init: {\n" +
			"            muted: false,\n" +
			"            collapsed: false,\n" +
			"            paused: true\n" +
			"        },\n" +
			"        onScreen: {\n" +
			"            muted: false\n" +
			"        },\n" +
			"        offScreen: {\n" +
			"            paused: true\n" +
			"        }\n" +
			"    },\n";
	/**
	 * Filled with the stylesheet URI only when one is configured; otherwise an empty string takes
	 * its place.
	 */
	private static final String CUSTOM_CSS = "\n" +
			"        layout: {\n" +
			"            source: '%1$s'\n" +
			"        },";
	/**
	 * Device type and reachability are formatted through toString(), and width and height as
	 * decimal integers. %5$s receives the optional extra entries built by buildEnvironmentVars.
	 */
	private static final String ENVIRONMENT_VARS = "environmentVars: {\n" +
			"        deviceType: '%1$s',\n" +
			"        networkReachability: '%2$s',\n" +
			"        deviceScreenSize: {\n" +
			"            width: %3$d,\n" +
			"            height: %4$d\n" +
			"        }%5$s\n" + // %5$s: optional desiredBitrate/desiredMimeTypes
			"    },\n";

	@NonNull
	static String generateSmartPlayInit(@NonNull Context context,
										@NonNull String adTag,
										@NonNull String adHeaderText,
										int adOffset) {

		ScConfigurator.DeviceType deviceType = ScConfigurator.getCustomDeviceType();
		if (deviceType == null) {
			deviceType = ScConfigurator.DeviceType.getCurrent(context);
		}
		ScConfigurator.NetworkReachability networkReachability = ScConfigurator.getCustomNetworkReachability();
		if (networkReachability == null) {
			networkReachability = ScConfigurator.NetworkReachability.getCurrent(context);
		}

		int screenWidth = ScConfigurator.getCustomDisplayWidth();
		// A negative custom size means none is configured; the ScreenSizeUtil fallback can itself
		// be -1, which then goes into the script unchanged.
		if (screenWidth < 0) {
			screenWidth = ScreenSizeUtil.getScreenWidth(context);
		}
		int screenHeight = ScConfigurator.getCustomDisplayHeight();
		if (screenHeight < 0) {
			screenHeight = ScreenSizeUtil.getScreenHeight(context);
		}

		String smartPlayInit = readSmartPlayInit(context);
		return generateSmartPlayInitInternal(smartPlayInit, adTag, adHeaderText, adOffset,
				ScConfigurator.getCustomStyleSheetUri(),
				ScConfigurator.getCustomBehaviourMatrix(),
				deviceType, networkReachability, screenWidth, screenHeight,
				ScConfigurator.getCustomDesiredBitrate(),
				ScConfigurator.getCustomDesiredMimeTypes());
	}

	@NonNull
	private static String generateSmartPlayInitInternal(@NonNull String smartPlayInit,
														@NonNull String adTag,
														@NonNull String adHeaderText,
														int adOffset,
														@Nullable Uri stylesheetUrl,
														@Nullable String behaviourMatrix,
														@NonNull ScConfigurator.DeviceType deviceType,
														@NonNull ScConfigurator.NetworkReachability networkReachability,
														int screenWidth,
														int screenHeight,
														int desiredBitrate,
														@Nullable List<String> desiredMimeTypes) {
		// Placeholders are swapped with given arguments in order of usage
		int debugFlag = ScAdView.DEBUG ? 2 : 0; // 2 enables debug output in the player script
		String customWrapperCss = stylesheetUrl != null
				? String.format(Locale.ENGLISH, CUSTOM_CSS, stylesheetUrl.toString())
				: "";
		if (behaviourMatrix == null) {
			behaviourMatrix = BEHAVIOUR_MATRIX;
		}
		// The template's placeholders receive these seven arguments in exactly this order, so
		// changing the asset's placeholders needs matching changes here; Locale.ENGLISH keeps
		// numbers in ASCII digits.
		return String.format(Locale.ENGLISH, smartPlayInit,
				adTag, adHeaderText, adOffset,
				debugFlag,
				customWrapperCss,
				behaviourMatrix,
				buildEnvironmentVars(deviceType, networkReachability, screenWidth, screenHeight,
						desiredBitrate, desiredMimeTypes));
	}

	private static String buildEnvironmentVars(@NonNull ScConfigurator.DeviceType deviceType,
											   @NonNull ScConfigurator.NetworkReachability networkReachability,
											   int screenWidth,
											   int screenHeight,
											   int desiredBitrate,
											   @Nullable List<String> desiredMimeTypes) {
		StringBuilder desireds = new StringBuilder();
		// For example, bitrate 800 and types video/mp4 and video/webm give ",\n desiredBitrate:
		// 800,\n desiredMimeTypes: ['video/mp4', 'video/webm']". A bitrate of zero or less, or a
		// null or empty list, adds nothing, which leaves %5$s empty when both apply.
		if (desiredBitrate > 0) {
			desireds.append(",\n");
			desireds.append("        desiredBitrate: ");
			desireds.append(desiredBitrate);
		}
		if (desiredMimeTypes != null && !desiredMimeTypes.isEmpty()) {
			desireds.append(",\n");
			desireds.append("        desiredMimeTypes: [");
			StringBuilder mimes = new StringBuilder();
			Iterator<String> iterator = desiredMimeTypes.iterator();
			while (iterator.hasNext()) {
				mimes.append("'");
				mimes.append(iterator.next());
				mimes.append("'");
				// A separator is added only when another element follows, so the list has no
				// trailing comma.
				if (iterator.hasNext()) {
					mimes.append(", ");
				}
			}
			desireds.append(mimes);
			desireds.append("]");
		}
		return String.format(Locale.ENGLISH, ENVIRONMENT_VARS,
				deviceType, networkReachability, screenWidth, screenHeight,
				desireds);
	}

	@NonNull
	private static String readSmartPlayInit(@NonNull Context context) {
		try {
			InputStream is = context.getAssets().open("smartplay/smartPlayInit.js");

			int size = is.available();
			byte[] buffer = new byte[size];
			int offset = 0;
			int count;
			// The buffer is sized from available() and read until it is full or read returns
			// nothing more; the string uses only the bytes actually read, decoded with the
			// platform default charset.
			while (offset < size && (count = is.read(buffer, offset, size - offset)) > 0) {
				offset += count;
			}
			is.close();

			return new String(buffer, 0, offset);
		} catch (IOException e) {
			e.printStackTrace();
			// A missing or unreadable asset becomes an unchecked exception, so
			// generateSmartPlayInit throws instead of returning a script.
			throw new IllegalStateException("can not find smartPlayInit.js");
		}
	}

}
