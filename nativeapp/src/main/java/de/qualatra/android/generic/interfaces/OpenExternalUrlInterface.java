/*
 * Declares one callback that takes a URL string and is named for showing it in a web view
 * activity.
 */
package de.qualatra.android.generic.interfaces;

public interface OpenExternalUrlInterface {

    void showWebViewActivity(String menuItemUrl);
}
