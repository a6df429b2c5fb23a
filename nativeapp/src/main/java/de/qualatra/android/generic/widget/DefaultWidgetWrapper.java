/*
 * Flattens a parsed section feed into a short list of widget teaser items. setItems walks the
 * top-level entries, and parseEntries recurses into list-type entries while turning teaser-type
 * leaves into WidgetItemModel objects through getWidgetItemModel. Browser articles and entries
 * without a content id are dropped. The items list is the state all three methods share. getResult
 * returns it, and it stays null until setItems or Jackson fills it.
 */
package de.qualatra.android.generic.widget;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.model.ModelUtils;
import de.qualatra.android.generic.model.parsers.AbstractWrapper;
import de.velbefen.android.generic.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DefaultWidgetWrapper extends AbstractWrapper<List<WidgetItemModel>> {

    /**
     * Bound to the JSON "entries" key. setItems clears and reuses this same list, so a list
     * obtained earlier from getResult changes along with it.
     */
    @JsonProperty("entries")
    private List<WidgetItemModel> items;

    /**
     * Cap used outside dev builds: a feed with twenty teaser leaves yields at most five items.
     */
    private static final int TEASER_COUNT = 5;

    /**
     * Jackson sends every JSON key that has no matching property here, so an unknown key is logged
     * rather than failing the parse.
     */
    @JsonAnySetter
    public void handleUnknown(String key, Object value) {
        ModelUtils.logUnknown(key, value, this.getClass().getName());
    }

    /**
     * Null data leaves any previous items untouched. The cap is checked before each top-level
     * entry, so once nested lists have filled it, the remaining entries are never visited.
     */
    public void setItems(List<GujSectionEntry> data) {
        if (data == null) {
            Log.warn("Widget - setItems - data is null");
            return;
        }
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        for (int i = 0; i < data.size() && items.size() < getTeaserCountLimit(); i++) {
            GujSectionEntry entry = data.get(i);
            parseEntries(entry);
        }
    }

    /**
     * List entries contribute their children in order, and teaser entries contribute themselves;
     * null entries and other types add nothing. Each loop tests the cap before every child and
     * each leaf adds at most one item, so the list never grows past the limit.
     */
    private void parseEntries(GujSectionEntry entry) {
        if (entry == null || entry.type == null) {
            return;
        }
        if (entry.type == GujSectionEntry.Type.LIST ||
                entry.type == GujSectionEntry.Type.LIST_BLOGS ||
                entry.type == GujSectionEntry.Type.LIST_DOUBLE_COLUMN) {
            if (entry.entries != null) {
                for (int j = 0; j < entry.entries.size() && items.size() < getTeaserCountLimit(); j++) {
                    GujSectionEntry subEntry = entry.entries.get(j);
                    parseEntries(subEntry);
                }
            }
        } else if (entry.type == GujSectionEntry.Type.LARGE
                || entry.type == GujSectionEntry.Type.VIDEO
                || entry.type == GujSectionEntry.Type.MEDIUM
                || entry.type == GujSectionEntry.Type.SMALL
                || entry.type == GujSectionEntry.Type.TEXT
                || entry.type == GujSectionEntry.Type.BLOG
                || entry.type == GujSectionEntry.Type.SECTION) {
            WidgetItemModel item = getWidgetItemModel(entry);
            if (item != null) {
                items.add(item);
            }
        }
    }

    /**
     * Returns null for BROWSER articles and for a null or empty contentId, and parseEntries skips
     * null.
     */
    private WidgetItemModel getWidgetItemModel(GujSectionEntry entry) {
        if (entry.articleType == GujSectionEntry.ArticleType.BROWSER) {
            return null;
        }
        WidgetItemModel widgetItemModel = WidgetItemModel.getNewInstance();
        widgetItemModel.kicker = entry.kicker;
        widgetItemModel.headline = entry.headline;
        widgetItemModel.contentId = entry.contentId;
        widgetItemModel.linkUrl = entry.linkUrl;
        widgetItemModel.setImages(entry.images);
        widgetItemModel.articleType = entry.articleType;

        // The content id is later sent as the article id of a click, so an item without one is
        // discarded even after its fields were copied.
        if (TextUtils.isEmpty(widgetItemModel.contentId)) {
            widgetItemModel = null;
        }
        return widgetItemModel;
    }

    @Override
    public List<WidgetItemModel> getResult() {
        return items;
    }

    /**
     * Dev builds read the cap from preferences on every call, so a changed setting applies to the
     * next parse.
     */
    private int getTeaserCountLimit(){
        return AppContext.isDev() ? AppContext.prefs().getWidgetTeaserCount() : TEASER_COUNT;
    }
}
