/*
 * Declares one refresh callback that takes a boolean force flag for implementers to honour.
 */
package de.qualatra.android.generic.interfaces;

public interface DataInterface {

    void refresh(boolean forceRefresh);
}
