/*
 * Describes an author or credit entry; Jackson builds it through the type-taking constructor,
 * while the no-argument one serves code that fills the fields itself.
 */
package de.qualatra.android.generic.model.itemDetail;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.qualatra.android.generic.model.GujImage;

import java.util.List;

/**
 * Model object for managing authors of published objects
 *
 */
public class Author {

	public enum AuthorType {
		AUTHOR("textAuthor"), SHORTCODE("shortcode"), ORIGINAL_SOURCE("originalSource");
		private String name;

		AuthorType(String name) {
			this.name = name;
		}
	}

	public String name;
	public String linkUrl;
	public List<GujImage> images;
	public AuthorType type;

	public Author() {
	}

	@JsonCreator
	public Author(@JsonProperty(value = "type") String name) {
		for (AuthorType at : AuthorType.values()) {
			// Compares against the feed string stored in each constant, e.g. "textAuthor" gives
			// AUTHOR; an unknown or null type leaves type null.
			if (at.name.equals(name)) {
				type = at;
				break;
			}
		}
	}

	/**
	 * Drops unknown keys without logging them.
	 */
	@JsonAnySetter
	public void handleUnknown(String key, Object value) {
	}
}
