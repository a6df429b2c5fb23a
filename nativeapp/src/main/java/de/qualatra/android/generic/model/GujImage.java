/*
 * Serializable image model bound from JSON, with the measurable width, height and src accessors.
 * The width, height and background colour setters take an Object and convert it through
 * ParsingUtil. Quality is matched from its JSON string to the Quality enum. Unknown keys are
 * dropped silently.
 */
package de.qualatra.android.generic.model;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.qualatra.android.generic.util.ParsingUtil;
import de.velbefen.android.generic.model.MeasurableInterface;
import de.velbefen.android.generic.util.Log;

import java.io.Serializable;

public class GujImage implements MeasurableInterface, Serializable {

    /**
     * Default serial version UID for image serializable.
     */
    private static final long serialVersionUID = 0L;


    public Quality quality;


    public enum Quality {

        /**
         * Each constant's JSON string is distinct, so a given string matches at most one constant.
         */
        LOW("lq"), HIGH("hq");

        private String value;


        Quality(String jsonName) {
            this.value = jsonName;
        }


        public String value() {
            return this.value;
        }
    }


    public String src;
    public int width;
    public int height;
    public String type;
    public String description;
    public String credits;
    @JsonProperty("backgroundColor")
    public String backgroundPlaceholderColor;


    @JsonAnySetter
    public void handleUnknown(String key, Object value) {
    }


    public void setWidth(Object width) {
        this.width = ParsingUtil.getInt(width);
    }


    public void setHeight(Object height) {
        this.height = ParsingUtil.getInt(height);
    }


    public void setBackgroundPlaceholderColor(Object backgroundPlaceholderColor) {
        this.backgroundPlaceholderColor = ParsingUtil.getString(backgroundPlaceholderColor);
    }


    @Override
    public int getWidth() {
        return this.width;
    }

    @Override
    public int getHeight() {
        return this.height;
    }

    @Override
    public String getSrc() {
        return this.src;
    }


    @Override
    public String toString() {
        return "width: " + this.width + ", height: " + this.height + ", src: " + this.src;
    }


    public boolean equalsBySrc(GujImage image) {
        // Gives false when this image's src is null. The argument must be non-null because its src
        // is read directly, and the comparison is exact string equality.
        return this.src != null && this.src.equals(image.src);
    }


    public void setQuality(String quality) {
        String jsonName = quality;
        boolean jsonNameFound = false;

        // Scans every value without stopping early; for example, "hq" sets HIGH. An unmatched or
        // null string logs an error and leaves the previous quality in place.
        for (Quality teaserStyle : Quality.values()) {
            if (teaserStyle.value().equals(jsonName)) {
                this.quality = teaserStyle;
                jsonNameFound = true;
            }
        }

        if (!jsonNameFound) {
            Log.error("Not found enum for a Teaser style, json key 'classNameTeaserType': " + jsonName + "in class: " + this
                    .getClass().getName());
        }
    }


    public boolean isLowQualityImage() {
        // A null quality counts as not low.
        return this.quality != null && this.quality == Quality.LOW;
    }
}
