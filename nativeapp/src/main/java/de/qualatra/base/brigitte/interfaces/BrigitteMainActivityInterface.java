/*
 * Extends the generic main-activity contract with opening the store map, with or without a brand
 * filter, and with checking, buying and consuming in-app products by SKU.
 */
package de.qualatra.base.brigitte.interfaces;

import de.qualatra.android.generic.interfaces.MainActivityInterface;
import de.qualatra.base.brigitte.BrigitteMainActivityHelper;

public interface BrigitteMainActivityInterface extends MainActivityInterface, BrigitteMainActivityBaseInterface {
	public void showMapFragment();

	public void showMapFragment(int brandId, String brandName);

	public boolean isPurchased(String sku, BrigitteMainActivityHelper.PurchaseListener purchaseListener);

	public void purchase(String sku);

	public void consume(String sku);
}
