package de.qualatra.android.generic.tasks;

import android.provider.Settings;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.model.GujMenuItem;
import de.velbefen.android.generic.util.Util;

import java.util.Arrays;
import java.util.List;

/**
 * Hooks used by MenuAsyncTask while building the menu; subclasses override them to customise
 * sections and drawer items.
 */
public class MenuAsyncTaskHelper {

    protected final MenuAsyncTask menuAsyncTask;

    /**
     * construct object with menuAsyncTask
     * @param menuAsyncTask
     */
    public MenuAsyncTaskHelper(final MenuAsyncTask menuAsyncTask) {
        this.menuAsyncTask = menuAsyncTask;
    }

    /**
     * iterates through all menu sections and adds dividers and all items
     * @param miw
     * @param items
     */
    protected void prepareItems(final MenuAsyncTask.MenuItemsWrapper miw, final List<GujMenuItem> items) {
        // idx counts sections. Section 0 gets the start page title on its first item, and every
        // later section is preceded by a divider.
        int idx = 0;

        // for each dimension
        for (final GujMenuItem[] rootItems : miw.menuSections) {

            // An empty first section gets no title.
            if (idx == 0 && rootItems.length > 0) {
                rootItems[0].actionBarTitle = AppContext.context().getString(R.string.startseite_name);
            }

            // add a divider for every dimension beginning with the second item
            // in
            // the menu
            addDividerOnNewArray(idx, items);

            // now add the menu items of this dimension
            addAllDimensionItems(items, rootItems);

            // onPrepareItemsEnds fires after every dimension
            onPrepareItemsEnds(items, idx, idx + 1 == miw.menuSections.length);
            idx++;
        }
        // Runs once, after every section has been added.
        onItemsPrepared(items);
    }

    /**
     * Called once after every section has been added. At this point all section items are available.
     * @param items list of all drawer's menu items
     */
    protected void onItemsPrepared(List<GujMenuItem> items) {
        // modify Recommender url

        for (GujMenuItem it : items) {
            // dataUrl is used as a format pattern, and the hash fills its placeholder. A URL
            // without a placeholder comes back unchanged.
            if (it.type == GujMenuItem.Type.RECO) {
                // md5 hash of the hardware uid followed by the android id
                String androidId = Settings.Secure.getString(AppContext.context().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                androidId = Util.getDeviceHardwareUid() + androidId;
                androidId = Util.getMd5Hash(androidId);

                it.dataUrl = String.format(it.dataUrl, androidId);
            }
        }
    }

    /**
     * adds a divider for every dimension beginning with the second item in the menu
     * 
     * @param idx
     * @param items
     */
    protected void addDividerOnNewArray(final int idx, final List<GujMenuItem> items) {
        if (idx != 0) {
            menuAsyncTask.addDivider(items);
        }
    }

    /**
     * add each of the rootItems
     * 
     * @param items
     * @param rootItems
     */
    protected void addAllDimensionItems(final List<GujMenuItem> items, final GujMenuItem[] rootItems) {
        // Items are added by reference, keeping their order within the section.
        items.addAll(Arrays.asList(rootItems));
    }

    /**
     * hook to add extra items to the menu items
     * 
     * @param items
     */
    protected void addExtraItems(final List<GujMenuItem> items) {
    }

    /**
     * hook/callback into prepareItems, fired after every dimension
     * 
     * @param items
     * @param idx
     * @param isLastDimension
     */
    protected void onPrepareItemsEnds(final List<GujMenuItem> items, final int idx, final boolean isLastDimension) {
    }

    /**
     * @param drawerItems
     * @return new drawer menu items; override to manipulate the drawer items
     */
    protected List<GujMenuItem> prepareDrawerItems(final List<GujMenuItem> drawerItems) {
        // By default the same list is returned unchanged.
        return drawerItems;
    }
}
