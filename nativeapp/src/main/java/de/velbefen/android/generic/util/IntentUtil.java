package de.velbefen.android.generic.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import de.velbefen.android.generic.app.Constants;
import de.velbefen.android.generic.app.GenericAppContext;
import de.velbefen.android.generic.ui.view.video.receivers.AbstractVideoReceiver;

/**
 * Intents to other apps and the video broadcasts between video views and their activity.
 * Orientation extras carry Configuration.ORIENTATION_* values.
 */
public class IntentUtil {

	// region video broadcasts

	private static void broadcast(Context context, Intent intent) {
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	public static void broadcastOrientationChanged(Context context, int orientation) {
		Intent intent = new Intent(Constants.BROADCAST_ORIENTATION_CHANGED);
		intent.putExtra(AbstractVideoReceiver.EXTRAS_REQUESTED_ORIENTATION, orientation);
		broadcast(context, intent);
	}

	public static void broadcastRequestFullscreenOrientationChanged(Context context, int orientation, int videoViewPosition) {
		Intent intent = new Intent(Constants.BROADCAST_REQUEST_FULLSCREEN_ORIENTATION_CHANGED);
		intent.putExtra(AbstractVideoReceiver.EXTRAS_REQUESTED_ORIENTATION, orientation);
		intent.putExtra(Constants.EXTRAS_LIST_POSITION, videoViewPosition);
		broadcast(context, intent);
	}

	public static void broadcastRequestFullscreenInvalidateOrientationChanged(Context context, int orientation) {
		broadcastRequestFullscreenInvalidateOrientationChanged(context, orientation, null);
	}

	public static void broadcastRequestFullscreenInvalidateOrientationChanged(Context context, int orientation, Bundle extras) {
		Intent intent = new Intent(Constants.BROADCAST_REQUEST_FULLSCREEN_INVALIDATE_ORIENTATION_CHANGED);
		intent.putExtra(AbstractVideoReceiver.EXTRAS_REQUESTED_ORIENTATION, orientation);
		intent.putExtra(Constants.EXTRAS, extras);
		broadcast(context, intent);
	}

	/**
	 * Asks every video view to pause.
	 */
	public static void broadcastRequestVideoPause(Context context) {
		broadcast(context, new Intent(Constants.BROADCAST_REQUEST_VIDEO_PAUSE));
	}

	/**
	 * Asks the video views of the given navigation id (e.g. a fragment's identity hash) to stop.
	 */
	public static void broadcastRequestVideoStop(Context context, int videoId) {
		Intent intent = new Intent(Constants.BROADCAST_REQUEST_VIDEO_STOP);
		intent.putExtra(Constants.EXTRAS_VIDEO_ID, videoId);
		broadcast(context, intent);
	}

	public static void broadcastVideoPlayButtonTapped(Context context, int listPosition, boolean isLooping) {
		Intent intent = new Intent(Constants.BROADCAST_VIDEO_PLAY_BUTTON_TAPPED);
		intent.putExtra(Constants.EXTRAS_LIST_POSITION, listPosition);
		intent.putExtra(Constants.EXTRAS_VIDEO_IS_LOOPING, isLooping);
		broadcast(context, intent);
	}

	/**
	 * @param type one of Constants.EXTRAS_AD_ROLL_TYPE_*_ROLL
	 */
	public static void broadcastVideoRequestInterstitial(Context context, String videoGroupId, int type, String videoLength) {
		Intent intent = new Intent(Constants.BROADCAST_VIDEO_REQUEST_INTERSTITIAL);
		intent.putExtra(Constants.EXTRAS_AD_ROLL_VIDEO_GROUP_ID, videoGroupId);
		intent.putExtra(Constants.EXTRAS_AD_ROLL_TYPE, type);
		intent.putExtra(Constants.EXTRAS_AD_ROLL_VIDEO_LENGTH, videoLength);
		broadcast(context, intent);
	}

	// endregion

	// region other apps

	private static void start(Context context, Intent intent, String chooserTitle) {
		Intent toStart = chooserTitle == null ? intent : Intent.createChooser(intent, chooserTitle);
		if (!(context instanceof Activity)) {
			toStart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(toStart);
		} catch (ActivityNotFoundException e) {
			Log.error("IntentUtil - no activity for " + intent, e);
		}
	}

	/**
	 * Opens the url in a browser app; a null chooser title skips the chooser.
	 */
	public static void browser(Context context, String url, String chooserTitle) {
		start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)), chooserTitle);
	}

	public static void video(Context context, String src) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(src), "video/*");
		start(context, intent, null);
	}

	public static void pdf(Context context, Uri uri, String chooserTitle) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/pdf");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		start(context, intent, chooserTitle);
	}

	/**
	 * @param telUrl a "tel:" url
	 */
	public static void dial(Context context, String telUrl, String chooserTitle) {
		start(context, new Intent(Intent.ACTION_DIAL, Uri.parse(telUrl)), chooserTitle);
	}

	public static void mail(Context context, String subject, String body, String chooserTitle, String... recipients) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_EMAIL, recipients);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		start(context, intent, chooserTitle);
	}

	/**
	 * The store page of the package in the Play store app.
	 */
	public static void googlePlay(Context context, String packageName) {
		start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)), null);
	}

	/**
	 * The store page of the package in the store the app came from (Amazon or Play).
	 */
	public static void market(Context context, String packageName) {
		if (GenericAppContext.isAmazon()) {
			start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=" + packageName)), null);
		} else {
			googlePlay(context, packageName);
		}
	}

	/**
	 * Goes to the home screen, leaving the app in the background.
	 */
	public static void desktop(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		start(context, intent, null);
	}

	public static void showSystemApplicationSettings(Context context) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", context.getPackageName(), null));
		start(context, intent, null);
	}

	/**
	 * Finishes the activity's task and starts the app's launcher activity in a new one.
	 */
	public static void restartApp(Activity activity) {
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
		if (intent == null) {
			Log.error("IntentUtil - restartApp(), no launcher activity.");
			return;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
		activity.finish();
	}

	// endregion
}
