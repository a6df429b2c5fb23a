/*
 * Models one node of an HTML content tree. setType maps the tag or element name onto Type and
 * keeps unmatched names in typeUnknown. setCssClass marks the node sponsored for one specific
 * class value. Child nodes are read through ContentChildrenDeserializer.
 */
package de.qualatra.android.generic.model.itemDetail;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import de.qualatra.android.generic.model.ModelUtils;
import de.qualatra.android.generic.model.deserializer.ContentChildrenDeserializer;
import de.velbefen.android.generic.util.Log;

import java.io.Serializable;
import java.util.List;

/**
 * A {link ContentHtml} is an element within the children of an
 * {@link ArticleDetailContent}. This could be in a simplest case just text, but
 * in complex arrangements, there could be many levels of links, formatting
 * tags and whatsoever.
 *
 */
public class ContentHtml implements Serializable {

	private static final long serialVersionUID = 0L;

	public static final String affiliateLink = "presentership-style";

	public enum Type {
		/**
		 * Each constant lists every feed name that maps to it, e.g. "a" and "internalLink" both
		 * give A.
		 */
		P("p", "teaserInfoBox"), TEXT("text"), EM("em", "emphasized"), A("a", "internalLink"), U("u"), STRONG("strong"), NEWLINE("newline"), BANNER("adTagContainer");
		private String[] values;

		Type(String... values) {
			this.values = values;
		}

		public String[] getValues() {
			return this.values;
		}
	}

	public Type type;
	public String typeUnknown;
	public String contentType;
	public String copyright;
	public String headline;
	public boolean sponsored;
	@JsonDeserialize(using = ContentChildrenDeserializer.class)
	public List<? extends ContentHtml> children;
	public String content;
	public String href;

	public void setType(String string) {
		boolean notfound = true;
		Type[] types = Type.values();
		for (Type type : types) {
			String[] values = type.getValues();
			for (String currentType : values) {
				if (currentType.equals(string)) {
					this.type = type;
					notfound = false;
				}
			}
		}

		// With no match the type field keeps its previous value, null on a fresh node, and the raw
		// name goes to typeUnknown.
		if (notfound) {
			typeUnknown = string;
			Log.error("Found a not known ContentHtml.Type '" + string + "' in class: " + this.getClass().getName());
		}
	}

	public void setCssClass(Object obj) {
		// Only an exact match with the affiliateLink string sets the flag; nothing here clears it,
		// and a non-string value never matches.
		if (affiliateLink.equals(obj)) {
			this.sponsored = true;
		}
	}

	@JsonAnySetter
	public void handleUnknown(String key, Object value) {
		ModelUtils.logUnknown(key, value, getClass().getName());
	}
}
