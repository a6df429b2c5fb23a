/*
 * Shows toasts while throttling per type: once a toast of a type is shown, further toasts of that
 * type are dropped until its stored next-show time has passed.
 */
package de.velbefen.android.generic.util;

import android.content.Context;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

public class ToastQueueHandler {

	private static Map<ToastType, Long> toastTracker = new HashMap<ToastType, Long>();

	public enum ToastType {

		BOOKMARK_ERROR,
		BOOKMARK_INFO,
		BOOKMARK_ADDED,
		BOOKMARK_REMOVED,
		GENERIC,
		CONNECTION,
		VIDEO
	}

	public static void showToast(ToastType toastType, Context context, int resource, int duration) {

		showToast(toastType, context, context.getString(resource), duration);
	}

	public static void showToast(ToastType toastType, Context context, String text, int duration) {

		if (toastTracker.containsKey(toastType) && toastTracker.get(toastType) >= System.currentTimeMillis()) {

			Log.debug("Toast of type: " + toastType + " not shown, too early.");

		} else {

			Toast.makeText(context, text, duration).show();

			// Custom durations match neither case and keep the current time, so they block only
			// calls within the same millisecond.
			long nextShowTime = System.currentTimeMillis();

			switch (duration) {

				case (Toast.LENGTH_LONG): {

					// Toast.LENGTH_LONG is 1, so this adds 6000 ms; a long toast shown at t blocks
					// its type until t+6000.
					nextShowTime = System.currentTimeMillis() + (Toast.LENGTH_LONG == 0 ? 4000 : 6000);

					break;
				}

				case (Toast.LENGTH_SHORT): {

					// Toast.LENGTH_SHORT is 0, so this adds 4000 ms.
					nextShowTime = System.currentTimeMillis() + (Toast.LENGTH_SHORT == 0 ? 4000 : 6000);

					break;
				}
			}

			toastTracker.put(toastType, nextShowTime);
		}
	}
}
