package de.peltezo.lib.services;

import de.peltezo.lib.model.MeasurePoint;
import de.peltezo.lib.utils.IRLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the answers to survey invitations. This build keeps them on the device; nothing is sent
 * to a survey server.
 */
public class PeltezoService {
    private static final String TAG = PeltezoService.class.getName();

    private final List<MeasurePoint> measurePoints = new ArrayList<>();

    public void sendMeasurePoint(MeasurePoint measurePoint) {
        measurePoints.add(measurePoint);
        IRLogger.logDebugMessage(TAG, "Measure point recorded: " + measurePoint);
    }
}
