/*
 * Opens a picture gallery from the main screen by way of a teaser and its slider, then drives the
 * zoom view with synthetic double taps. doubleTap sends a down-up-down-up sequence to the view's
 * centre and then pumps. After each double tap the test checks the zoom flag and the scale type:
 * MATRIX while zoomed, and the remembered type afterwards.
 */
package de.qualatra.base.brigitte;

import static de.qualatra.base.brigitte.JobScreens.findType;
import static de.qualatra.base.brigitte.JobScreens.pump;
import static de.qualatra.base.brigitte.UserSteps.await;
import static de.qualatra.base.brigitte.UserSteps.next;
import static de.qualatra.base.brigitte.UserSteps.start;
import static de.qualatra.base.brigitte.UserSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.test.ext.junit.runners.AndroidJUnit4;

import de.velbefen.android.generic.ui.view.gallery.ZoomImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/** The gallery's image zoom: a double tap zooms in, another one back to the image's own size. */
@RunWith(AndroidJUnit4.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h4000dp")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GalleryZoomTest {
    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void doubleTapZoomsTheImageInAndOut() throws Exception {
        Activity main = start();
        await(main, "Herbstlooks in Bildern", "zoom-main");
        tap(main, "Herbstlooks in Bildern");
        Activity slider = next(main);
        await(slider, "Look 1", "zoom-slider");
        // The slider's ripple trigger starts the gallery activity, which next picks up.
        slider.findViewById(R.id.ripple_trigger).performClick();
        Activity gallery = next(slider);
        ZoomImageView image = (ZoomImageView) findType(gallery.getWindow().getDecorView(), ZoomImageView.class);
        assertNotNull(image);
        // Waits at most 50 pump steps, about 5 s, for the image to get its drawable, so the taps
        // act on a loaded picture. The loop ends early once the drawable is set.
        for (int i = 0; i < 50 && image.getDrawable() == null; i++) {
            pump(1);
        }
        // Remembered so the second double tap can be checked to restore exactly this type.
        ImageView.ScaleType own = image.getScaleType();
        doubleTap(image);
        assertTrue(image.isZoomed());
        assertEquals(ImageView.ScaleType.MATRIX, image.getScaleType());
        doubleTap(image);
        assertTrue(!image.isZoomed() && image.getScaleType() == own);
    }

    private static void doubleTap(ZoomImageView view) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int k = 0; k < 4; k++) {
            // Down events use their own time as down time, and up events use the time of the down
            // before them. With t = 1000 the events are down 1000/1000, up 1000/1060, down
            // 1120/1120 and up 1120/1180, each 60 ms apart.
            view.dispatchTouchEvent(MotionEvent.obtain(k % 2 == 0 ? t + k * 60 : t + (k - 1) * 60, t + k * 60, actions[k], x, y, 0));
        }
        // Gives the gesture handling and any zoom animation about 500 ms of looper time and real
        // time.
        pump(5);
    }
}
