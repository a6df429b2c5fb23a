/*
 * Hero teaser holder that sizes the text content area to the teaser image's width and height
 * before the base class fills in the data.
 */
package de.qualatra.base.brigitte.adapters.imageSliderHolders;

import android.view.View;

import de.qualatra.android.generic.adapters.imageSliderHolders.HeroTeaser;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.interfaces.BasicTeaserItem;
import de.velbefen.android.generic.util.ViewUtil;

public class BrigitteHeroTeaser extends HeroTeaser {

    public BrigitteHeroTeaser(View root) {
        super(root);
    }

    @Override
    public void fillData(final GlideRequests glideRequests, final BasicTeaserItem mainTeaser) {
        // Sizing happens before super.fillData, so the text area already has the image dimensions
        // when the content is bound.
        ViewUtil.setWidthAndHeight(getTextContent(), getImageWidth(), getImageHeight());
        super.fillData(glideRequests, mainTeaser);
    }
}
