/*
 * Banner slot in a text slider, built in code from a given ad unit and position; it passes
 * "banner" to the parent, always reports BANNER, and returns its own ad unit and position instead
 * of the parent's middle and adPos.
 */
package de.qualatra.android.generic.model.itemDetail;

import de.qualatra.android.generic.advert.SternAdvert;
import de.qualatra.android.generic.model.AdIdsContainer;

public class TextSliderBanner extends TextSliderContent {

	private AdIdsContainer.AdUnitCode adUnitCode;
	private SternAdvert.AdPosition adPos;

	public TextSliderBanner(AdIdsContainer.AdUnitCode adUnitCode, SternAdvert.AdPosition adPos) {
		super("banner");
		this.adUnitCode = adUnitCode;
		this.adPos = adPos;
	}

	@Override
	public SternAdvert.AdPosition getAdPosition() {
		return adPos;
	}

	@Override
	public AdIdsContainer.AdUnitCode getAdUnitCode() {
		return adUnitCode;
	}

	@Override
	public TextSliderContentType getType() {
		return TextSliderContentType.BANNER;
	}

}
