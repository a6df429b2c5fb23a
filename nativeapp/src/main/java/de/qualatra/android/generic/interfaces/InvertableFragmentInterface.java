package de.qualatra.android.generic.interfaces;

/**
 * Fragment-level counterpart to the activity's colour-scheme hook.
 */
public interface InvertableFragmentInterface {


    /**
     * Invert the colours of the fragment
     *
     * @param invertedColours true if colours should be inverted
     */
    void invertColours(boolean invertedColours);
}
