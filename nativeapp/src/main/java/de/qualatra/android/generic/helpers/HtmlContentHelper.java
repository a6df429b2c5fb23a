/*
 * Converts article content blocks into marked-up items for display. Raw html blocks become bullet
 * lists, ordered lists or plain html text. Other blocks are rendered from their children into html
 * text, and empty results are dropped. parseContent also records whether any raw html block
 * appeared, which isParsedContentTextOnly reports afterwards.
 */
package de.qualatra.android.generic.helpers;

import android.text.TextUtils;

import de.qualatra.android.generic.model.itemDetail.ContentHtml;
import de.qualatra.android.generic.model.itemDetail.HtmlMarkedUpContent;
import de.qualatra.android.generic.util.ParsingUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HtmlContentHelper {

    /**
     * False before the first parseContent call and reset to true at the start of each call, so it
     * describes only the latest call.
     */
    private boolean isTextOnly;

    public List<HtmlMarkedUpContent> parseContent(List<? extends ContentHtml> content){
        isTextOnly = true;
        List<HtmlMarkedUpContent> converted = new ArrayList<>();

        for(ContentHtml contentData : content){
            // Only a block with no type and typeUnknown "html" counts as raw html; every other
            // block, whatever its type, is built from its children.
            if(contentData.type == null && "html".equals(contentData.typeUnknown)){
                isTextOnly = false;

                converted.add(parseHtml(contentData.content));
            } else {
                HtmlMarkedUpContent htmlMarkedUpContent = parseText(contentData.children);
                if (htmlMarkedUpContent != null) {
                    converted.add(htmlMarkedUpContent);
                }
            }
        }
        return converted;
    }

    public boolean isParsedContentTextOnly() {
        return isTextOnly;
    }
    private HtmlMarkedUpContent parseHtml(String content) {
        // Only a leading "<ul>" or "<ol>", matched case-sensitively, selects a list; a list that
        // splits into no items falls through to plain text holding the raw html.
        if (content.startsWith("<ul>")) {
            String[] strings = ParsingUtil.splitUnorderedList(content);
            if (strings.length > 0) {
                HtmlMarkedUpContent rtnContent = new HtmlMarkedUpContent(HtmlMarkedUpContent.Type.LIST_BULLET);
                rtnContent.list = Arrays.asList(strings);
                return rtnContent;
            }
        } else if (content.startsWith("<ol>")) {
            String[] strings = ParsingUtil.splitOrderedList(content);
            if (strings.length > 0) {
                HtmlMarkedUpContent rtnContent = new HtmlMarkedUpContent(HtmlMarkedUpContent.Type.LIST_ORDER);
                rtnContent.list = Arrays.asList(strings);
                return rtnContent;
            }
        }

        HtmlMarkedUpContent rtnContent = new HtmlMarkedUpContent(HtmlMarkedUpContent.Type.TEXT);
        rtnContent.text = content;

        return rtnContent;
    }

    private HtmlMarkedUpContent parseText(List<? extends ContentHtml> content){
        HtmlMarkedUpContent rtnContent = new HtmlMarkedUpContent(HtmlMarkedUpContent.Type.TEXT);
        rtnContent.text = ParsingUtil.convertTags2Html(content);

        // Null or empty converted text returns null, which parseContent skips.
        if (TextUtils.isEmpty(rtnContent.text)) {
            return null;
        }

        return rtnContent;
    }

}
