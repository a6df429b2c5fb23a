/*
 * Headline slide holder that joins kicker and headline into one line, shows the teaser text and
 * adds a counter with the image count. Only the first content entry is read, and the other
 * arguments are accepted but not used.
 */
package de.qualatra.base.brigitte.adapters.imageSliderHolders;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import de.qualatra.android.generic.adapters.ImageSliderAdapter;
import de.qualatra.android.generic.adapters.imageSliderHolders.HolderHeadlines;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.model.itemDetail.ArticleDetailContent;
import de.qualatra.android.generic.ui.GuJOnTextWithLinksListener;
import de.qualatra.base.brigitte.R;

import java.util.List;

public class BrigitteHolderHeadlines extends HolderHeadlines {

    private TextView counter;

    public BrigitteHolderHeadlines(View root) {
        super(root);
    }

    @Override
    protected void newView(GuJOnTextWithLinksListener listener) {
        super.newView(listener);
        // The counter is looked up after super.newView has set root up.
        counter = (TextView) root.findViewById(R.id.counter);
    }

    @Override
    public void fillData(GlideRequests glideRequests, final List<? extends ArticleDetailContent> contentList,
                         final ImageSliderAdapter.RowHelperImageSlide helper, int primaryPosition,
                         final ImageSliderAdapter.OnImageSlideClickedListener onImageSlideClickedListener) {

        // Only the first element is used, so an empty list throws IndexOutOfBoundsException.
        final ArticleDetailContent detailContent = contentList.get(0);
        // With kicker "Mode" and headline "Trends" the line reads "Mode: Trends"; with no kicker
        // it is just "Trends".
        final String headlineText = TextUtils.isEmpty(detailContent.kicker) ?
                detailContent.headline : detailContent.kicker + ": " + detailContent.headline;
        super.setText(headline, headlineText, false);
        super.setText(teaser, detailContent.teaser, true);
        // Shows the total image count taken from the content, not the current slide index.
        counter.setText(String.valueOf(detailContent.imageCount));
    }
}
