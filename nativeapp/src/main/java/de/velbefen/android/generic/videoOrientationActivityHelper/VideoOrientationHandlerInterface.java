/*
 * Callbacks the helper hands to the orientation listener; its implementation acts only while
 * auto-rotation is on.
 */
package de.velbefen.android.generic.videoOrientationActivityHelper;

public interface VideoOrientationHandlerInterface {
    public void videoToFullscreen(int requestedOrientation);

    public void videoLeaveFullscreen(int requestedOrientation);

    public void orientationChanged(int requestedOrientation);

    public void setRequestedOrientation(int requestedOrientation);
}
