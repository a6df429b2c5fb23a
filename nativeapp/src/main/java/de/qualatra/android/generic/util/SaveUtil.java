/*
 * Declares SaveUtil as a public class with no fields or methods.
 */
package de.qualatra.android.generic.util;

public class SaveUtil {

}
