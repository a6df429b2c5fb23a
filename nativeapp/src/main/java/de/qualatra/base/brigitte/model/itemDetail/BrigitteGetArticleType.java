/*
 * Resolves an article type from JSON: the module goes to the base constructor, and the explicit
 * articleType key is used only as a fallback.
 */
package de.qualatra.base.brigitte.model.itemDetail;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.qualatra.android.generic.model.itemDetail.GetArticleType;

public class BrigitteGetArticleType extends GetArticleType {

	@JsonCreator
	public BrigitteGetArticleType(@JsonProperty("module") String module,
			@JsonProperty("articleType") String articleType) {
		super(module);
		// If the base already set a type from the module, the JSON articleType is ignored.
		if (super.articleType == null && articleType != null) {
			assignArticleType(articleType);
		}
	}
}
