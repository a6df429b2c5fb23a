package de.qualatra.android.generic.interfaces;

/**
 * Activity-level hook for switching between the normal and the inverted colour scheme.
 */
public interface InvertableActivityInterface {


    /**
     * Apply a change of the colour scheme
     *
     * @param invertColours true if colours should be inverted
     */
    void applyColoursChange(boolean invertColours);
}
