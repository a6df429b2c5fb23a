/*
 * Binds a video teaser into a row whose root is a VideoViewGroup. createView looks up the preview
 * image and the length label. bindData sets the image placeholder, copies the headline into the
 * kicker, writes the length text, and then configures and initializes the root group.
 * createViewForArticleDetail lets the same holder work on a given group outside a list by
 * replacing root before the view lookup.
 */
package de.qualatra.base.brigitte.adapters.sectionHolders;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.qualatra.android.generic.adapters.SectionAdapter;
import de.qualatra.android.generic.adapters.sectionHolders.AbstractRowHolder;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.model.GujImage;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.ui.view.IconPresetSizeImageView;
import de.qualatra.android.generic.ui.view.VideoViewGroup;
import de.qualatra.android.generic.ui.view.video.GujVideoViewGroupInterface;
import de.qualatra.base.brigitte.R;

import java.util.List;

public class VideoHolder extends AbstractRowHolder {

	private IconPresetSizeImageView image;
	private TextView length;
    private final int fragmentId;


    public VideoHolder(View root, int fragmentId) {
		super(root);
		this.fragmentId = fragmentId;
	}

    /**
	 * {@inheritDoc}
	 */
	@Override
    protected void createView(ViewGroup root) {
        // The lookup uses the root field, not this parameter.
        createView(false);
	}
    
    protected void createView(boolean isInline) {
		// extract references to views
		image = root.findViewById(R.id.image);
		length = root.findViewById(R.id.length);
    }

	//----------------------------------------------------------------------------------------------
	//
	//	layout resource, creation of inline video element
	//
	//----------------------------------------------------------------------------------------------

	public static int getLayoutResId(boolean h) {
		// true selects the expandable media layout and false selects the inline video layout.
		return h? R.layout.list_section_media_expandable : R.layout.section_row_inline_video;
	}

	public void createViewForArticleDetail(ViewGroup r) {
		// root must be replaced before createView(true), because the lookups search root.
		root = r;
		createView(true);
	}

	//----------------------------------------------------------------------------------------------
	//
	//	binding of article data
	//
	//----------------------------------------------------------------------------------------------


    @SuppressLint("SetTextI18n")
	@Override
	public void bindData(Activity activity, GlideRequests requestManager,
			List<GujSectionEntry> items, SectionAdapter.RowHelper helper, SectionAdapter.OnSectionItemClickListener listener, int viewPortWidth) {
		
		final GujSectionEntry entry = items.get(0);

        // get images and assign
        GujImage teaserImage = entry.getImage();
        // A placeholder colour from the image wins; otherwise the configured placeholder drawable
        // is used. Without a teaser image neither is set.
        if (teaserImage != null) {
            if (teaserImage.backgroundPlaceholderColor != null) {
                image.setBackgroundPlaceholderColor(teaserImage.backgroundPlaceholderColor);
            } else {
                image.presetDrawable(AppContext.modConfig().getImagePlaceholder());
            }
        }

        // Overwrites the entry's kicker with its headline, which changes the shared entry object.
        items.get(0).kicker = items.get(0).headline;

        // set values to views
        this.length.setText(activity.getString(R.string.video).toUpperCase() + ": " + stripLength(items.get(0).length));

        // Requires the row root to be a VideoViewGroup; the cast throws otherwise.
        this.fillDataToVideoViewGroup((VideoViewGroup) root, helper.layoutType, activity, requestManager, entry,
                    viewPortWidth);
	}

	/**
	 * Drops leading '0' and ':' characters only while at least six characters remain. "00:03:25"
	 * becomes "03:25", and "01:02:03" becomes "1:02:03". Null and the empty string both give
	 * "00:00".
	 */
	private String stripLength(String length) {
        if (length == null) return "00:00";

        for (int i = 0; i < length.length(); i++) {
            String c = Character.valueOf(length.charAt(i)).toString();
            if (length.length() - i >= 6 && ("0".equals(c) || ":".equals(c))) continue;
            return length.substring(i);
        }

        return "00:00";
    }

	/**
	 * Method for assigning data to {@link de.qualatra.android.generic.ui.view.VideoViewGroup}
	 * @param root     {@link VideoViewGroup}
	 * @param activity {@link Activity}
	 * @param item     {@link GujVideoViewGroupInterface}
     */
	public void fillDataToVideoViewGroup(VideoViewGroup root,
										 GujSectionEntry.Type layoutId,
										 Activity activity,
										 GlideRequests requestManager,
										 GujVideoViewGroupInterface item,
										 int position) {

		// set desired video size
		Point size = HolderUtils.getImageSize(viewPortWidth, 56.25f);
		// The size comes from the holder's viewPortWidth field and the factor 56.25f, not from the
		// position parameter.
		root.setSize(size.x, size.y);
		root.setConfiguration(AppContext.getClonedVideoConfiguration());

        // Size, configuration and navigation id are all set before initialize runs. The text flags
        // are set after it.
        root.setNavigationId(fragmentId);

		root.initialize(layoutId, activity, requestManager, item, position);
		root.setShowMainImageText(true);
		root.setHideTextOnPlay(true);

	}

	/**
	 * The video group manages its own playback, so there is nothing to refresh here.
	 */
	@Override
	protected void refreshState() {

	}
	
}
