package de.peltezo.lib.model;

import android.content.Context;

import de.peltezo.lib.MeasurePointType;

/**
 * One answer to the survey invitation, with the app it came from and when.
 */
public class MeasurePoint {
    private final MeasurePointType type;
    private final String packageName;
    private final long timestamp;

    private MeasurePoint(MeasurePointType type, String packageName, long timestamp) {
        this.type = type;
        this.packageName = packageName;
        this.timestamp = timestamp;
    }

    public static MeasurePoint createByType(MeasurePointType type, Context context) {
        return new MeasurePoint(type, context.getPackageName(), System.currentTimeMillis());
    }

    public MeasurePointType getType() {
        return type;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return "MeasurePoint{" + type + ", " + packageName + ", " + timestamp + "}";
    }
}
