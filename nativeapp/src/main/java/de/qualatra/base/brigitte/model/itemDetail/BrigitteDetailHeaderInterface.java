package de.qualatra.base.brigitte.model.itemDetail;

import de.qualatra.android.generic.interfaces.DetailHeaderInterface;

/**
 * Interface defining the header to a detail page.
 */
public interface BrigitteDetailHeaderInterface extends DetailHeaderInterface {
}
