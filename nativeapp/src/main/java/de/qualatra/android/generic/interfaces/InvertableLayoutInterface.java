/*
 * Pairs a query for the current inverted-colour state with a method that sets that state.
 */
package de.qualatra.android.generic.interfaces;

public interface InvertableLayoutInterface {

    boolean isInverted();

    void invertColours(boolean isInverted);
}
