package de.velbefen.android.generic.util;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds all views of one class in a view tree.
 */
public class ViewUtilByInstance<T extends View> {

	private final Class<T> clazz;

	public ViewUtilByInstance(Class<T> clazz) {
		this.clazz = clazz;
	}

	/**
	 * The root itself and all its descendants that are instances of the class, in depth-first
	 * order.
	 */
	public List<T> find(View root) {
		List<T> result = new ArrayList<T>();
		find(root, result);
		return result;
	}

	private void find(View view, List<T> result) {
		if (clazz.isInstance(view)) {
			result.add(clazz.cast(view));
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				find(group.getChildAt(i), result);
			}
		}
	}
}
