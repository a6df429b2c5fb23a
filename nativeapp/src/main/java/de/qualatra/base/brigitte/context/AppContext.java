/*
 * Extends the generic app context with this app's startup and a typed preferences accessor.
 * initialize runs the generic setup and then sets up teaser sharing, and prefs() returns the
 * generic store cast to BrigittePrefs.
 */
package de.qualatra.base.brigitte.context;

import android.app.Application;

import de.qualatra.android.generic.context.modConfig.AbstractModConfig;
import de.qualatra.android.generic.util.TeaserSharingUtil;

public class AppContext extends de.qualatra.android.generic.context.AppContext {

    // region static fields
    public static boolean sessionStartShowOnboarding = true;
    // endregion

    // region initialization
    public static void initialize(Application application, AbstractModConfig config) {
        de.qualatra.android.generic.context.AppContext.initialize(application, config);
        TeaserSharingUtil.INSTANCE.initialize();
    }
    // endregion initialization

    // region getters
    public static BrigittePrefs prefs() {
        // The cast throws ClassCastException if the generic store holds any other Prefs subtype.
        return (BrigittePrefs) de.qualatra.android.generic.context.AppContext.prefs();
    }
    // endregion
}
