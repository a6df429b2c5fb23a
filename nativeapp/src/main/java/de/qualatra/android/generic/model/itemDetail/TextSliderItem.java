/*
 * Contract for a text slider entry: its ad unit code and its type from the nested enum.
 */
package de.qualatra.android.generic.model.itemDetail;

import de.qualatra.android.generic.model.AdIdsContainer;

public interface TextSliderItem {

	public static enum TextSliderContentType {
		TEXT, BANNER, HEADLINE, IMAGE, BUTTON
	}

	public AdIdsContainer.AdUnitCode getAdUnitCode();

	public TextSliderContentType getType();

}
