package de.velbefen.android.generic.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class ViewUtil {

	/**
	 * A view id that does not clash with ids from aapt.
	 */
	public static int generateViewId() {
		return View.generateViewId();
	}

	/**
	 * x and y of the view in its window.
	 */
	public static int[] getLocationInWindow(View view) {
		int[] location = new int[2];
		view.getLocationInWindow(location);
		return location;
	}

	/**
	 * x and y of the view on the screen.
	 */
	public static int[] getLocationOnScreen(View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		return location;
	}

	public static void removeLayoutListenerFromViewTreeObserver(ViewTreeObserver observer,
			ViewTreeObserver.OnGlobalLayoutListener listener) {
		if (observer.isAlive()) {
			observer.removeOnGlobalLayoutListener(listener);
		}
	}

	/**
	 * Sets both sizes in the view's layout params and requests a new layout.
	 */
	public static void setWidthAndHeight(View view, int width, int height) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(width, height);
		} else {
			params.width = width;
			params.height = height;
		}
		view.setLayoutParams(params);
	}
}
