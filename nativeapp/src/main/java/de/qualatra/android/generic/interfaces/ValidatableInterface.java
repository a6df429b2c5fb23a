/*
 * Declares one isInvalid check that implementers answer with a boolean.
 */
package de.qualatra.android.generic.interfaces;

public interface ValidatableInterface {

    boolean isInvalid();
}
