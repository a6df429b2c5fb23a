package de.qualatra.base.brigitte;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static de.qualatra.base.brigitte.JobScreens.pump;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;

/** A user's steps through the app from its start: launch, wait for a text, tap, follow the activity started. */
public final class UserSteps {
    private UserSteps() {
    }

    static Activity launch(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static Activity start() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        return launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** Launches the activity the given one started last, as Android would. */
    public static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return launch(intent);
    }

    /** Waits (bounded, with real time for the loads) until the text shows, prints the screen and returns its texts. */
    public static List<String> await(Activity activity, String text, String shot) throws Exception {
        for (int i = 0; i < 80 && find(activity, text) == null; i++) {
            pump(1);
            frame(activity);
        }
        List<String> texts = Screen.report(activity, new File("target/screens/nativeapp-" + shot + ".png"));
        assertTrue(text + " not in " + texts, texts.stream().anyMatch(t -> t.contains(text)));
        return texts;
    }

    /** Draws a frame, as the screen does (lists check their scroll state on drawing). */
    static void frame(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888)));
    }

    /** Taps the visible view showing the text (or its nearest clickable parent). */
    public static void tap(Activity activity, String text) {
        View view = find(activity, text);
        assertNotNull(text, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the button with exactly this text inside a view of the container class (tag boxes, say). */
    static void tapIn(Activity activity, Class<?> container, String text) {
        List<View> boxes = new ArrayList<>();
        all(activity.getWindow().getDecorView(), container, boxes);
        for (View box : boxes) {
            List<View> views = new ArrayList<>();
            all(box, TextView.class, views);
            for (View view : views) {
                if (text.contentEquals(((TextView) view).getText())) {
                    while (!view.hasOnClickListeners()) {
                        view = (View) view.getParent();
                    }
                    view.performClick();
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        throw new AssertionError("no " + text + " in a " + container.getSimpleName());
    }

    /**
     * A swipe up over the whole view, then its fling as a screen runs it: frame by frame, 16 ms apart (the paused
     * looper would run a fling's self-posting frames at one instant, for ever).
     */
    static void swipeUp(View view) throws InterruptedException {
        long t0 = SystemClock.uptimeMillis();
        int h = view.getHeight();
        view.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, 100, h - 10, 0));
        for (int k = 1; k <= 10; k++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + k * 10, MotionEvent.ACTION_MOVE, 100, h - 10 - k * (h - 20) / 10f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 120, MotionEvent.ACTION_UP, 100, 10, 0));
        for (int k = 0; k < 200; k++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        pump(5);
    }

    /** Taps the link with this text in the text view, where it is laid out. */
    static void tapLink(TextView view, String link) {
        int offset = view.getText().toString().indexOf(link) + 1;
        float x = view.getTotalPaddingLeft() + view.getLayout().getPrimaryHorizontal(offset);
        float y = view.getTotalPaddingTop() + view.getLayout().getLineBaseline(view.getLayout().getLineForOffset(offset)) - 2;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void all(View view, Class<?> type, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (type.isInstance(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    static View find(Activity activity, Object what) {
        return find(activity.getWindow().getDecorView(), what);
    }

    /** The first visible view of the class, or TextView containing the text. */
    static View find(View view, Object what) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (what instanceof Class ? ((Class<?>) what).isInstance(view)
                : view instanceof TextView && ((TextView) view).getText().toString().contains((String) what)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), what);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
