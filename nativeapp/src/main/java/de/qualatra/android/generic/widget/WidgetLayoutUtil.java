/*
 * Turns a height into a count of 72-unit cells, at least one: 150 gives 2.
 */
package de.qualatra.android.generic.widget;

public class WidgetLayoutUtil {

    public static int getCellCountHeight(int height) {
        return Math.max(1, height / 72);
    }
}
