package de.qualatra.android.generic.interfaces;

import java.util.List;

/**
 * Recipe-specific teaser fields. totalTime is a string, so its format comes from the data as
 * delivered.
 */
public interface RecipeTeaserInterface {

    /**
     * Get the calories as int
     *
     * @return int cal
     */
    int getCalories();

    /**
     * Get the categories as list
     *
     * @return List of string categories
     */
    List<String> getCategories();

    /**
     * Get current rating value as float
     *
     * @return float ratingValue
     */
    float getRatingValue();

    /**
     * Get totalTime value as string
     *
     * @return string totalTime
     */
    String getTotalTime();

}
