/*
 * Static helpers that share no state: an MD5 hex digest, a readable byte size, a date string, PNG
 * bytes of a bitmap, reading a stream fully, joining strings, the active network's type, a device
 * id built from build properties, and hiding the soft keyboard. Both network methods read the
 * active network through getActiveNetworkInfo. Hashing logs its failures and returns null, while
 * stream reading passes its IOException to the caller.
 */
package de.velbefen.android.generic.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Util {

	/**
	 * Values returned by getConnectionType; any other connected network yields its NetworkInfo
	 * type name instead.
	 */
	public static final String CONNECTION_TYPE_NONE = "NONE";
	public static final String CONNECTION_TYPE_WIFI = "WIFI";
	public static final String CONNECTION_TYPE_MOBILE = "MOBILE";

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes, 32 characters.
	 */
	public static String getMd5Hash(String input) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// Hashing the UTF-8 bytes makes the digest independent of the platform's default
			// charset.
			byte[] digest = md.digest(input.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// Masking with 0xff turns the signed byte into 0..255, so -1 prints as "ff" and
				// not as a negative number; %02x pads 0x0a to "0a", giving two characters per
				// byte.
				hex.append(String.format(Locale.ENGLISH, "%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException | IOException e) {
			Log.error("Util - md5 hash failed.", e);
			// Callers get null when MD5 or UTF-8 is unavailable, so they must check the result.
			return null;
		}
	}

	/**
	 * Human readable size, e.g. 1536 gives "1.5 KB".
	 */
	public static String formatSize(long bytes) {
		if (bytes < 1024) {
			// Returning here keeps exp at least 1 below, because charAt(exp - 1) would fail for
			// exp 0.
			return bytes + " B";
		}
		// exp is the power of 1024 that fits: for 5000, log(5000)/log(1024) is about 1.23,
		// truncated to 1, so 5000 / 1024 = 4.88 prints as "4.9 KB" with the letter picked from
		// "KMGTPE" at exp - 1.
		int exp = (int) (Math.log(bytes) / Math.log(1024));
		return String.format(Locale.ENGLISH, "%.1f %sB", bytes / Math.pow(1024, exp), "KMGTPE".charAt(exp - 1));
	}

	/**
	 * Time of day with milliseconds, e.g. "14:03:22.123".
	 */
	public static String formatDate(long timeMillis) {
		// A new SimpleDateFormat per call avoids sharing a formatter, which is not thread-safe;
		// the pattern includes the date and uses the default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH).format(new Date(timeMillis));
	}

	/**
	 * PNG bytes of the bitmap.
	 */
	public static byte[] bitmapToByteArray(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * Reads the stream to its end and closes it.
	 */
	public static byte[] stream2Bytes(InputStream input) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// Only count bytes are copied from each read, since a read may fill the buffer partly;
			// -1 marks the end.
			byte[] buffer = new byte[8192];
			int count;
			while ((count = input.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} finally {
			// The finally block closes the input even when a read throws, and that exception still
			// reaches the caller.
			input.close();
		}
		return out.toByteArray();
	}

	/**
	 * Joins the non-empty parts with the separator; null parts are skipped.
	 */
	public static String join(String[] parts, String separator) {
		StringBuilder builder = new StringBuilder();
		for (String part : parts) {
			// Skipping empty parts before the separator check avoids doubled separators: {"a",
			// null, "", "b"} with "/" gives "a/b".
			if (part == null || part.length() == 0) {
				continue;
			}
			// The separator goes in only after something was appended, so none leads; an empty
			// array gives "".
			if (builder.length() > 0) {
				builder.append(separator);
			}
			builder.append(part);
		}
		return builder.toString();
	}

	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// No active network, or one not yet connected, counts as no WiFi.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * NONE, WIFI, MOBILE or the type name of the active network.
	 */
	public static String getConnectionType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null || !info.isConnected()) {
			return CONNECTION_TYPE_NONE;
		}
		switch (info.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				return CONNECTION_TYPE_WIFI;
			case ConnectivityManager.TYPE_MOBILE:
				return CONNECTION_TYPE_MOBILE;
			default:
				return info.getTypeName();
		}
	}

	static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service is treated like having no active network, which both
		// callers map to not connected.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/**
	 * Id built from the device's build properties; equal for devices of one model and build.
	 */
	public static String getDeviceHardwareUid() {
		return Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER
				+ Build.MODEL + Build.PRODUCT;
	}

	public static void hideSoftwareKeyboard(Context context, View view) {
		// A null context or view makes the call do nothing instead of throwing.
		if (context == null || view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// Flags 0 hides the keyboard however it was shown; any view in the window supplies the
			// needed token.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
