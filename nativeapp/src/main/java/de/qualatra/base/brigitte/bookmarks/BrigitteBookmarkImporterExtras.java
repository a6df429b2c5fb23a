/*
 * Copies two recipe values between a bookmarked object and the bookmark's string extras map.
 * importExtras reads one reflected field per call and stores it as a string under EXTRAS1 or
 * EXTRAS2. exportExtras later parses those strings back into the rating and teaser, but only for
 * RECIPE bookmarks.
 */
package de.qualatra.base.brigitte.bookmarks;

import de.qualatra.android.generic.bookmarks.BookmarkImporterExtrasInterface;
import de.qualatra.android.generic.bookmarks.BookmarkModel;
import de.qualatra.android.generic.bookmarks.annotations.BookmarkAttributeToBeSaved;
import de.qualatra.android.generic.interfaces.RecipeTeaserInterface;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.base.brigitte.adapters.sectionHolders.RecipeHolder;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Saves the rating and teaser of a recipe into the bookmark model's extras
 * and restores them from there.
 */
public class BrigitteBookmarkImporterExtras implements BookmarkImporterExtrasInterface {

    @Override
    public void importExtras(BookmarkModel bookmarkModel, Field field, Object obj, BookmarkAttributeToBeSaved.Extras extras) {
        // Created lazily so the put calls below have a map to write to, even for the first extra.
        if (bookmarkModel.bookmarkExtras == null) {
            bookmarkModel.bookmarkExtras = new HashMap<>();
        }
        try {
            switch (extras) {
            case EXTRAS1:
                // The float is stored through string concatenation; for example 4.5f becomes
                // "4.5", which Float.parseFloat in exportExtras reads back.
                bookmarkModel.bookmarkExtras.put(BookmarkAttributeToBeSaved.Extras.EXTRAS1, field.getFloat(obj) + "");
                break;

            case EXTRAS2:
                String val = (String) field.get(obj);
                // A null teaser is replaced by text built from the object, so obj must then
                // implement RecipeTeaserInterface or the cast throws.
                if (val == null){
                    val = RecipeHolder.prepareTeaserText((RecipeTeaserInterface) obj);
                }
                bookmarkModel.bookmarkExtras.put(BookmarkAttributeToBeSaved.Extras.EXTRAS2, val);
                break;
            default:
                break;
            }

        } catch (IllegalAccessException e) {
        }
    }

    @Override
    public void exportExtras(BookmarkModel bookmarkModel) {
        if (bookmarkModel.bookmarkExtras != null) {
            // Extras of non-recipe bookmarks stay in the map but are not applied.
            if (bookmarkModel.getArticleType() == GujSectionEntry.ArticleType.RECIPE) {
                for (Map.Entry<BookmarkAttributeToBeSaved.Extras, String> entry : bookmarkModel.bookmarkExtras.entrySet()) {
                    switch (entry.getKey()) {
                    case EXTRAS1:
                        bookmarkModel.rating = new GujSectionEntry.Rating();
                        // A stored value that is not a float string makes parseFloat throw
                        // NumberFormatException, which is not caught here.
                        bookmarkModel.rating.ratingValue = Float.parseFloat(entry.getValue());
                        break;
                    case EXTRAS2:
                        bookmarkModel.teaser = entry.getValue();
                        break;
                    default:
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void addExtrasFromTeaser(BookmarkModel model, GujSectionEntry teaser) {
    }
}
