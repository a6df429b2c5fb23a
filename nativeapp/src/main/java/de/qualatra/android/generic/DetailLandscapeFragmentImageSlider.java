package de.qualatra.android.generic;

/**
 * Image slider of an article detail in the landscape layout. Its slide rows keep the loading state
 * of their advert in {@link State}.
 */
public class DetailLandscapeFragmentImageSlider {

    /**
     * Loading state of the advert of a slide row.
     */
    public enum State {
        /** not requested yet */
        NOT_CALLED,
        /** requested, no answer yet */
        CALLED,
        /** loaded */
        SUCCESS,
        /** failed to load */
        FAIL
    }
}
