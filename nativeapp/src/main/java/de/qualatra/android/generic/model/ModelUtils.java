package de.qualatra.android.generic.model;

import de.velbefen.android.generic.util.Log;

/**
 * Helper class for objects of the model package.
 */
public class ModelUtils {

    /**
     * Sends read information to the logcat.
     * 
     * @param attribute
     *            the name of the attribute
     * @param value
     *            its value
     * @param clazz
     *            the parent class name
     */
    public static void logUnknown(final String attribute, final Object value, final String clazz) {
        // Only the attribute name and owning class are logged; the value is not.
        Log.verbose("Unknown element found '" + attribute + "' in class:" + clazz);
    }
}
