package de.qualatra.android.generic.navigation;

import android.graphics.Point;

import androidx.annotation.NonNull;

import de.qualatra.android.generic.model.GujMenuItem;

import java.util.List;

public class NavigationUtil {

    /**
     * find item with boolean isHome == true
     * (if the home item is of type _SPECIAL, the item directly behind it will be returned)
     */
    @NonNull
    public static Point getHomeItemIndex(List<GujMenuItem> menuItems) {
        // Only x carries the index and y always stays 0. With a null list or no home item, the
        // result is index 0.
        Point homeItemIndex = new Point(0, 0);
        if (menuItems != null) {
            for (int i = 0; i < menuItems.size(); i++) {
                if (menuItems.get(i).isHome) {
                    homeItemIndex.x = i;
                    break;
                }
            }
            // home item must not be of type _SPECIAL
            // if so, take the item directly behind the home item instead
            if (menuItems.size() >  homeItemIndex.x+1   // make sure an item exists behind the home item
                && menuItems.get(homeItemIndex.x).type == GujMenuItem.Type._SPECIAL) {
                homeItemIndex.x += 1;
            }
        }
        return homeItemIndex;
    }
}
