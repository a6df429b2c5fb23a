/*
 * Contract for fragments shown as main navigation tabs: they report loading state, take their menu
 * item, load data on demand and report through a listener the tab index to select once loading
 * finishes.
 */
package de.qualatra.android.generic.navigation.mainNavigationTabs;

import de.qualatra.android.generic.model.GujMenuItem;

public interface MainActivityTabsFragmentInterface {

    boolean isLoaded();

    boolean isLoading();

    boolean canStartLoading();

    void setMenuItem(GujMenuItem tabMenuItem);

    void setOpenedFromMenu(boolean openedFromMenu);

    void loadDataIfNeeded(String query, boolean showProgress);

    void setOnLoadingFinishedListener(OnLoadingFinishedListener onLoadingFinishedListener);

    interface OnLoadingFinishedListener {
        void onLoadingFinished(int selectTabAt);
    }
}
