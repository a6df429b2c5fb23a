/*
 * Label and link of one tag; unknown JSON keys are dropped silently.
 */
package de.qualatra.android.generic.model.itemDetail;

import com.fasterxml.jackson.annotation.JsonAnySetter;

public class TagItem {

	public String label;
	public String link;

	public TagItem() {
	}

	@JsonAnySetter
	public void handleUnknown(String key, Object value) {
	}
}
