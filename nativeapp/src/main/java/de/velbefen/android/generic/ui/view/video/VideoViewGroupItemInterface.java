package de.velbefen.android.generic.ui.view.video;

import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * Supplies the data a VideoViewGroup shows for one entry.
 */
public interface VideoViewGroupItemInterface {

    /**
     *
     * @param width the desired width of video.
     * @param imageHeight the desired height of main image.
     * @param navigationId the navigation id the video belongs to.
     * @return VideoItem object containing all data necessary for initializing the video.
     */
    @Nullable ResizableVideoSurfaceView.VideoItem getVideoItem(int width, int imageHeight, int navigationId);

    String getVideoHeadline();

    String getVideoTeaserText();

    /**
     * Returning null leaves the main image unloaded.
     */
    String getVideoImageSrc(int width, int imageHeight);

    Bundle getExtras();
}
