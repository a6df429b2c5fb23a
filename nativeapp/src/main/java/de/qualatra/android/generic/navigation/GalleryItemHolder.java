/*
 * Keeps gallery state in static fields shared across the process: an article, one item with
 * tracking data, an image index and the first image with its size. clear resets each field to null
 * or 0.
 */
package de.qualatra.android.generic.navigation;

import android.graphics.Point;

import de.qualatra.android.generic.model.AbstractGalleryItem;
import de.qualatra.android.generic.model.GalleryTrackingItem;
import de.qualatra.android.generic.model.GujImage;
import de.qualatra.android.generic.model.itemDetail.ArticleDetail;

public class GalleryItemHolder {

	public static ArticleDetail articleDetail;
	public static AbstractGalleryItem singleItem;
	public static GalleryTrackingItem singleItemTracking;
	public static int imageIndex;
	public static GujImage firstImage;
	public static Point firstImageDimensions;

	public static void clear() {
		articleDetail = null;
		singleItem = null;
		singleItemTracking = null;
		imageIndex = 0;
		firstImage = null;
		firstImageDimensions = null;
	}

}
