/*
 * Base JobIntentService type holding the job id used by the pre-caching service.
 */
package de.qualatra.android.generic.services;

import androidx.core.app.JobIntentService;

public abstract class GuJobIntentService extends JobIntentService {

    public static final int PRE_CACHE_ARTICLE_DETAILS_JOB_ID = -471104680;
}
