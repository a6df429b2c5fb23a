package de.qualatra.android.generic.tasks;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.context.GlobalConfig;
import de.qualatra.android.generic.model.GujMenuItem;
import de.qualatra.android.generic.model.ModelUtils;
import de.velbefen.android.generic.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Async task to download and construct the app's menu items
 *
 */
public class MenuAsyncTask extends AbstractGujHttpAsyncTask<Map<GujMenuItem.Context, List<GujMenuItem>>> {

    /**
     * Created during field initialization with this, so the factory can supply a helper subclass
     * bound to this task.
     */
    private final MenuAsyncTaskHelper menuAsyncTaskHelper = AppContext.factory().getMenuAsyncTaskHelper(this);

    public MenuAsyncTask(final String url) {
        super(url, AppContext.httpAsyncTaskConfiguration());
    }

    @Override
    protected Map<GujMenuItem.Context, List<GujMenuItem>> extendedPostDoInBackground(final byte[] jsonBytes) {
        // All three context lists exist even when parsing fails, so result.get for DRAWER, TAB or
        // SETTINGS always returns a list.
        final Map<GujMenuItem.Context, List<GujMenuItem>> result = new HashMap<GujMenuItem.Context, List<GujMenuItem>>();
        List<GujMenuItem> drawerItems = new ArrayList<GujMenuItem>();
        List<GujMenuItem> tabItems = new ArrayList<GujMenuItem>();
        List<GujMenuItem> settingsItems = new ArrayList<GujMenuItem>();
        result.put(GujMenuItem.Context.DRAWER, drawerItems);
        result.put(GujMenuItem.Context.TAB, tabItems);
        result.put(GujMenuItem.Context.SETTINGS, settingsItems);
        try {
            // convert JSON to the menu items wrapper
            final MenuItemsWrapper miw = AppContext.getJacksonObjectMapper().readValue(jsonBytes,
                    MenuItemsWrapper.class);
            // A null wrapper yields three empty lists.
            if(miw == null) {
            	return result;
            }

            // 0 means the value is absent, so the stored interstitial frequency is left unchanged.
            if (miw.interstitialFreq != 0) {
                AppContext.prefs().setGIF(miw.interstitialFreq);
            }

            List<GujMenuItem> allItems = new ArrayList<GujMenuItem>();


            // Sections with dividers come first, then the helper's extra items. Both are added
            // before the type filter, so extra items without a type are dropped too.
            menuAsyncTaskHelper.prepareItems(miw, allItems);
            menuAsyncTaskHelper.addExtraItems(allItems);

            // When the feed needs a newer version than the app supports, a static flag is set.
            // Nothing here resets it.
            if (miw.minCompatibleVersion > AppContext.getMinCompatibleFeedVersion()) {
                MenuAsyncTask.isAppDisabled = true;
            }

            // After a removal the index steps back, so the next item, now shifted into slot i, is
            // not skipped.
            for (int i = 0; i < allItems.size(); i++) {

                final GujMenuItem item = allItems.get(i);
                // drop items without type
                if (item.type == null) {
                    allItems.remove(i);
                    i--;
                    continue;
                }

            }

            // if there are items, append a margin to the menu
            if (allItems.size() != 0) {
                // Added after filtering, so the margin is always the last item, and it goes to the
                // drawer only.
                addMargin(allItems);
            }

            // Sort items by Context
            for (GujMenuItem menuItem : allItems) {
                // An item with several contexts is added to each matching list, keeping its
                // relative order.
                if (menuItem.context.contains(GujMenuItem.Context.DRAWER)) {
                    result.get(GujMenuItem.Context.DRAWER).add(menuItem);
                }
                if (menuItem.context.contains(GujMenuItem.Context.SETTINGS)) {
                    result.get(GujMenuItem.Context.SETTINGS).add(menuItem);
                }
                if (menuItem.context.contains(GujMenuItem.Context.TAB)) {
                    result.get(GujMenuItem.Context.TAB).add(menuItem);
                }
            }

            // The helper's prepareDrawerItems allows changing the drawer items
            result.put(GujMenuItem.Context.DRAWER, menuAsyncTaskHelper.prepareDrawerItems(result.get(GujMenuItem.Context.DRAWER)));

        } catch (final Exception e) {
            // Errors are only logged. The lists filled so far are returned and failed is not set.
            Log.error("Exception while parsing json", e);
        }

        return result;
    }

    /**
     * Static, so it is shared by all instances and outlives this task.
     */
    public static boolean isAppDisabled;

    /**
     * Add the drawer's divider to the list of menu items
     *
     * @param items {@link List} of {@link GujMenuItem} to add the divider to
     */
    public void addDivider(final List<GujMenuItem> items) {
        // Dividers belong to the drawer only.
        final GujMenuItem divider = new GujMenuItem();
        divider.type = GujMenuItem.Type.DIVIDER;
        divider.context.add(GujMenuItem.Context.DRAWER);
        items.add(divider);
    }

    /**
     * Append a margin element to the drawer's menu items
     *
     * @param items {@link List} of {@link GujMenuItem} to add the margin to
     */
    public void addMargin(final List<GujMenuItem> items) {
        addMargin(items, -1);
    }

    /**
     * Append a margin element to the drawer's menu items
     *
     * @param items {@link List} of {@link GujMenuItem} to add the margin to
     * @param size  size of the margin, -1 for the default
     */
    public void addMargin(final List<GujMenuItem> items, final int size) {
        final GujMenuItem margin = new GujMenuItem();
        // -1 leaves rowConfiguration null so the default margin height applies.
        if (size != -1) {
            margin.rowConfiguration = new GujMenuItem.RowConfiguration();
            margin.rowConfiguration.height = size;
        }
        margin.type = GujMenuItem.Type.MARGIN;
        margin.context.add(GujMenuItem.Context.DRAWER);
        items.add(margin);
    }

    public void addMarginOnPos(final List<GujMenuItem> items, final int size, int position) {
        final GujMenuItem margin = new GujMenuItem();
        if (size != -1) {
            margin.rowConfiguration = new GujMenuItem.RowConfiguration();
            margin.rowConfiguration.height = size;
        }
        margin.type = GujMenuItem.Type.MARGIN;
        margin.context.add(GujMenuItem.Context.DRAWER);
        // Clamps the position to 0..size. On a 5-item list, 12 becomes 5 (append) and -3 becomes
        // 0.
        position = Math.max(0, Math.min(items.size(), position));
        items.add(position, margin);
    }

    /**
     * Pojo to hold (a) the min. compatible version to decide if the app remains clickable and (b) the actual menu items
     *
     */
    public static class MenuItemsWrapper {

        /**
         * min. compatible version
         */
        @JsonProperty("min_compatible_version")
        public int             minCompatibleVersion;

        /**
         * menu items
         */
        @JsonProperty("menu_sections")
        public GujMenuItem[][] menuSections;

        /**
         * interstitial frequency
         */
        public int interstitialFreq;

        /**
         * update interval in ms in which html widgets are updating their height
         */
        public void setHeightUpdateIntervalMs(final long heightUpdateIntervalMs) {
            // Jackson calls this setter for the heightUpdateIntervalMs property. The value goes
            // into a static global, not into the wrapper.
            GlobalConfig.htmlWidgetHeightUpdateIntervalMs = heightUpdateIntervalMs;
        }

        /**
         * Keys without a mapped property are logged here instead of failing the parse.
         */
        @JsonAnySetter
        public void handleUnknown(final String key, final Object value) {
            ModelUtils.logUnknown(key, value, getClass().getName());
        }
    }
}
