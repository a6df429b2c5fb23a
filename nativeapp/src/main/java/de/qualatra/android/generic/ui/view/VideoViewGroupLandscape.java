/*
 * Variant that initializes again only when the item or the orientation changes.
 * initializeForSection returns true when it ran the base initialize. It returns false when the
 * same item keeps the same orientation, updating only the adapter's list position if that moved.
 * On completion it restores the large video icon through onCompletion, which subclasses can
 * override.
 */
package de.qualatra.android.generic.ui.view;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;

import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.ui.view.video.GujVideoViewGroupInterface;
import de.velbefen.android.generic.util.Log;

public class VideoViewGroupLandscape extends VideoViewGroup {

    protected boolean isLandscape;

    public VideoViewGroupLandscape(Context context) {
        super(context);
    }

    public VideoViewGroupLandscape(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoViewGroupLandscape(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean initializeForSection(GujSectionEntry.Type sectionEntryType, Activity activity, GlideRequests glideRequests, GujVideoViewGroupInterface item, int listPosition, boolean isLandscape) {
        this.glideRequests = glideRequests;
        Log.debug("video - VideoViewGroup - initialize()");
        // Same item and same orientation means no new initialization. Same item with a different
        // orientation removes the background video views, then initializes again with the existing
        // adapter.
        if (getItem() == item) {
            if (this.isLandscape == isLandscape) {
                if (adapter != null && adapter.getListPosition() != listPosition) {
                    adapter.setListPosition(listPosition);
                    return false;
                }
                Log.debug("video - VideoViewGroup - initialize() - prepare failed.");
                return false;
            }
            if (adapter != null) {
                backgroundVideoView.removeAllViews();
            }
        }

        this.isLandscape = isLandscape;
        // The adapter is created once and reused across calls. For an unsupported type
        // createAdapter returns null.
        if (adapter == null) {
            adapter = createAdapter(sectionEntryType, activity);
        }

        super.initialize(adapter, activity, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                VideoViewGroupLandscape.this.onCompletion();
            }
        }, AppContext.imageCache(), item, listPosition);

        return true;
    }

    protected void onCompletion() {
        mainImage.setIconType(IconPresetSizeImageView.IconType.VIDEO_LARGE);
    }

}
