/*
 * Keeps three app-specific values in the inherited shared preferences: a pagination-delay flag, a
 * flag for a successful e-magazine download and a count of failed e-magazine deletions. Every
 * setter writes through an editor with apply(), so the new value is visible to later reads at once
 * while the disk write happens in the background.
 */
package de.qualatra.base.brigitte.context;

import android.content.Context;

import de.qualatra.android.generic.context.Prefs;

public class BrigittePrefs extends Prefs {

    private static final String PREF_PAGINATION_DELAY_SECOND_REQUEST = "pref_pagination_delay_second_request";
    private static final String PREF_EMAG_DOWNLOAD_SUCCESSFULLY = "pref_emag_downloaded_successfully";
    private static final String PREF_EMAG_DELETE_FAILED_TRIES = "pref_emag_delete_failed_tries";


    public BrigittePrefs(Context c) {
        super(c);
    }

    public boolean getPaginationDelaySecondRequest() {
        return getPrefs().getBoolean(PREF_PAGINATION_DELAY_SECOND_REQUEST, false);
    }

    public void setPaginationDelaySecondRequest(boolean setState) {
        getPrefs().edit().putBoolean(PREF_PAGINATION_DELAY_SECOND_REQUEST, setState).apply();
    }

    public boolean getEmagDownloaded() {
        return getPrefs().getBoolean(PREF_EMAG_DOWNLOAD_SUCCESSFULLY, false);
    }

    public void setEmagDownloaded(boolean setEmagState) {
        getPrefs().edit().putBoolean(PREF_EMAG_DOWNLOAD_SUCCESSFULLY, setEmagState).apply();
    }

    public int getEmagDeleteFailedTries() {
        // Returns 0 until increaseEmagDeleteFailedTries has run at least once.
        return getPrefs().getInt(PREF_EMAG_DELETE_FAILED_TRIES, 0);
    }


    public void increaseEmagDeleteFailedTries() {
        int emagDeleteFailedTries = getEmagDeleteFailedTries();
        // Example: a stored count of 2 becomes 3, and on a fresh store the read falls back to 0,
        // so the first call writes 1.
        getPrefs().edit().putInt(PREF_EMAG_DELETE_FAILED_TRIES, emagDeleteFailedTries + 1).apply();
    }
}
