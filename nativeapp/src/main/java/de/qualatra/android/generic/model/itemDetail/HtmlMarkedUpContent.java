/*
 * One block of marked-up text: either plain text or an ordered or bulleted list, chosen by type.
 */
package de.qualatra.android.generic.model.itemDetail;

import java.util.List;

public class HtmlMarkedUpContent {
	
	public static enum Type {
		TEXT, LIST_ORDER, LIST_BULLET
	}

	public String text;
	public List<String> list;
	public Type type;

	public HtmlMarkedUpContent(Type type) {
		this.type = type;
	}

}
