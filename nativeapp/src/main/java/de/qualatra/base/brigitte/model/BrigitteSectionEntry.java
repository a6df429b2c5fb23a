/*
 * Section list entry parsed by Jackson that adds preload data and recipe nutrition to the generic
 * entry. The JSON creator hands type and article type to the base class and copies nested entries
 * into a new list. setPreloadData passes this entry's article type down to the preload object, and
 * getCalories reads from nutrition.
 */
package de.qualatra.base.brigitte.model;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.base.brigitte.model.itemDetail.BrigitteDetailHeaderInterface;

import java.util.ArrayList;
import java.util.List;

public class BrigitteSectionEntry extends GujSectionEntry {

    /**
     * PreloadData of SectionEntry, may be null.
     */
    public PreloadData preloadData;

    public RecipeArticleDetail.Content.Nutrition nutrition;

    public BrigitteSectionEntry() {
        super();
    }

    @JsonCreator
    public BrigitteSectionEntry(@JsonProperty("type") String type,
                                @JsonProperty("articleType") String articleType,
                                @JsonProperty("entries") List<BrigitteSectionEntry> entries) {
        super(type, articleType);
        // Without an entries key, or with a null value, this constructor leaves the entries field
        // untouched.
        if (entries != null) {
            this.entries = new ArrayList<>();
            for (BrigitteSectionEntry entry : entries) {
                this.entries.add(entry);
            }
        }
    }

    /**
     * Stores the preload data and hands this entry's article type on to it.
     */
    public void setPreloadData(PreloadData preloadData) {
        this.preloadData = preloadData;
        // The article type is copied at this moment, so a later change to this entry's article
        // type does not reach the preload data.
        if (this.preloadData != null) {
            preloadData.articleType = this.articleType;
        }
    }

    @Override
    public int getCalories() {
        // An entry without nutrition reports 0 calories.
        if (nutrition == null) {
            return 0;
        } else {
            return nutrition.calories;
        }
    }

    @Override
    @JsonAnySetter
    public void handleUnknown(String key, Object val) {
    }

    /*****************************************
     * INNER CLASS: PRELOAD DATA
     ****************************************/

    public static class PreloadData extends
            de.qualatra.android.generic.model.PreloadData implements
            BrigitteDetailHeaderInterface {
    }

}
