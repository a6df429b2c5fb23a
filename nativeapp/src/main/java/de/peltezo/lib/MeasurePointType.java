package de.peltezo.lib;

/**
 * The answers a user can give to the survey invitation.
 */
public enum MeasurePointType {
    PARTICIPATE,
    DOES_NOT_PARTICIPATE,
    OPT_OUT
}
