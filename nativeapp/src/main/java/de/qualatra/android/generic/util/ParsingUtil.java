package de.qualatra.android.generic.util;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.model.itemDetail.ContentHtml;
import de.velbefen.android.generic.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static helpers for loose type conversion and for turning content elements into HTML strings.
 */
public class ParsingUtil {

	// Cast utils
	/**
	 * Tries to cast delivered Object to a String if it is an Integer or String
	 * 
	 * @param value
	 * @return
	 */
	public static String getString(final Object value) {
		// Only String and Integer are converted; any other type yields null.
		String result = null;
		if (value == null) {
			result = null;
		} else if (value instanceof String) {
			result = (String) value;
		} else if (value instanceof Integer) {
			result = String.valueOf(value);
		}
		return result;
	}

	/**
	 * Tries to cast delivered Object to an Integer if it is an Integer or
	 * String
	 * 
	 * @param input
	 * @return
	 */
	public static int getInt(final Object input) {
		// Null, empty, unparsable and unsupported input all yield 0, so 0 cannot be told apart
		// from a real "0".
		int result = 0;
		if (input == null) {
			result = 0;
		} else if (input instanceof Integer) {
			result = ((Integer) input).intValue();
		} else if (input instanceof String) {
			String value = (String) input;
			if (!TextUtils.isEmpty(value)) {
				result = convertStringToInt(value);
			} else {
				result = 0;
			}
		}
		return result;
	}

	private static int convertStringToInt(final String value) {
		int result = 0;
		try {
			if (!TextUtils.isEmpty(value)) {
				// No trimming is done, so " 5" fails and becomes 0.
				result = Integer.parseInt(value);
			}
		} catch (final NumberFormatException e) {
			Log.error("Parsing util - failed to convert String '" + value
					+ "' to int.", e);
			result = 0;
		}
		return result;
	}

	/**
	 * Converts the delivered String to an UTF-8 formatted String including
	 * url-encoding
	 * 
	 * @param source
	 * @return
	 */
	public static String encodeUrl(final String source) {
		String urlToEncode = null;
		try {
			// Form encoding, so a space becomes "+". The result is null only if UTF-8 is
			// unsupported.
			urlToEncode = URLEncoder.encode(source, "utf-8");
		} catch (final UnsupportedEncodingException e) {
			Log.error("ParsingUtil#encodeUrl - cannot encode: ", e);
		}
		return urlToEncode;
	}

	public static String replaceLineBreaksWithHtmlBreaks(String source) {
		return (source == null) ? "" : source.replace("\n", "<br/>");
	}

	/**
	 * Converts the delivered content elements into an HTML string.
	 *
	 * NOTE: The code assumes that the text content to render is wrapped in a paragraph tag ({@link ContentHtml.Type.P}
	 */
	public static String convertTags2Html(List<? extends ContentHtml> contentHtmlList) {
		String htmlString = convertTags2Html(contentHtmlList, null, false);
		htmlString = removeExcessiveLineBreaks(htmlString);
		return htmlString;
	}

	/**
	 * Converts the delivered content elements into an HTML string. Custom HTML tags per type can be passed to change
	 * the rendering of span texts: the part up to the first '>' is used as prefix, the rest as suffix.
	 *
	 * NOTE: The code assumes that the text content to render is wrapped in a paragraph tag ({@link ContentHtml.Type.P}
	 */
	public static String convertTags2Html(List<? extends ContentHtml> contentHtmlList, Map<ContentHtml.Type, String> overrideTags, boolean isChild) {
		String htmlString = "";
		if (contentHtmlList == null || contentHtmlList.size() == 0) {
			return htmlString;
		}
		StringBuilder htmlBuilder = new StringBuilder();
		int i = 0;
		for (ContentHtml htmlElement : contentHtmlList) {
			// Only the final element gets isLast, which decides whether a paragraph is closed. For
			// example, three top-level paragraphs A, B and C become "<p>A</p><p>B</p>C".
			htmlBuilder.append(convertTags2Html(htmlElement, overrideTags, i >= (contentHtmlList.size() - 1), isChild));
			i++;
		}
		htmlString = removeExcessiveLineBreaks(htmlBuilder.toString());
		return htmlString;
	}

	/**
	 * Converts the delivered content element into an HTML string.
	 *
	 * NOTE: The code assumes that the text content to render is wrapped in a paragraph tag ({@link ContentHtml.Type.P}
	 */
	public static String convertTags2Html(ContentHtml htmlElement) {
		return convertTags2Html(htmlElement, false, true);
	}

	private static String convertTags2Html(ContentHtml htmlElement, boolean parentIsElement, boolean isLast) {
		String htmlString = "";
		// When called for children of an inline element, cleanup is skipped so it runs once on the
		// outermost result.
		htmlString = convertTags2Html(htmlElement, null, isLast, false);
		if (!parentIsElement) {
			htmlString = removeExcessiveLineBreaks(htmlString);
		}
		return htmlString;
	}

	/**
	 * Converts the delivered content element into an HTML string. Custom HTML tags per type can be passed to change
	 * the rendering of span texts: the part up to the first '>' is used as prefix, the rest as suffix.
	 *
	 * NOTE: The code assumes that the text content to render is wrapped in a paragraph tag ({@link ContentHtml.Type.P})
	 */
	private static String convertTags2Html(ContentHtml htmlElement, Map<ContentHtml.Type, String> overrideTags, boolean isLast, boolean isChild) {
		String htmlString = "";
		final String openA = "<a href=\"";
		final String closeA = "</a>";

		String customTagStart = "";
		String customTagEnd = "";
		if (htmlElement == null || htmlElement.type == null) {
			return htmlString;
		}

		// NOTE: links are always coloured
		overrideTags = addColouredLinksIntoMap(overrideTags);

		switch (htmlElement.type) {
		case A:
			// Zero-width spaces surround the anchor. With the colour override, the result is
			// "<font color=...>" + "&#8203<a href=...>" ... "</a>&#8203" + "</font>".
			customTagStart = String.format("%s" + openA + "%s%s", INVISIBLE_SPACE_HTML, htmlElement.href, "\">");
			customTagEnd = closeA + (htmlElement.sponsored ? SPONSORED_LINK + INVISIBLE_SPACE_HTML : INVISIBLE_SPACE_HTML);
			customTagStart = processCustomTagsPrefix(overrideTags, htmlElement.type, customTagStart);
			customTagEnd = processCustomTagsSuffix(overrideTags, htmlElement.type, customTagEnd);
			break;
		case TEXT:
			// NOTE: Omit tags but keep text
			customTagStart = "";
			customTagEnd = "";
			// Text is inserted without escaping, and any children are ignored.
			htmlString = htmlElement.content;
			return htmlString;
		case NEWLINE:
			return LINE_BREAK;
		case P:
			// A paragraph with no children renders as nothing.
			if (htmlElement.children == null || htmlElement.children.size() == 0) {
				return htmlString;
			}
			// A non-last top-level paragraph is wrapped in <p></p>, and a non-last child paragraph
			// ends in a line break. The last paragraph gets neither.
			customTagStart = ((!isLast && !isChild) ? "<p>" : "");
			customTagEnd = (isLast ? "" : (isChild ? LINE_BREAK : "</p>"));

			int childrenCount = 0;
			for (ContentHtml child : htmlElement.children) {
				htmlString += convertTags2Html(child, overrideTags, (childrenCount >= htmlElement.children.size() - 1), isChild);
				childrenCount++;
			}
			htmlString = customTagStart + htmlString + customTagEnd;
			return htmlString;
		case EM:
			customTagStart = processCustomTagsPrefix(overrideTags, htmlElement.type, "<i>");
			customTagEnd = processCustomTagsSuffix(overrideTags, htmlElement.type, "</i>");
			break;
		case U:
			customTagStart = processCustomTagsPrefix(overrideTags, htmlElement.type, "<u>");
			customTagEnd = processCustomTagsSuffix(overrideTags, htmlElement.type, "</u>");
			break;
		case STRONG:
			customTagStart = processCustomTagsPrefix(overrideTags, htmlElement.type, "<b>");
			customTagEnd = processCustomTagsSuffix(overrideTags, htmlElement.type, "</b>");
			break;
		default:
			// Unknown types are logged and dropped together with their children.
			Log.error("ParsingUtil - Unexpected type: " + htmlElement.type.getValues()[0]);
			customTagStart = "";
			customTagEnd = "";
			return htmlString;
		}
		// NOTE: General recursive if children available
		if (htmlElement.children != null && htmlElement.children.size() != 0) {
			int childrenCount = 0;
			for (ContentHtml child : htmlElement.children) {
				// Descendants of inline elements are rendered without the caller's override tags;
				// only the link colouring is re-added.
				htmlString += convertTags2Html(child, true, (childrenCount >= htmlElement.children.size() - 1));
				childrenCount++;
			}
		}
		htmlString = customTagStart + htmlString + customTagEnd;
		return htmlString;
	}

	private static String processCustomTagsPrefix(final Map<ContentHtml.Type, String> overrideTags, final ContentHtml.Type contentHtmlType, final String fallbackPrefix) {
		String customTagStart;
		if (overrideTags != null && !overrideTags.isEmpty()) {
			String overrideTag = overrideTags.get(contentHtmlType);
			if (!TextUtils.isEmpty(overrideTag)) {
				// NOTE: Extracts only the prefix
				int indexFirstClose = overrideTag.indexOf('>');
				overrideTag = overrideTag.substring(0, indexFirstClose + 1); // +1 because otherwise '>' not copied
				customTagStart = overrideTag + fallbackPrefix;
			} else {
				customTagStart = fallbackPrefix;
			}
		} else {
			customTagStart = fallbackPrefix;
		}
		return customTagStart;
	}

	private static String processCustomTagsSuffix(final Map<ContentHtml.Type, String> overrideTags, final ContentHtml.Type contentHtmlType, final String fallbackSuffix) {
		String customTagEnd;
		if (overrideTags != null && !overrideTags.isEmpty()) {
			String overrideTag = overrideTags.get(contentHtmlType);
			if (!TextUtils.isEmpty(overrideTag)) {
				// NOTE: Extracts only the suffix
				int indexFirstClose = overrideTag.indexOf('>');
				overrideTag = overrideTag.substring(indexFirstClose + 1, overrideTag.length()); // +1 to skip the '>'
				customTagEnd = fallbackSuffix + overrideTag;
			} else {
				customTagEnd = fallbackSuffix;
			}
		} else {
			customTagEnd = fallbackSuffix;
		}
		return customTagEnd;
	}

	/**
	 * Replaces:
	 * <ul>
	 * <li><br/> . <br/> by <br/><br/></li>
	 * <li><p><br/>* by <p></li>
	 * <li>Empty <p></p> removed</li>
	 * <li>Leading <br/> removed</li>
	 * <li>Trailing <br/> removed</li>
	 * </ul>
	 */
	public static String removeExcessiveLineBreaks(String htmlContent) {
		// The order matters: the dot pattern must become two breaks before leading breaks are
		// stripped. For example, "a<br/> . <br/>b" becomes "a<br/><br/>b".
		htmlContent = htmlContent
				// NOTE: replaces a possible dot between line breaks for more paragraph breaks
				.replaceAll("<br/>\\s*\\.\\s*<br/>", "<br/><br/>").replaceAll("(<p>)(<br/>)+", "$1").replaceAll("<p>\\s*</p>", "")
				// NOTE: Removes leading line breaks
				.replaceAll("^(<br/>)+", "");

		// Strips any number of trailing "<br/>", so "x<br/><br/>" becomes "x". Other break
		// spellings are left untouched.
		int indexOfTrailingLineBreak = htmlContent.lastIndexOf(LINE_BREAK);
		// NOTE: Removes trailing line breaks
		while (indexOfTrailingLineBreak != -1 && indexOfTrailingLineBreak == htmlContent.length() - LINE_BREAK.length()) {
			htmlContent = htmlContent.substring(0, indexOfTrailingLineBreak);
			indexOfTrailingLineBreak = htmlContent.lastIndexOf(LINE_BREAK);
		}
		return htmlContent;
	}

	public static String removeDangerousCharacters(String text) {
		// Replaces every U+02D7 character with an ASCII hyphen. The text must be non-null.
		return text.replace("\u02d7", "-");
	}

	public static String[] splitOrderedList(String content) {
		// Assumes the content is one list without attributes. For example, "<ol><li>a</li>
		// <li>b</li></ol>" becomes ["a", "b"].
		return content.replace("<ol><li>", "").replace("</li></ol>", "").split("</li>\\s*<li>");
	}

	public static String[] splitUnorderedList(String content) {
		return content.replace("<ul><li>", "").replace("</li></ul>", "").split("</li>\\s*<li>");
	}

	/**
	 * Adds empty coloured links into delivered Map, replacing any tag defined before for links
	 *
	 * @param overrideTags
	 * @return
	 */
    private static Map<ContentHtml.Type, String> addColouredLinksIntoMap(final Map<ContentHtml.Type, String> overrideTags) {
        //always coloured links
        Map<ContentHtml.Type, String> myMap = overrideTags;
        // A given map is modified in place; a new map is created only for null.
        if (myMap == null) {
            myMap = new HashMap<ContentHtml.Type, String>();
        }
        myMap.put(ContentHtml.Type.A, "<font color=\"" + AppContext.modConfig().getHyperlinkColor() + "\"></font>");
        return myMap;
    }

	public static float getFloatFromDimensionValue(final Resources resources, final int dimensionId) {
		TypedValue outValue = new TypedValue();
		// References are resolved. The resource must hold a float, because getFloat reads the raw
		// data as float bits.
		resources.getValue(dimensionId, outValue, true);
		return outValue.getFloat();
	}

	private static final String NON_BREAKING_SPACE_HTML = "&nbsp;";
	private static final String INVISIBLE_SPACE_HTML = "&#8203";
	/**
	 * Read from the app context when the class loads, so the context must exist before ParsingUtil
	 * is first used.
	 */
	private static final String SPONSORED_LINK = "&nbsp;<a href=\"" + AppContext.context().getString(R.string.sponsored_link) + "\">&nbsp;</a>&#8203";
	private static final String LINE_BREAK = "<br/>";

}
