/*
 * Fetches every URL in the work intent's list one after another through a single reusable HTTP
 * task. The parsed result is discarded, so only the request's side effects matter. jobId exposes
 * the shared constant used when this work is enqueued.
 */
package de.qualatra.android.generic.services;

import android.content.Intent;

import androidx.annotation.NonNull;

import de.qualatra.android.generic.context.AppContext;
import de.velbefen.android.generic.tasks.AbstractHttpAsyncTask;

import java.util.ArrayList;
import java.util.LinkedList;

public class PreCacheArticleDetails extends GuJobIntentService {

    private LinkedList<String> urls = new LinkedList<>();

    public static final String EXTRAS_URL_LIST = "EXTRAS_URL_LIST";

    /**
     * One task instance serves all requests, and setUrl retargets it before each synchronous run.
     */
    private AbstractHttpAsyncTask task = new AbstractHttpAsyncTask(null, AppContext.createDefaultHttpAsyncTaskConfigurationBuilder().build()) {

        @Override
        protected Object extendedPostDoInBackground(byte[] result) {
            // Returns null, so the downloaded bytes are never turned into a result object.
            return null;
        }
    };

    @Override
    protected void onHandleWork(@NonNull Intent intent) {

        ArrayList<String> urls = intent.getStringArrayListExtra(EXTRAS_URL_LIST);

        if (urls != null) {
            // A missing list extra adds nothing, and the loop below is then skipped if the field
            // is still empty.
            this.urls.addAll(urls);
        }

        if (this.urls.size() > 0) {
            for (String url : this.urls) {
                task.setUrl(url).executeOnCurrentThread();
            }
        }
    }

    public static int jobId() {
        return GuJobIntentService.PRE_CACHE_ARTICLE_DETAILS_JOB_ID;
    }
}
