/*
 * Loads one article's details in the background for a bookmark or share request made outside an
 * activity. The intent carries the content id, article type, teaser image URL and push flag, and
 * its action chooses the path. Bookmarks are saved through BookmarkImporter, and their completion
 * is broadcast in extendedOnPostExecuteEnds, which also clears the in-progress marker. Shares pass
 * the sharing URL, kicker and headline to IntentUtil. When sharing has no URL, hits a connection
 * problem or fails, onSharingFailed clears the share marker and shows a toast.
 */
package de.qualatra.android.generic.services;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.bookmarks.BookmarkImporter;
import de.qualatra.android.generic.bookmarks.BookmarksBeingProcessedKeeper;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.model.itemDetail.DetailInterface;
import de.qualatra.android.generic.tasks.ItemDetailAsyncTask;
import de.qualatra.android.generic.tracking.GA;
import de.qualatra.android.generic.util.IntentUtil;
import de.qualatra.android.generic.util.SharingBeingProcessedKeeper;
import de.velbefen.android.generic.tasks.AbstractAsyncTask;
import de.velbefen.android.generic.util.ToastQueueHandler;

public class NoUiArticleDetailService extends IntentService {

    public static final String ARTICLE_TYPE = "NoUiArticleDetailService_ARTICLE_TYPE";
    public static final String CONTENT_ID = "NoUiArticleDetailService_CONTENT_ID";
    public static final String TEASER_IMAGE_URL = "NoUiArticleDetailService_TEASER_IMAGE_URL";
    public static final String FROM_PUSH = "NoUiArticleDetailService_FROM_PUSH";

    public static final String BROADCAST_ASYNC_TASK_DONE = "de.qualatra.android.generic.services.NoUiArticleDetailService.BROADCAST_ASYNC_TASK_DONE";

    public NoUiArticleDetailService() {
        super("NoUiArticleDetailServiceThread");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {

        final String remoteId = intent.getStringExtra(CONTENT_ID);
        final String teaserImageUrl = intent.getStringExtra(TEASER_IMAGE_URL);

        // The article type comes from a serializable extra. executeOnCurrentThread runs the task
        // synchronously, so all callbacks finish inside onHandleIntent on the service's worker
        // thread.
        new ItemDetailAsyncTask<DetailInterface>(remoteId, (GujSectionEntry.ArticleType) intent.getSerializableExtra(ARTICLE_TYPE)) {

            @Override
            public void onSuccessOverride(DetailInterface result) {

                // With no link URL in the result, the content id is used in its place.
                if (result.getLinkUrl() == null) {
                    result.setLinkUrl(remoteId);
                }
                // Any action containing this text takes the bookmark path. The push flag only
                // chooses the tracking source recorded with the save.
                if (intent.getAction().contains("BOOKMARK_ACTION")) {
                    final GA.BookmarkSource saveSource = intent.getBooleanExtra(FROM_PUSH, false) ? GA.BookmarkSource.PUSH : GA.BookmarkSource.TEASER;
                    new BookmarkImporter(result).setSaveSource(saveSource).setTeaserImageUrl(teaserImageUrl).save();
                } else if (intent.getAction().equals("SHARE_ACTION")) {

                    // A null or empty sharing URL is treated as a failed share.
                    if (!TextUtils.isEmpty(result.getSharingUrl())) {

                        AppContext.nonBannerReloadingIntentCalled();
                        IntentUtil.shareFromOutsideActivityContext(NoUiArticleDetailService.this, result.getSharingUrl(), result.getKicker(), result.getHeadline(), GA.ShareSource.PUSH);
                        // On success the share marker is removed using the result's src, while
                        // failure paths remove it by the requested content id.
                        SharingBeingProcessedKeeper.remove(result.getSrc());
                    } else {

                        onSharingFailed(remoteId);
                    }
                }
            }

            @Override
            public void extendedOnPostExecuteEnds(DetailInterface result) {

                // Needs the exact bookmark action before it broadcasts the end and releases the
                // bookmark marker.
                if (intent.getAction().equals("BOOKMARK_ACTION")) {
                    IntentUtil.broadcastArticleDetailServiceEnded(NoUiArticleDetailService.this, intent.getStringExtra(CONTENT_ID));
                    BookmarksBeingProcessedKeeper.remove(intent.getStringExtra(CONTENT_ID));
                }
            }

            @Override
            protected void extendableOnConnectionProblemWithoutContent() {

                // The base handling runs first; for shares a toast and marker cleanup follow.
                super.extendableOnConnectionProblemWithoutContent();

                if (intent.getAction().equals("SHARE_ACTION")) {
                    onSharingFailed(remoteId);
                }
            }

            @Override
            protected void extendedOnFailed(AbstractAsyncTask<DetailInterface>.FailHolder failHolder) {

                super.extendedOnFailed(failHolder);

                // A failed connection was already reported by extendableOnConnectionProblemWithoutContent.
                if ((failHolder == null || !failHolder.isFailedConnection) && intent.getAction().equals("SHARE_ACTION")) {
                    onSharingFailed(remoteId);
                }
            }

        }.executeOnCurrentThread();
    }

    /**
     * Protected so subclasses can change it. Clears the share-in-progress marker for the id and
     * queues a generic toast with the push-sharing-failed text.
     */
    protected void onSharingFailed(String remoteId) {

        SharingBeingProcessedKeeper.remove(remoteId);
        ToastQueueHandler.showToast(ToastQueueHandler.ToastType.GENERIC, AppContext.context(), R.string.push_sharing_failed, 0);
    }
}
