/*
 * Runtime-retained annotation that marks fields or local variables for the bookmarks database, so
 * reflection can read each mark's valueType and extras.
 */
package de.qualatra.android.generic.bookmarks.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Mark fields to persist in Bookmarks database. 
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.LOCAL_VARIABLE })
public @interface BookmarkAttributeToBeSaved {
    
    // BookmarksExtrasTable.insertRow stores a constant's name() in the type column, so renaming a
    // constant changes stored rows.
    public enum Extras {
        NONE, EXTRAS1, EXTRAS2
    }

    public enum ValueTypeToBeSaved {
        NONE, CONTENT_ID, LINK_URL, TITLE, TEASER, TEASER_IMAGE, ARTICLE_TYPE, IMAGE, RELATED, CLASS_TO_BE_PARSED, EXTRAS
    }

    ValueTypeToBeSaved valueType() default ValueTypeToBeSaved.NONE;
    Extras extras() default Extras.NONE;
    
}
