/*
 * Resolves a content id from the launching intent into an ArticleDetail with ItemDetailAsyncTask,
 * then opens the detail's head link in the inherited web view and tracks it. Actions stay disabled
 * from the start of loading until a usable link arrives. An empty id, a failed task or a detail
 * without a head link shows an error toast instead.
 */
package de.qualatra.android.generic;

import android.text.TextUtils;
import android.widget.Toast;

import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.model.itemDetail.ArticleDetail;
import de.qualatra.android.generic.tasks.ItemDetailAsyncTask;
import de.velbefen.android.generic.tasks.AbstractAsyncTask;
import de.velbefen.android.generic.util.Log;
import de.velbefen.android.generic.util.ToastQueueHandler;

/**
 * {@link WebViewActivity} for Articles identified by their contentId.
 */
public class ArticleWebViewActivity extends WebViewActivity {

    private String contentId;
    private ArticleDetail itemDetail;

    @Override
    protected void extendLoadExtras() {
        // An absent extra leaves this null, which loadWebViewContents treats like an empty id.
        contentId = getIntent().getStringExtra("extras_content_id");
    }

    /**
     * Tracking is done by track once the detail has loaded.
     */
    @Override
    protected void trackOnCreate() {
        // not to be used here
    }

    @Override
    protected void loadWebViewContents() {
        if (TextUtils.isEmpty(contentId)) {
            showFailToast();
            return;
        }
        disableActions();

        GujSectionEntry sectionEntry = new GujSectionEntry(GujSectionEntry.ArticleType.EXTERNAL_LINK);
        // The content id doubles as the link URL of the EXTERNAL_LINK entry the task is built
        // from.
        sectionEntry.linkUrl = sectionEntry.contentId = contentId;

        new ItemDetailAsyncTask<ArticleDetail>(sectionEntry) {

            @Override
            public void onSuccessOverride(ArticleDetail result) {
                onSuccessfulLoad(result);
            }

            @Override
            protected void extendedOnFailed(AbstractAsyncTask<ArticleDetail>.FailHolder failHolder) {
                showFailToast();
            }
        }.execute();
    }

    private void onSuccessfulLoad(ArticleDetail articleDetail) {
        // With no web view the result is dropped without a toast.
        if (web == null) {
            return;
        }

        itemDetail = articleDetail;
        if (itemDetail == null
                || itemDetail.getHead() == null
                || TextUtils.isEmpty(itemDetail.getHead().getLink())) {
            showFailToast();
            return;
        }
        enableActions();

        currentUrl = itemDetail.getHead().getLink();
        loadUrlAndCheckForReferrer(currentUrl);
        track();
    }

    private void showFailToast() {
        disableActions();
        Log.error("ArticleWebViewActivity - cannot show article detail.");
        ToastQueueHandler.showToast(ToastQueueHandler.ToastType.GENERIC, this, R.string.err_article_generic,
                Toast.LENGTH_LONG);
    }

    protected void track() {
        // Called by onSuccessfulLoad only after itemDetail has passed the null checks.
        itemDetail.track();
    }

}
