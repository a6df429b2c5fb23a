/*
 * A link listener that first offers content links to the recipe-link callback. It falls back to
 * the generic link handling when the callback is absent or declines the link.
 */
package de.qualatra.base.brigitte.ui.view;

import android.content.Context;

import androidx.annotation.NonNull;

import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.interfaces.MainActivityInterface;
import de.qualatra.android.generic.model.OnGalleryLinkClickListener;
import de.qualatra.android.generic.ui.GuJOnTextWithLinksListener;

public class BrigitteOnTextWithLinksListener extends GuJOnTextWithLinksListener {

	public BrigitteOnTextWithLinksListener(Context context, @NonNull MainActivityInterface activityInterface, boolean showGalleryImageZoom) {
		super(context, activityInterface, showGalleryImageZoom);
	}

	public BrigitteOnTextWithLinksListener(Context context, @NonNull OnGalleryLinkClickListener listener) {
		super(context, listener);
	}

	@Override
	protected boolean handleUrlNatively(String url) {
		// contentId is null when the URL is not a recognised content link, and then the recipe
		// callback is skipped.
		String contentId = AppContext.link().parseContentIdFromLink(url);
		if (contentId != null && onGalleryLinkClickListener != null)
			if (onGalleryLinkClickListener.onRecipeLinkClick(contentId))
				return true;

		// This is reached when there is no content id, no listener, or onRecipeLinkClick returned
		// false.
		return super.handleUrlNatively(url);
	}
}
