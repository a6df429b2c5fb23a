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
final class JobScreens {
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
