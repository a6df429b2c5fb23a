/*
 * Joins the generic detail and Brigitte header contracts into one type.
 */
package de.qualatra.base.brigitte.model.itemDetail;

import de.qualatra.android.generic.model.itemDetail.DetailInterface;

public interface BrigitteDetailInterface extends DetailInterface, BrigitteDetailHeaderInterface {
}
