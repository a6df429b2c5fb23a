package de.qualatra.base.brigitte;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Waits, with real time for the background loads, until a text shows, then prints the screen. */
public final class JobScreens {
    private JobScreens() {
    }

    static <A extends Activity> List<String> waitFor(ActivityScenario<A> scenario, String text, String shot) throws Exception {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < 60 && !texts.contains(text); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            texts.clear();
            scenario.onActivity(activity -> collect(activity.getWindow().getDecorView(), texts));
        }
        scenario.onActivity(activity -> {
            try {
                Screen.report(activity, new File("target/screens/" + shot + ".png"));
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
        if (!texts.contains(text)) {
            throw new AssertionError(text + " not in " + texts);
        }
        return texts;
    }

    /** Starts the activity with the intent and returns the activity it starts (bounded wait for background loads). */
    static Intent nextStarted(Intent launch) throws Exception {
        Intent next = null;
        try (ActivityScenario<Activity> main = ActivityScenario.launch(launch)) {
            for (int i = 0; i < 50 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
                next = shadowOf((Application) ApplicationProvider.getApplicationContext()).getNextStartedActivity();
            }
        }
        if (next == null) {
            throw new AssertionError("no activity started from " + launch);
        }
        return next;
    }

    /** Runs the main looper and gives the background HTTP threads real time, 100 ms a step. */
    public static void pump(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /** The texts of the visible text views under the view. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    /** The visible view showing this text (or with this content description), or null. */
    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())
                || text.contentEquals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first visible view of this type under the view, or null. */
    static View findType(View view, Class<?> type) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findType(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view, or its nearest parent that listens for clicks. */
    static void clickUp(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
