/*
 * Reads the default display's size in pixels from the WindowManager, giving its x or y component,
 * or -1 when the service is unavailable; each call queries the display again.
 */
package de.zenvotor.mobileSDK;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

import androidx.annotation.NonNull;

class ScreenSizeUtil {

	static int getScreenWidth(@NonNull Context context) {
		WindowManager vm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		if (vm == null) {
			return -1;
		} else {
			Point size = new Point();
			vm.getDefaultDisplay().getSize(size);
			return size.x;
		}
	}

	static int getScreenHeight(@NonNull Context context) {
		WindowManager vm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		if (vm == null) {
			return -1;
		} else {
			Point size = new Point();
			vm.getDefaultDisplay().getSize(size);
			return size.y;
		}
	}

}
