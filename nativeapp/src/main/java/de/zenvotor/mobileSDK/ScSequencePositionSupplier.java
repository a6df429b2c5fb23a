package de.zenvotor.mobileSDK;

/**
 * Supplies the playback position, in seconds, that ScAdSequencingController matches against its
 * sequence map, e.g. the position of the content video.
 */
@SuppressWarnings("WeakerAccess")
public interface ScSequencePositionSupplier {
    long supplyPosition();
}
