/*
 * One JSON-parsed entry of a text slider, built on ContentHtml. The constructor keeps the raw type
 * string in brigitteType and hands it to the inherited setType; getType then switches on the
 * inherited type field. Its HTML text comes from ParsingUtil.convertTags2Html, and unknown keys
 * are logged.
 */
package de.qualatra.android.generic.model.itemDetail;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.qualatra.android.generic.advert.SternAdvert;
import de.qualatra.android.generic.model.AdIdsContainer;
import de.qualatra.android.generic.model.GujImage;
import de.qualatra.android.generic.model.ModelUtils;
import de.qualatra.android.generic.util.ParsingUtil;

import java.util.List;

public class TextSliderContent extends ContentHtml {

	public static String TYPE_TEASER_INFO_BOX = "teaserInfoBox";

	public static enum TextSliderContentType {
		TEXT, BANNER, HEADLINE, IMAGE, BUTTON
	}

	public List<GujImage> images;
	/**
	 * Ad unit for this entry, returned by getAdUnitCode.
	 */
	public AdIdsContainer.AdUnitCode middle;

	public SternAdvert.AdPosition adPos;

	public String brigitteType;

	@JsonCreator
	public TextSliderContent(@JsonProperty("type") String type) {
		brigitteType = type;
		setType(type);
	}

	public SternAdvert.AdPosition getAdPosition() {
		return adPos;
	}

	public TextSliderContentType getType() {
		switch (type) {
		case P:
			// A P block with at least one image counts as IMAGE, otherwise TEXT; BANNER maps to
			// BANNER and every other type gives null.
			return (images != null && images.size() != 0) ? TextSliderContentType.IMAGE : TextSliderContentType.TEXT;
		case BANNER:
			return TextSliderContentType.BANNER;
		default:
			return null;
		}
	}

	public String getHeadline() {
		return headline;
	}

	public String getHtmlMarkedUpText() {
		return ParsingUtil.convertTags2Html(this);
	}

	public AdIdsContainer.AdUnitCode getAdUnitCode() {
		return middle;
	}

	@JsonAnySetter
	public void handleUnknown(String key, Object value) {
		ModelUtils.logUnknown(key, value, getClass().getName());
	}

}
