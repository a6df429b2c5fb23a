/*
 * Jackson model for ad sponsor data: sponsor names, tracking URLs and sponsor images. Unknown JSON
 * keys in both this class and the nested image class go to ModelUtils.logUnknown together with the
 * class name.
 */
package de.qualatra.android.generic.model;

import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.List;

public class AdSponsors {


    public List<AdSponsorImages> adSponsorImages;
    public String adSponsorName;
    public String adSponsorPrefix;
    public String adTrackingClickUrl;
    public String adTrackingDisplayUrl;

    public String getFullText() {
        // Joins prefix and name with one space. A null part becomes the text "null"; for example,
        // prefix null and name "X" give "null X".
        return this.adSponsorPrefix + " " + this.adSponsorName;
    }

    public static String getFullText(AdSponsors[] adSponsors) {

        String text = "";

        // A null or empty array gives null, not an empty string.
        if (adSponsors == null || adSponsors.length == 0) {
            return null;
        } else {
            // Concatenates each sponsor's full text with no separator; for example, "A B" and "C
            // D" give "A BC D". A null element throws NullPointerException.
            for (AdSponsors sponsors : adSponsors) {
                text = text + sponsors.getFullText();
            }
        }
        return text;
    }

    @JsonAnySetter
    public void handleUnknown(String key, Object value) {
        ModelUtils.logUnknown(key, value, this.getClass().getName());
    }

    public static class AdSponsorImages {
        public String src;
        public String credits;
        public String type;
        public int width;
        public int height;
        public String backgroundColor;

        @JsonAnySetter
        public void handleUnknown(String key, Object value) {
            ModelUtils.logUnknown(key, value, this.getClass().getName());
        }
    }
}
