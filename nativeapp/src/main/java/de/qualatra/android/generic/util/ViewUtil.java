/*
 * Adds two debug and styling helpers to the base view utilities: one logs visibility and height
 * through a whole view tree, the other applies the theme's selectable background.
 */
package de.qualatra.android.generic.util;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import de.velbefen.android.generic.util.Log;

public class ViewUtil extends de.velbefen.android.generic.util.ViewUtil {
    
    /**
     * Logs the view, then recurses into its children with "--" appended, so each level of depth
     * adds one "--". The longer prefix is local to this call, so siblings share it.
     */
    public static void logVisibility(String tag, View view, String prefix) {
        if(view == null) {
            return;
        }
        Log.registerInstance(tag);

        Log.debug(String.format("%s: %s visibility: %d, view: %s",
                tag, prefix, view.getVisibility(), view.toString()));

        Log.debug(String.format("%s: %s height: %d, view: %s",
                tag, prefix, view.getHeight(), view.toString()));

        if(view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            if(viewGroup.getChildCount() > 0) {
                prefix += "--";
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    logVisibility(tag, viewGroup.getChildAt(i), prefix);
                }
            }
        }
    }
    
    public static void setSelectableItemBackground(View view) {
        TypedValue outValue = new TypedValue();
        // Resolves the theme attribute to a drawable resource id, following references because of
        // the true flag, and uses that id as the background.
        view.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        view.setBackgroundResource(outValue.resourceId);
    }
}
