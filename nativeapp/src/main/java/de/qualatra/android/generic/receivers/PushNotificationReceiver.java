/*
 * Handles bookmark and share actions fired from push notifications. onReceive hands matching
 * actions to parseArticle, which reads the content id and article type from the extras and starts
 * the no-UI article detail service through IntentUtil. Bookmarking first checks BookmarkDao for an
 * existing bookmark; sharing first closes system dialogs.
 */
package de.qualatra.android.generic.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.bookmarks.BookmarkDao;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.util.IntentUtil;
import de.velbefen.android.generic.util.ToastQueueHandler;

public class PushNotificationReceiver extends BroadcastReceiver {
    private static final String TAG = "PushNotificationReceiver";

    public static final String CONTENT_ID_EXTRA = "PushNotificationReceiver_CONTENT_ID_EXTRA";
    public static final String CONTENT_ARTICLE_TYPE = "PushNotificationReceiver_CONTENT_ARTICLE_TYPE";

    @Override
    public void onReceive(Context context, Intent intent) {

        // Routing uses contains, but parseArticle acts only on exact matches, so an action such as
        // "X_BOOKMARK_ACTION" reaches it and then does nothing.
        if (intent.getAction().contains("BOOKMARK_ACTION")) {
            parseArticle(intent, intent.getAction(), context);
        } else if (intent.getAction().contains("SHARE_ACTION")) {
            parseArticle(intent, intent.getAction(), context);
        }
    }

    private void parseArticle(Intent intent, String action, Context context) {
        if (intent.getExtras() != null) {
            String contentId = intent.getExtras().getString(CONTENT_ID_EXTRA);
            GujSectionEntry.ArticleType type = (GujSectionEntry.ArticleType) intent
                    .getSerializableExtra(CONTENT_ARTICLE_TYPE);
            if (action.equals("BOOKMARK_ACTION")) {
                Log.d(TAG, "bookmark action " + contentId + " " + type.toString());
                long local_id = BookmarkDao.findBookmarkLocalId(contentId);
                // A local id of zero or below means the article is not bookmarked yet; an existing
                // bookmark gets neither a new request nor a toast.
                if (local_id <= 0) {
                    IntentUtil.runNoUiArticleDetailService(context,
                            action, contentId, type,
                            null, true);
                    ToastQueueHandler.showToast(ToastQueueHandler.ToastType.GENERIC, context, R.string.bookmark_added, Toast.LENGTH_LONG);
                }
            } else if (action.equals("SHARE_ACTION")) {
                // ACTION_CLOSE_SYSTEM_DIALOGS collapses the notification shade before the article
                // service runs.
                Intent intentChooser = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                context.sendBroadcast(intentChooser);
                IntentUtil.runNoUiArticleDetailService(context,
                        action, contentId, type, null,
                        true);
            }
        }
    }

    /**
     * Looks only in the nested "extra" bundle; a missing key is retried in upper case, e.g. "id"
     * then "ID", and null comes back when nothing matches.
     */
    private String getStringFromExtras(Intent intent, String key) {
        if (intent.getExtras() != null) {
            Bundle bundle = intent.getExtras().getBundle("extra");
            if (bundle != null) {
                String value = bundle.getString(key);
                if (value == null) {
                    value = bundle.getString(key.toUpperCase());
                }
                return value;
            } else {
                return null;
            }
        } else {
            return null;
        }

    }

    /**
     * Joins string values "t" and "a" with ": ", e.g. "News" and "Title" give "News: Title";
     * non-string values are skipped and an empty result becomes null.
     */
    private String getPushHeadline(Intent intent) {
        Bundle bundle = intent.getExtras();
        Object t = bundle.get("t");
        String info = "";
        if (t != null && t instanceof String) {
            info += t.toString();
        }
        Object a = bundle.get("a");
        if (a != null && a instanceof String) {
            if (info.length() > 0) {
                info += ": ";
            }
            info += a.toString();
        }
        return info.length() == 0 ? null : info;
    }
}
