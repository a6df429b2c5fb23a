/*
 * Gives a text slider detail its content, ad unit code, tracking name, channel and main topic in
 * one setData call.
 */
package de.qualatra.android.generic.interfaces;

import de.qualatra.android.generic.model.AdIdsContainer;
import de.qualatra.android.generic.model.itemDetail.ArticleDetailContent;

public interface TextSliderDetailFragmentInterface {

    void setData(ArticleDetailContent articleDetailContent, AdIdsContainer.AdUnitCode adUnitCode, String trackName,
            String channel, String mainTopic);
}
