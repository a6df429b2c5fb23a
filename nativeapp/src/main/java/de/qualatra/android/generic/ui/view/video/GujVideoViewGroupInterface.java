package de.qualatra.android.generic.ui.view.video;

import de.qualatra.android.generic.tasks.ItemDetailAsyncTask;
import de.velbefen.android.generic.ui.view.video.VideoViewGroupItemInterface;

/**
 * Interface for the entities which are to combine the VideoView with other contents, e.g. a list, grid etc.
 */
public interface GujVideoViewGroupInterface extends VideoViewGroupItemInterface, ItemDetailAsyncTask.DownloadableItemDetail {

    /**
     * Retrieves the channel name.
     */
    String getChannel();

    /**
     * Retrieves the topic name.
     */
    String getTopic();

    /**
     * A String giving a hint as to what will be tracked.
     */
    String getTrackableName();

    /**
     * Calls the tracker.
     */
    void trackGa();

}
