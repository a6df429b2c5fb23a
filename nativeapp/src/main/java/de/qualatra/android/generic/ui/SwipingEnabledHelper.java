package de.qualatra.android.generic.ui;

import de.velbefen.android.generic.util.Log;

/**
 * Holder for a flag telling if swiping is enabled or not.
 * Can be set with a priority, so low priorities can't overwrite high priority settings.
 */
public class SwipingEnabledHelper {

    private boolean swipingEnabled = true;

    private int swipingEnabledPriority;

    public void setSwipingEnabled(final boolean enabled) {
        setSwipingEnabled(enabled, 0);
    }

    public void setSwipingEnabled(final boolean enabled, final int priority) {
        // The stored priority only changes to an equal or higher value. Once a higher priority is
        // set, lower calls, including the one-argument overload at 0, are ignored until a call
        // with at least that priority comes in.
        if (priority >= swipingEnabledPriority) {
            swipingEnabled = enabled;
            swipingEnabledPriority = priority;
        } else {
            Log.info("Attempt to set swiping to " + enabled + " was not successfull because of low priority.");
        }
    }

    public boolean swipingEnabled() {
        return swipingEnabled;
    }

}
