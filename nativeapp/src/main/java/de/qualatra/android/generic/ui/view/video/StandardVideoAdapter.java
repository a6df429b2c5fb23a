/*
 * Fetches the article detail behind a video item. If the detail carries a head video, it reports a
 * DetailVideoViewItem to the caller and starts playback of a matching VideoStream at the given
 * size. The completion listener receives null on each failure path: a missing detail source
 * (reported and logged, with no download started), a detail without a head video, and a failed
 * download. The last two also show a generic video error toast.
 */
package de.qualatra.android.generic.ui.view.video;

import android.app.Activity;
import android.widget.Toast;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.model.DetailVideoViewItem;
import de.qualatra.android.generic.model.itemDetail.ArticleDetail;
import de.qualatra.android.generic.model.itemDetail.DetailHead;
import de.qualatra.android.generic.model.itemDetail.VideoStream;
import de.qualatra.android.generic.tasks.ItemDetailAsyncTask;
import de.qualatra.android.generic.util.AppCenterTrackingHelper;
import de.velbefen.android.generic.tasks.AbstractAsyncTask;
import de.velbefen.android.generic.ui.view.video.AbstractVideoAdapter;
import de.velbefen.android.generic.ui.view.video.BaseVideoAdapter;
import de.velbefen.android.generic.util.Log;
import de.velbefen.android.generic.util.ToastQueueHandler;

public class StandardVideoAdapter<T extends ItemDetailAsyncTask.DownloadableItemDetail> extends BaseVideoAdapter<T> {

    public StandardVideoAdapter(Activity activity) {
        super(activity);
    }


    @Override
    public void getMissingDataToStartVideoPlayback(final T video, final AbstractVideoAdapter.OnCompletionListener onCompletionListener, final int width, final int height, final int orientation, final int navIdx) {
        if(video.getItemDetailSrc()==null) {
            AppCenterTrackingHelper.sendExceptionToHockey("Video without stream, articleId: "+video.getArticleId());
            Log.error("Video item could not download json article detail. Src is null.");
            onCompletionListener.onComplete(null);
            return;
        }
        new ItemDetailAsyncTask<ArticleDetail>(video) {
            @Override
            public void onSuccessOverride(ArticleDetail currentModel) {
                Log.debug("Video - StandardVideoAdapter - getMissingData() - onSuccess()");
                // The head is cast to DetailHead; a null head and a head without a video both
                // count as failure and go through extendedOnFailed.
                if (currentModel.getHead() != null
                        && ((DetailHead) currentModel.getHead()).video != null) {
                    DetailVideoViewItem eventModel = new DetailVideoViewItem(((DetailHead) currentModel.getHead()).video, currentModel, navIdx);
                    // The listener hears about the item before playback starts, and the
                    // orientation passed in is stored on the stream that play receives.
                    onCompletionListener.onComplete(eventModel);
                    VideoStream videoStream = new VideoStream(((DetailHead) currentModel.getHead()).video, currentModel, navIdx);
                    videoStream.initialOrientation = orientation;
                    StandardVideoAdapter.this.play(videoStream, width, height);
                } else {
                    extendedOnFailed(null);
                }
            }

            @Override
            protected void extendedOnFailed(AbstractAsyncTask.FailHolder failHolder) {
                ToastQueueHandler.showToast(ToastQueueHandler.ToastType.GENERIC, StandardVideoAdapter.this.activity, R.string.err_video_generic, Toast.LENGTH_LONG);
                // A null result tells the caller that no playable item was produced.
                onCompletionListener.onComplete(null);
            }
        }.execute();

    }
}
