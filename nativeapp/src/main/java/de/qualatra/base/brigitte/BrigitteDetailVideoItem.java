/*
 * Video item for Brigitte article content that always reports the VIDEO type and builds its texts
 * from the content's headline, kicker and length.
 */
package de.qualatra.base.brigitte;

import android.text.TextUtils;

import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.model.DetailVideoViewItem;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.model.itemDetail.DetailInterface;
import de.qualatra.base.brigitte.model.itemDetail.BrigitteArticleDetail;

class BrigitteDetailVideoItem extends DetailVideoViewItem {

    BrigitteDetailVideoItem(BrigitteArticleDetail.BrigitteContent content, DetailInterface detail,
                            int position) {
        super(content, detail, position);
    }

    @Override
    public GujSectionEntry.ArticleType getArticleType() {
        return GujSectionEntry.ArticleType.VIDEO;
    }

    @Override
    public String getVideoHeadline() {
        return content.headline;
    }

    @Override
    public String getVideoTeaserText() {
        // The localized video_time prefix is joined directly to the length, with no separator
        // added here.
        return AppContext.context().getString(R.string.video_time) + content.length;
    }

    /**
     * Kicker and headline are joined with " : ", e.g. "Rezept" and "Pasta" give "Rezept : Pasta".
     * An empty kicker gives just the headline, and null content or both parts null give an empty
     * string.
     */
    @Override
    public String getTrackableName() {
        if(content == null){
            return "";
        }

        String title = content.kicker;

        if(content.headline != null) {
            if (TextUtils.isEmpty(title)) {
                title = content.headline;
            } else {
                title += " : " + content.headline;
            }
        }
        return (title != null) ? title : "";
    }
}
