/*
 * Lets fragments report their scrolling to the component that owns the toolbar, and ask it to
 * hide, show or float the toolbar or stop floating it. The scrollable view passed to
 * onFragmentScrolled may be null, so implementers must handle that case.
 */
package de.qualatra.android.generic.interfaces;

import android.view.View;

import androidx.annotation.Nullable;

import de.qualatra.android.generic.ActionBarIconOverlayActivity;

public interface ToolbarHandlingInterface {

    void onFragmentScrolled(@Nullable View scrollableView, int distanceTravelled, int currentY);

    void onFragmentScrollFinished();

    ActionBarIconOverlayActivity.ToolbarVisibilityStatus getToolbarVisibilityStatus();

    void hideToolbar(boolean isHeaderViewPagerManaged);

    void showToolbar(boolean isHeaderViewPagerManaged);

    void floatToolbar();

    void stopToolbarFloating();
}
