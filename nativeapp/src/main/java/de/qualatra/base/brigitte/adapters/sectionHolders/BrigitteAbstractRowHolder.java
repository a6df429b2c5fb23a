/*
 * Shared base for this brand's section rows, with two helpers. One writes an entry's sponsor claim
 * and first two ad labels into the views of a given slot. The other sets kicker and headline as
 * one text, with the headline part in the bold detail font.
 */
package de.qualatra.base.brigitte.adapters.sectionHolders;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import de.qualatra.android.generic.adapters.sectionHolders.AbstractRowHolder;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.base.brigitte.R;
import de.qualatra.base.brigitte.model.BrigitteSectionEntry;
import de.velbefen.android.generic.ui.TypeFaceSpan;

public abstract class BrigitteAbstractRowHolder extends AbstractRowHolder {

    public BrigitteAbstractRowHolder(View root) {
        super(root);
    }

    /**
     * position is the slot index, which FeedAdsHelper uses to pick the matching view from each
     * array.
     */
    protected void bindSponsorsAndLabels(BrigitteSectionEntry entry, int position,
                                                     TextView[] adSponsorClaims,
                                                     TextView[] adLabelsLeft, TextView[] adLabelsRight) {
        FeedAdsHelper.display(position, entry.adSponsors, adSponsorClaims);

        // The first ad label goes to the left label views and the second to the right ones; with
        // labels ["A"] the left gets "A" and the right gets null.
        FeedAdsHelper.display(position,
                entry.adLabels == null || entry.adLabels.length < 1 ? null : entry.adLabels[0],
                adLabelsLeft
        );

        FeedAdsHelper.display(position,
                entry.adLabels == null || entry.adLabels.length < 2 ? null : entry.adLabels[1],
                adLabelsRight
        );
    }

    /**
     * With kicker "Neu" and headline "Rezept" the text is "Neu Rezept" and the span covers indices
     * 4 to 10, so only "Rezept" is bold; with no kicker the span starts at 0 and covers the whole
     * text.
     */
    static void setKickerAndHeadline(TextView headline, GujSectionEntry entry) {
        StringBuilder sb = new StringBuilder();
        int headLineIndexStart = 0;
        if (!TextUtils.isEmpty(entry.kicker)) {
            sb.append(entry.kicker).append(" ");
            headLineIndexStart = entry.kicker.length() + 1;
        }
        sb.append(entry.headline);
        SpannableString sss = new SpannableString(sb.toString());
        // The typeface is named by a string resource and applied through a span, so the kicker
        // keeps the TextView's own font.
        TypeFaceSpan span = new TypeFaceSpan(headline.getContext(), headline.getContext().getString(R.string.fontDetailBold));
        sss.setSpan(span, headLineIndexStart, sss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        headline.setText(sss);
    }

}
