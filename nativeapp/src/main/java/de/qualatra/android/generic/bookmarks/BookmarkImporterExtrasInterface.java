package de.qualatra.android.generic.bookmarks;

import de.qualatra.android.generic.bookmarks.annotations.BookmarkAttributeToBeSaved;
import de.qualatra.android.generic.model.GujSectionEntry;

import java.lang.reflect.Field;

/**
 * If the {@link BookmarkModel} needs more data than the one supplied by {@link BookmarkAttributeToBeSaved} it can be set up via this interface.
 * It needs to be implemented once and supplied to the {@link BookmarkImporter}.
 */
public interface BookmarkImporterExtrasInterface {

    /**
     * Allows the injection of additional data not existing in the teaser model of the given <code>BookmarkModel</code> class.<br>
     * This is called by {@link BookmarkImporter#save(GujSectionEntry)}.
     * @param bookmark The current bookmark to be filled with additional data
     * @param teaser The teaser for filling the bookmark
     */
    public void addExtrasFromTeaser(BookmarkModel bookmark, GujSectionEntry teaser);

    /**
     * By taking the annotation defined extra you know how to take the value of the field from the given object and put it in the
     * bookmark's "extras" map.
     * @param bookmark The bookmark to be filled
     * @param field The annotated field holding the extras value
     * @param detailImpl The object holding the value of the extras field
     * @param annot The extras defined by the field's annotation
     */
    public void importExtras(BookmarkModel bookmark, Field field, Object detailImpl, BookmarkAttributeToBeSaved.Extras annot);

    /**
     * Adds "additional fields" (not existing in the ItemDetails) to the bookmark's "extras" map.
     */
    public void exportExtras(BookmarkModel bookmark);
}
