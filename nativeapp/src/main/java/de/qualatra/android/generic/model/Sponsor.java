/*
 * Holds a sponsor teaser built by Jackson. The constructor maps the incoming openingType string to
 * a SponsorType through each constant's alias list, and every other unmapped JSON key is passed to
 * the shared unknown-key logger.
 */
package de.qualatra.android.generic.model;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.velbefen.android.generic.util.Log;

/**
 * Model object to encapsulate all data
 * for the sponsor teaser.
 *
 */
public class Sponsor {

	public enum SponsorType {
		CATEGORY("category", "topic"),
		ARTICLE_STANDARD("article"),
		GALLERY("gallery"),
		VIDEO("video-article", "video"),
		QUIZ("quiz"),
		WEBSITE("website"),
		WEBSITE_IN_APP("in_app_website"),
		STORE("store"),;

		private String[] types;

		SponsorType(String... types) {
			this.types = types;
		}

		public String[] getTypes() {
			return this.types;
		}
	}

	@JsonProperty("data_url")
	public String dataUrl;
	public SponsorType openingType;

	@JsonCreator
	public Sponsor(@JsonProperty("openingType") String type) {
		boolean notfound = true;
		SponsorType[] openingTypes = SponsorType.values();

		// Several strings can map to one constant, e.g. "topic" and "category" both give CATEGORY;
		// with no match, including a null type, openingType stays null and only an error is
		// logged.
		for (SponsorType sponsorType : openingTypes) {
			String[] types = sponsorType.getTypes();
			for (String currentType : types) {
				if (currentType.equals(type)) {
					openingType = sponsorType;
					notfound = false;
				}
			}
		}

		if (notfound) {
			Log.error("Not found enum for a Type: " + type + ", in class: " + this.getClass().getName());
		}
	}

	@JsonAnySetter
	public void handleUnknown(String key, Object value) {
		ModelUtils.logUnknown(key, value, getClass().getName());
	}
}
