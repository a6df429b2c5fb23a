/*
 * Runtime-retained annotation that marks fields or local variables for offline reading of added
 * bookmarks.
 */
package de.qualatra.android.generic.bookmarks.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Mark fields for bookmark offline reading in 'added bookmarks' database.
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.LOCAL_VARIABLE })
public @interface BookmarkAttributeToBeSavedForOfflineReading {

    // Without a valueType, NONE is the default, so an unconfigured mark selects no value.
    public enum ValueTypeToBeSaved {
        NONE, CLASS_TO_BE_PARSED
    }

    ValueTypeToBeSaved valueType() default ValueTypeToBeSaved.NONE;
}
