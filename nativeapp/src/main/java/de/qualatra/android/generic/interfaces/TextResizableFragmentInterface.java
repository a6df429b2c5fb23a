/*
 * Declares a single no-argument resize callback for implementers to act on.
 */
package de.qualatra.android.generic.interfaces;

public interface TextResizableFragmentInterface {

    void resize();
}
