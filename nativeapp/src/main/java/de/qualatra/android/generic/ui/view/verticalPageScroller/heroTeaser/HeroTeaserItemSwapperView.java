/*
 * Image view serving as the hero teaser swapper's view; it only forwards each constructor to the
 * superclass and holds a log tag.
 */
package de.qualatra.android.generic.ui.view.verticalPageScroller.heroTeaser;

import android.content.Context;
import android.util.AttributeSet;

import de.velbefen.android.generic.ui.view.PresetSizeImageView;

/**
 * A subclass of {@link PresetSizeImageView} used for the image in the {@link HeroTeaserItemSwapper}.
 */
public class HeroTeaserItemSwapperView extends PresetSizeImageView {
	/**
	 * Passed as a tag with the hero teaser swapper's debug log calls.
	 */
	public static final String LOG_HERO = "LOG_HERO";

	public HeroTeaserItemSwapperView(Context context) {
		super(context);
	}

	public HeroTeaserItemSwapperView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HeroTeaserItemSwapperView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
