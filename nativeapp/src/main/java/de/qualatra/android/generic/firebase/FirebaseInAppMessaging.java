/*
 * Counts app sessions in preferences and, from the third session on, counts opened articles so it
 * can fire an in-app messaging event once. After that it stores -1, and init never counts again.
 * One shared instance holds the article count, which lives only as long as the process; init must
 * run before onArticleOpened for counting to start.
 */
package de.qualatra.android.generic.firebase;

import de.qualatra.android.generic.context.AppContext;
import de.velbefen.android.generic.util.Log;

public class FirebaseInAppMessaging {

    private static final FirebaseInAppMessaging INSTANCE = new FirebaseInAppMessaging();
    private static final int THIRD_SESSION_ALREADY_TRIGGERED = -1;
    private boolean trackArticleCount;
    private int articlesRead = 0;

    public static FirebaseInAppMessaging getInstance() {
        return INSTANCE;
    }

    public void init() {
        int sessionCount = AppContext.prefs().getFirebaseSessionCount();
        // The -1 sentinel fails this test, so once the event has fired the stored count stays
        // frozen.
        if (sessionCount > THIRD_SESSION_ALREADY_TRIGGERED) {
            sessionCount++;

            if (sessionCount >= 3) {
                trackArticleCount = true;
            }

            Log.debug("FIAM: session count: " + sessionCount);
            AppContext.prefs().setFirebaseSessionCount(sessionCount);
        }
    }

    public void triggerSternPlus() {
        triggerEvent("stern_plus_section_appears");
    }

    public void triggerHomepageReachedEnd() {
        triggerEvent("end_of_the_homepage");
    }

    public void onArticleOpened() {
        if (trackArticleCount) {
            Log.debug("FIAM: article count: " + (articlesRead + 1));

            articlesRead++;
            // The count is checked after incrementing, so articles 1, 2 and 3 pass and the fourth
            // article opened after tracking started fires the event.
            if (articlesRead > 3) {
                triggerArticlesRead();
                AppContext.prefs().setFirebaseSessionCount(THIRD_SESSION_ALREADY_TRIGGERED);
                trackArticleCount = false;
            }
        }
    }

    private void triggerArticlesRead() {
        triggerEvent("third_session_third_article");
    }

    private void triggerEvent(String event) {
        // Fully qualified because this class has the same simple name as the library class.
        com.google.firebase.inappmessaging.FirebaseInAppMessaging
            .getInstance().triggerEvent(event);
        Log.debug("FIAM trigger event: " + event);
    }

}
