/*
 * Contract for a detail fragment that can close itself, report connection problems to a listener,
 * and render an article from stored bytes plus bitmaps keyed by string.
 */
package de.qualatra.android.generic.bookmarks;

import android.graphics.Bitmap;

import de.qualatra.android.generic.interfaces.VerticalScrollItemInterface;
import de.qualatra.android.generic.model.GujSectionEntry;

import java.util.Map;

public interface BookmarkDetailFragmentInterface<T extends GujSectionEntry & VerticalScrollItemInterface> {

    void closeFragment();

    void setOnConnectionProblemCallback(OnFragmentConnectionProblemListener fragmentConnectionProblemListener);

    void showArticleFromDbCache(byte[] articleData, Map<String, Bitmap> images, T article);

}
