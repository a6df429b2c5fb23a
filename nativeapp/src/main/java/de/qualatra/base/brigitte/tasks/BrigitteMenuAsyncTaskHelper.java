/*
 * Adapts the generic drawer-menu preparation for this app. No dividers are added between sub-item
 * arrays, and margin items are added around top-level lists. Items whose dataUrl matches a
 * configured resource string are retyped as BSC entries so the menu can mark them.
 */
package de.qualatra.base.brigitte.tasks;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.model.GujMenuItem;
import de.qualatra.android.generic.tasks.MenuAsyncTask;
import de.qualatra.android.generic.tasks.MenuAsyncTaskHelper;

import java.util.ArrayList;
import java.util.List;

public class BrigitteMenuAsyncTaskHelper extends MenuAsyncTaskHelper {

    public BrigitteMenuAsyncTaskHelper(MenuAsyncTask task) {
        super(task);
    }

    @Override
    protected void addDividerOnNewArray(int crudeItems, List<GujMenuItem> subItems) {
        //do nothing
    }

    @Override
    protected void onPrepareItemsEnds(List<GujMenuItem> items, int itemCount, boolean subItems) {
        // Only top-level lists get a margin added here; sub-item lists are left as they are.
        if(!subItems) {
            menuAsyncTask.addMargin(items);
        }
    }

    @Override
    protected void onItemsPrepared(List<GujMenuItem> items) {
        super.onItemsPrepared(items);
        menuAsyncTask.addMarginOnPos(items, AppContext.dp2px(20), 0);

        /**
         * check for BSC to mark in menu
         */
        String bscId = AppContext.context().getString(R.string.bsc_menu_item_data_url);
        // bscId comes from getString and is not null, so items with a null dataUrl simply do not
        // match.
        for (GujMenuItem item : items) {
            if (bscId.equals(item.dataUrl)){
                item.type = GujMenuItem.Type.BSC;
            }
        }
    }

    @Override
    protected void addExtraItems(List<GujMenuItem> extraItems) {
        AppContext.isDev();
    }

    /**
     * Builds the drawer list: a 20dp margin first, then every item that has a title. A 3dp margin
     * goes before each item unless the previous kept item is a sponsor or a margin. For example,
     * A, untitled X, B (sponsor), C gives [20dp, A, 3dp, B, C].
     */
    @Override
    protected List<GujMenuItem> prepareDrawerItems(List<GujMenuItem> items) {
        List<GujMenuItem> txtBoxes = new ArrayList<>();
        menuAsyncTask.addMargin(txtBoxes, AppContext.dp2px(20));

        GujMenuItem item;
        GujMenuItem previousMenuItem = null;

        for (GujMenuItem menuItem : items) {

            item = null;
            if (menuItem.title == null) {
                continue;
            }
            item = menuItem;

            if (previousMenuItem != null && previousMenuItem.type != GujMenuItem.Type.SPONSOR
                    && previousMenuItem.type != GujMenuItem.Type.MARGIN) {
                menuAsyncTask.addMargin(txtBoxes, AppContext.dp2px(3));
            }

            txtBoxes.add(item);
            previousMenuItem = menuItem;

        }
        return txtBoxes;
    }
}
