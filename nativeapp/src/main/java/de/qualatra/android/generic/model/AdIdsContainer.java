/*
 * Jackson-bound holder for the top, bottom and interstitial ad unit codes. The empty any-setters
 * on both classes accept unknown JSON keys and drop them without logging.
 */
package de.qualatra.android.generic.model;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import de.qualatra.android.generic.model.deserializer.WidthDeserializer;

import java.io.Serializable;

public class AdIdsContainer {

    @JsonAnySetter
    public void handleUnknown(String key, Object value) {
    }

    public AdUnitCode top;
    public AdUnitCode bottom;
    public AdUnitCode interstitial;

    public static class AdUnitCode implements Serializable {


        public String adUnit;
        /**
         * position is read through WidthDeserializer instead of default int binding.
         */
        @JsonDeserialize(using = WidthDeserializer.class)
        public int position;
        public boolean index;

        public String getIndexAsString() {
            // Turns the index flag into text; for example, true gives "yes" and false gives "no".
            return this.index ? "yes" : "no";
        }

        public boolean isAutoNativeAd() {
            // Only positions 11, 12 and 23 count; for example, 12 gives true and 13 gives false.
            return this.position == 11 || this.position == 12 || this.position == 23;
        }

        @JsonAnySetter
        public void handleUnknown(String key, Object value) {
        }
    }


}
