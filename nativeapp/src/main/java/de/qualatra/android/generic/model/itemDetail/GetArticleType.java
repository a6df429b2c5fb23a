/*
 * Minimal JSON target that reads only articleType, maps it to the enum, and silently drops every
 * other key.
 */
package de.qualatra.android.generic.model.itemDetail;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.qualatra.android.generic.model.GujSectionEntry;

public class GetArticleType {

	public GujSectionEntry.ArticleType articleType;

	@JsonCreator
	public GetArticleType(@JsonProperty("articleType") String articleType) {
		assignArticleType(articleType);
	}

	/**
	 * Called from the constructor, so an override runs before the subclass's own fields are
	 * initialized.
	 */
	protected void assignArticleType(String articleType) {
		this.articleType = GujSectionEntry.getArticleType(articleType);
	}

	@JsonAnySetter
	public void handleUnknown(String key, Object value) {
	}

}
