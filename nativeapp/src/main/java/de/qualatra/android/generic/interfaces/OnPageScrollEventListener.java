/*
 * Receives fling and touch events, plus the isInvalid check it inherits from ValidatableInterface.
 */
package de.qualatra.android.generic.interfaces;

import android.view.MotionEvent;

public interface OnPageScrollEventListener extends ValidatableInterface {
    void onFlingOngoing();

    void onTouch(MotionEvent motionEvent);
}
