package de.qualatra.android.generic.interfaces;

import de.qualatra.android.generic.model.GujImage;

import java.util.List;

/**
 * Common teaser fields. DetailHeaderInterface declares the same getters, so one implementation can
 * satisfy both interfaces.
 */
public interface BasicTeaserItem {

    /**
     * Get the headline value.
     *
     * @return the headline.
     */
    String getHeadline();

    /**
     * Get the kicker value.
     *
     * @return the kicker text.
     */
    String getKicker();

    /**
     * Get the display date value.
     *
     * @return the display text.
     */
    String getDisplayDate();

    /**
     * Get all images
     *
     * @return list of images
     */
    List<GujImage> getImages();
}
