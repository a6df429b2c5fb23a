/*
 * Shows the kicker, headline and teaser of a slide's first content entry, with the teaser
 * selectable and wired to the link touch listener passed to newView.
 */
package de.qualatra.android.generic.adapters.imageSliderHolders;

import android.view.View;
import android.widget.TextView;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.adapters.ImageSliderAdapter;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.model.itemDetail.ArticleDetailContent;
import de.qualatra.android.generic.ui.GuJOnTextWithLinksListener;

import java.util.List;

public class HolderHeadlines extends AbstractHolder {

	protected TextView headline;

	protected TextView kicker;

	protected TextView teaser;

	public HolderHeadlines(final View rootView) {
		super(rootView);
	}

	@Override
	protected void newView(GuJOnTextWithLinksListener outGuJOnTextWithLinksListener) {
		this.kicker = (TextView) root.findViewById(R.id.kicker);
		this.headline = (TextView) root.findViewById(R.id.headline);
		this.teaser = (TextView) root.findViewById(R.id.teaser);

		// The teaser alone is selectable and takes the touch listener, so links inside it can
		// react to touches.
		this.teaser.setTextIsSelectable(true);
		this.teaser.setOnTouchListener(outGuJOnTextWithLinksListener);
	}

	@Override
	public void fillData(GlideRequests glideRequests, List<? extends ArticleDetailContent> articleDetailContents,
			ImageSliderAdapter.RowHelperImageSlide rowHelper, int dataSetPosition, ImageSliderAdapter.OnImageSlideClickedListener
			clickCallback) {
		// Only the first entry is read; an empty list makes get(0) throw
		// IndexOutOfBoundsException.
		final ArticleDetailContent detailHeader = articleDetailContents.get(0);
		setText(this.kicker, detailHeader.kicker, false);
		setText(this.headline, detailHeader.headline, false);
		setText(this.teaser, detailHeader.teaser, true);
	}
}
