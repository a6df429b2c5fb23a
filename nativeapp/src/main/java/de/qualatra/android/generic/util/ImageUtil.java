/*
 * Picks, from a list of measured image variants, the one that best fits a requested size, and
 * finds the variant that keeps the original aspect ratio. getMostFittingImage first shrinks the
 * request to the app's configured limits. It can then narrow GujImage lists to the quality that
 * matches whether the connection is paid. After that it hands off to a scoring search when both
 * sides are given, or to a one-dimension search otherwise. Variants wider or taller than 2048 are
 * skipped inside each search loop, and the original-ratio lookup goes through a strategy chosen
 * once when the class loads.
 */
package de.qualatra.android.generic.util;

import android.graphics.Point;

import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.model.GujImage;
import de.velbefen.android.generic.model.MeasurableInterface;
import de.velbefen.android.generic.receivers.NetworkStateReceiver;

import java.util.ArrayList;
import java.util.List;

public class ImageUtil {

	/**
	 * Shared by all callers; set only in the static block below, to the factory's finder or, when
	 * that yields null, to DefaultOriginalImageFinder.
	 */
	private static OriginalImageFinder imageFinder;
	
	// images larger than this in either dimension are skipped during selection
	private static final int IMAGE_DIMENSION_LIMIT = 2048;

	static {
		// initialize the finder strategy
		imageFinder = AppContext.factory().getOriginalImageFinder();
		if (imageFinder == null) {
			imageFinder = new DefaultOriginalImageFinder();
		}
	}

	public static MeasurableInterface getMostFittingImage(
			List<? extends MeasurableInterface> images, int reqWidth,
			int reqHeight) {
		return getMostFittingImage(images, reqWidth, reqHeight, false);
	}

	/**
	 * A null or empty list yields null before any configuration is read; noLimit true keeps the
	 * requested size as given even when image limiting is configured.
	 */
	public static MeasurableInterface getMostFittingImage(
			List<? extends MeasurableInterface> images, int reqWidth,
			int reqHeight, boolean noLimit) {

		if (images == null || images.size() == 0) {
			return null;
		}

		// limit the requested dimensions unless explicitly disabled
		if (AppContext.modConfig().limitImages() && !noLimit) {
			Point point = AppContext.modConfig().getLimitedImageDimensions(reqWidth, reqHeight);
			reqWidth = point.x;
			reqHeight = point.y;
		}
		
		// filter paid and free images
		if (AppContext.loadLowQualityImagesOnPaid()
				&& images.get(0) instanceof GujImage) {

			// Only the first element is type-checked before the unchecked cast, so the list is
			// taken to hold GujImage throughout; an empty filter result leaves the original list
			// in place, so a list holding only the other quality still yields an image.
			List<GujImage> _filteredList = filterImagesByQuality((List<GujImage>)images);
			if (_filteredList.size() > 0) {
				images = _filteredList;
			}
		}

		MeasurableInterface image;
		// Zero or negative counts as not given: both positive use scoring, one positive uses the
		// matching single-side search, and neither matches against the display width.
		if (reqHeight > 0) {
			if (reqWidth > 0) {
				image = getSuitableImageComplex(images, reqWidth, reqHeight);
			} else {
				image = getSuitableImageByHeight(images, reqHeight);
			}
		} else {
			if (reqWidth > 0) {
				image = getSuitableImageByWidth(images, reqWidth);
			} else {
				// no dimension has been given - take display width
				image = getSuitableImageByWidth(images,
						AppContext.getDisplayWidth());
			}
		}

		// Do not return null if a list of images has been provided
		if (image == null && images.size() > 0) {
			return images.get(0);
		}
		
		return image;
	}

	/**
	 * Walks from the last element to the first and keeps the strictly highest score, so among
	 * equal scores the one with the higher index wins; the default is the last element, which is
	 * returned even if every image exceeds the limit.
	 */
	private static MeasurableInterface getSuitableImageComplex(
			List<? extends MeasurableInterface> images, int reqWidth,
			int reqHeight) {

		float score = -1, cur = 0;
		MeasurableInterface bestImage = images.get(images.size() - 1);

		for (int i = images.size() - 1; i >= 0; i--) {
			MeasurableInterface img = images.get(i);
			if (!isLargerThanLimit(img)){
				cur = evaluate(img, reqWidth, reqHeight);
				if (cur > score) {
					score = cur;
					bestImage = img;
				}
			}
		}

		logResult(bestImage, reqWidth, reqHeight);

		return bestImage;
	}

	private static float evaluate(MeasurableInterface img, int reqWidth,
			int reqHeight) {
		float score = 0f;
		if (img.getWidth() > 0 && img.getHeight() > 0) { //prevent dividing by zero
			// Ratio of requested to actual aspect, folded to at most 1: asking 400x300 from an
			// 800x600 image gives (400*600)/300/800 = 1, a full 1.0 for shape.
			float ratio = ((float) reqWidth * img.getHeight()) / reqHeight
					/ img.getWidth();
			if (ratio > 1)
				ratio = 1f / ratio;
			score += 1.0f * ratio;
		}

		// Each side adds up to 0.5, so a perfect match scores 2.0; the 800x600 image above for
		// 400x300 gets 1 + 0.5/1.75 + 0.5/1.75, about 1.57.
		score += 0.5f * evaluateDimension(reqWidth, img.getWidth());
		score += 0.5f * evaluateDimension(reqHeight, img.getHeight());
		return score;
	}

	/**
	 * Returns cur/req folded into 0..1, and a size up to 25% above the request counts as exact:
	 * 500 for 400 gives 1.25, reduced to 1.0, while 800 gives 2.0, reduced to 1.75, then 1/1.75,
	 * about 0.57; smaller sizes score their plain fraction and a zero cur scores 0.
	 */
	private static float evaluateDimension(int req, int cur) {
		float dev = (float) cur / (float) req;
		if (dev > 1) {
			// grant a 0.25 bonus to image larger than requested
			dev = Math.max(dev - 0.25f, 1);
		}
		if (dev > 1)
			dev = 1f / dev;
		return dev;
	}

	/**
	 * Starts from the first element; while the best is not wider than width, any wider image
	 * replaces it, and once one exceeds width only narrower images still exceeding width can.
	 * Example: width 400 with widths [300, 400, 800] ends on 800, since 400 is not strictly wider.
	 * The first element is not checked against the size limit.
	 */
	private static MeasurableInterface getSuitableImageByWidth(
			List<? extends MeasurableInterface> images, int width) {
		MeasurableInterface bestImage = images.get(0);
		boolean canUpscale = bestImage.getWidth() > width;

		// Stops before index 0 because that element is already the starting best.
		for (int i = images.size() - 1; i > 0; i--) {

			MeasurableInterface img = images.get(i);
			if (!isLargerThanLimit(img)){
				if (canUpscale) {
					if (img.getWidth() > width && img.getWidth() < bestImage.getWidth()) {
						bestImage = img;
					}
				} else {
					if (img.getWidth() > bestImage.getWidth()) {
						bestImage = img;
						if (bestImage.getWidth() > width) {
							canUpscale = true;
						}
					}
				}
			}
		}

		logResult(bestImage, width, 0);

		return bestImage;
	}

	/**
	 * Same search as getSuitableImageByWidth on heights: the smallest image strictly taller than
	 * height once one is found, otherwise the tallest seen.
	 */
	private static MeasurableInterface getSuitableImageByHeight(
			List<? extends MeasurableInterface> images, int height) {
		MeasurableInterface bestImage = images.get(0);
		boolean canUpscale = bestImage.getHeight() > height;

		for (int i = images.size() - 1; i > 0; i--) {

			MeasurableInterface img = images.get(i);
			if (!isLargerThanLimit(img)){
				if (canUpscale) {
					if (img.getHeight() > height && img.getHeight() < bestImage.getHeight()) {
						bestImage = img;
					}
				} else {
					if (img.getHeight() > bestImage.getHeight()) {
						bestImage = img;
						if (bestImage.getHeight() > height) {
							canUpscale = true;
						}
					}
				}
			}
		}

		logResult(bestImage, 0, height);

		return bestImage;
	}

	private static void logResult(MeasurableInterface bestImage, int reqWidth, int reqHeight) {
	}

	/**
	 * Keeps only low-quality images on a paid connection and only the others otherwise; the result
	 * may be empty and the input list is not modified.
	 */
	public static List<GujImage> filterImagesByQuality(List<GujImage> images) {

		List<GujImage> filteredImages = new ArrayList<GujImage>();
		final boolean connectionPaid = NetworkStateReceiver.isConnectionPaid();

		for (GujImage img : images) {
			if (connectionPaid == img.isLowQualityImage()) {
				filteredImages.add(img);
			}
		}

		return filteredImages;
	}

	public enum ImageOrientation {
		LANDSCAPE, PORTRAIT, SQUARE
	}

	public static GujImage getImageWithOriginalRatio(List<GujImage> images) {
		return imageFinder.getImageWithOriginalRatio(images);
	}

	/**
	 * Integer math truncates: width 300 for an 800x600 image gives 180000/800 = 225; an image
	 * width of 0 throws ArithmeticException.
	 */
	public static int getHeightRespectingOriginalImageRatio(int width,	GujImage imageResponse) {
		return (width * imageResponse.height) / imageResponse.width;
	}

	private static boolean isLargerThanLimit(MeasurableInterface img) {
		return img.getWidth() > IMAGE_DIMENSION_LIMIT
				|| img.getHeight() > IMAGE_DIMENSION_LIMIT;
	}

	/** default implementation */
	public static class DefaultOriginalImageFinder implements OriginalImageFinder {
		
		/**
		 * Liefert das Bild mit der größten Summe aus Breite und Höhe,
		 * oder <code>null</code>, wenn keines eine positive Summe hat.
		 */
		@Override
		public GujImage getImageWithOriginalRatio(List<GujImage> images) {

			if (images == null) {
				return null;
			}

			GujImage imageResponse = null;
			int imageScore = 0;
			for (GujImage image : images) {
				int newScore = image.getWidth() + image.getHeight();
				// Strict comparison keeps the first of equal sums, and starting from 0 means
				// images with non-positive sums are never taken.
				if (newScore > imageScore) {
					imageResponse = image;
					imageScore = newScore;
				}
			}

			return imageScore == 0 ? null : imageResponse;

		}

	}
	
	/** strategy to find original image */
	public interface OriginalImageFinder {
		public GujImage getImageWithOriginalRatio(List<GujImage> images);
	}

}
