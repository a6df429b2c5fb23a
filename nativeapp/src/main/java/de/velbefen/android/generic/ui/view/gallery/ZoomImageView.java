/*
 * Zooms the drawable by drawing it through two matrices: baseMatrix, the fit the normal scale type
 * produced, captured when zooming starts, and zoomMatrix on top, which holds pinch and double-tap
 * scaling plus pan offsets in view coordinates. zoom tracks the total factor, clamped to 1..4, and
 * is the only zoom-state test. Every touch goes to the scale and gesture detectors, and both feed
 * zoomBy or pan the zoomMatrix, then applyMatrix redraws. Going back to factor 1 restores the
 * saved scale type. The listener hears true on the first zoom-in and false when zooming ends.
 */
package de.velbefen.android.generic.ui.view.gallery;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import de.velbefen.android.generic.ui.view.PresetSizeImageView;

/**
 * Gallery image that zooms with a pinch or a double tap and pans while zoomed. While zoomed it keeps
 * the touches from its parent (e.g. the pager); a single tap is a click.
 */
public class ZoomImageView extends PresetSizeImageView {

    public interface OnImageZoomedListener {
        /**
         * Called when the image gets zoomed in or back to its normal size.
         */
        void onImageZoomed(boolean isZoomed);
    }

    /**
     * Upper bound of the total zoom, so a pinch at zoom 3 with factor 2 ends at 4, not 6.
     */
    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2f;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private OnImageZoomedListener onZoomedListener;

    /**
     * Copied from getImageMatrix when zooming starts, so zoomed drawing begins from exactly what
     * the normal scale type showed.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * Post-applied after baseMatrix, so its scales and translations act in view coordinates,
     * matching focus points and scroll distances.
     */
    private final Matrix zoomMatrix = new Matrix();
    private float zoom = 1f;
    /**
     * Non-null only while zoomed; resetZoom relies on it because zoom is already 1 when zoomBy
     * hands over.
     */
    private ScaleType normalScaleType;

    public ZoomImageView(Context context) {
        super(context);
        initZoom(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initZoom(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initZoom(context);
    }

    private void initZoom(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double tap toggles: a zoomed image goes back to normal, an unzoomed one zooms 2x
                // around the tap point.
                if (isZoomed()) {
                    resetZoom();
                } else {
                    zoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (isZoomed()) {
                    // Scroll distances are old minus new position, so they are negated to move the
                    // image with the finger; when unzoomed the scroll stays unconsumed.
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                    return true;
                }
                return false;
            }
        });
    }

    public void setOnZoomedListener(OnImageZoomedListener onZoomedListener) {
        this.onZoomedListener = onZoomedListener;
    }

    public boolean isZoomed() {
        return zoom > 1f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Asked again on every event while zoomed, so the parent cannot take the drag for its own
        // paging; when unzoomed the parent may intercept as usual.
        if (isZoomed() && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Consuming every event, DOWN included, keeps the rest of the gesture coming to the
        // detectors.
        return true;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        if (getDrawable() == null) {
            return;
        }
        boolean wasZoomed = isZoomed();
        // Pinching in at normal size does nothing, since the image cannot go below factor 1.
        if (!wasZoomed && factor <= 1f) {
            return;
        }
        if (!wasZoomed) {
            // start from the matrix the normal scale type draws with
            normalScaleType = getScaleType();
            baseMatrix.set(getImageMatrix());
            zoomMatrix.reset();
        }
        // applied is the part of the factor that survives clamping: zoom 3 and factor 2 give
        // newZoom 4 and applied 4/3, so the matrix scale also ends at 4.
        float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
        float applied = newZoom / zoom;
        zoom = newZoom;
        // A factor that clamps back to 1 ends zooming instead of scaling by 1.
        if (!isZoomed()) {
            resetZoom();
            return;
        }
        zoomMatrix.postScale(applied, applied, focusX, focusY);
        applyMatrix();
        if (!wasZoomed && onZoomedListener != null) {
            onZoomedListener.onImageZoomed(true);
        }
    }

    private void applyMatrix() {
        Matrix matrix = new Matrix(baseMatrix);
        matrix.postConcat(zoomMatrix);
        // The image matrix only takes effect in MATRIX scale type; resetZoom later puts back
        // normalScaleType.
        super.setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
    }

    private void resetZoom() {
        boolean wasZoomed = normalScaleType != null;
        zoom = 1f;
        zoomMatrix.reset();
        if (normalScaleType != null) {
            // Restoring the scale type lets the view compute its own matrix again, which drops the
            // zoom.
            super.setScaleType(normalScaleType);
            normalScaleType = null;
        }
        if (wasZoomed && onZoomedListener != null) {
            onZoomedListener.onImageZoomed(false);
        }
    }
}
