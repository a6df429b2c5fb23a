package de.qualatra.android.generic.ui;

import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;

public class ZoomOnPressAnimation extends ScaleAnimation {

    private static final float baseScale = 1.0f;
    private static final float maxScale = 1.1f;

    /**
     * So the view scales outwards evenly.
     */
    private static final float pivotPoint = 0.5f;

    /**
     * For being able to invert the interpolation.
     */
    private InvertibleInterpolator invertibleInterpolator;

    public ZoomOnPressAnimation() {
        super(baseScale, maxScale, baseScale, maxScale, Animation.RELATIVE_TO_SELF,
                pivotPoint, Animation.RELATIVE_TO_SELF, pivotPoint);
        setFillAfter(true); // make sure final value remains
        invertibleInterpolator = new InvertibleInterpolator();
        setInterpolator(invertibleInterpolator);
    }

    /**
     * Resets the currently running animation and animates content scale as desired.
     *
     * @param isPressed whether the content is pressed
     * @return this
     */
    public ZoomOnPressAnimation setPressed(final boolean isPressed) {
        // Cancelling and resetting first lets each press or release restart from the beginning
        // instead of continuing a running animation.
        cancel();
        reset();
        // A press zooms from 1.0 to 1.1 in 50 ms. A release has zero duration with the inverted
        // interpolator, so fillAfter keeps the scale it jumps to, 1.0.
        setDuration(isPressed ? 50 : 0);
        invertibleInterpolator.invert(!isPressed);
        return this;
    }

    private static class InvertibleInterpolator implements Interpolator {

        private boolean inverted;

        @Override
        public float getInterpolation(float input) {
            // Inverting maps input t to 1 - t, so the same animation runs from 1.1 back down to
            // 1.0.
            return inverted ? 1.0f - input : input;
        }

        public void invert(boolean inverted) {
            this.inverted = inverted;
        }

    }

}
