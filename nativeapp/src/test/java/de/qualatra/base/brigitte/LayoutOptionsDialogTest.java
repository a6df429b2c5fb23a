/*
 * Builds the main activity directly, waits for the feed, then shows the layout options dialog over
 * it and drives the dialog's rows by their labels. check finds a row's label and clicks the check
 * view beside it. drawnTexts draws a view onto a recording canvas to see what it paints on top of
 * its text. The test covers the version line, the font-size overlay, the column switch, the
 * line-spacing seek bar and the restart button, and resets the static font-info flag at the end.
 */
package de.qualatra.base.brigitte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static de.qualatra.base.brigitte.JobScreens.find;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import de.qualatra.android.generic.debug.GujLayoutOptionsDialog;
import de.velbefen.android.generic.app.GenericAppContext;
import de.velbefen.android.generic.debug.LayoutOptionsDialog;
import de.velbefen.android.generic.ui.view.CustomTypeFaceTextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The developer tools' layout options dialog over the running main screen: its switches and values take effect. No code
 * of the app opens it (no menu entry names it), so the test opens it as a caller would, with the screen as its owner.
 */
@RunWith(AndroidJUnit4.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayoutOptionsDialogTest {
    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void optionsChangeWhatTheScreenDrawsAndRestartRestarts() throws Exception {
        Application context = ApplicationProvider.getApplicationContext();
        Activity main = Robolectric.buildActivity(BrigitteMainActivity.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup().get();
        // Up to 100 rounds of 100 ms looper time and 100 ms sleep, about 10 s, for the first
        // teaser. This wait does not fail by itself; the assertions that follow do.
        for (int i = 0; i < 100 && find(main.getWindow().getDecorView(), "Garten Sommer im Garten: So blüht es bis zum Herbst") == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        View headline = find(main.getWindow().getDecorView(), "Startseite"); // the tab's title
        assertTrue(headline instanceof CustomTypeFaceTextView);
        GujLayoutOptionsDialog dialog = new GujLayoutOptionsDialog(main);
        // The restart button is checked further down to finish this owner activity and start the
        // main activity again.
        dialog.setOwnerActivity(main);
        dialog.show();
        View root = dialog.getWindow().getDecorView();
        try {
            assertTrue(((TextView) root.findViewById(R.id.common_info)).getText().toString()
                    .contains("App version: " + GenericAppContext.getAppVersion()));
            // Before any switch is on, the headline draws nothing beyond its own text.
            assertEquals("[]", drawnTexts(headline));
            check(root, "Show font size (in dp)");
            assertTrue(LayoutOptionsDialog.getPrefs(LayoutOptionsDialog.PREFS_SHOW_FONT_SIZE));
            // The overlay shows the text size in dp to one decimal, followed by a space. A 42 px
            // size at density 2.625 gives "16.0dp ", which the list form turns into "[16.0dp ]".
            // The English locale keeps the decimal point a point.
            assertEquals("[" + String.format(java.util.Locale.ENGLISH, "%.1fdp ", ((TextView) headline).getTextSize()
                    / context.getResources().getDisplayMetrics().density) + "]", drawnTexts(headline));
            check(root, "Show columns");
            assertTrue(LayoutOptionsDialog.getPrefs(GujLayoutOptionsDialog.PREFS_SHOW_COLUMNS));
            SeekBar dp = (SeekBar) ((View) find(root, "Dp between lines").getParent()).findViewById(R.id.progress);
            assertEquals(9, dp.getProgress()); // 10 dp: min 1 + progress
            dp.setProgress(14);
            // Progress 14 plus the minimum of 1 gives 15 dp.
            assertEquals(15, LayoutOptionsDialog.getGridDpBetweenLines());
            root.findViewById(R.id.restart).performClick();
            assertTrue(main.isFinishing());
            assertEquals(BrigitteMainActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
            // Checking the row a second time turns the font-size overlay off again, and the static
            // flag follows.
            check(root, "Show font size (in dp)");
            assertFalse(CustomTypeFaceTextView.DEBUG_SHOW_FONT_INFO);
        } finally {
            // The flag is static, so it is reset even on failure to keep it out of later tests in
            // the same JVM.
            CustomTypeFaceTextView.DEBUG_SHOW_FONT_INFO = false;
            dialog.dismiss();
        }
    }

    /**
     * Relies on the label and its check view sharing a parent; a label that is not shown makes
     * find return null and the call throw.
     */
    private static void check(View root, String row) {
        ((ViewGroup) find(root, row).getParent()).findViewById(R.id.check).performClick();
    }

    /** The texts the view draws itself on top of its text (TextView's own text goes through its layout). */
    private static String drawnTexts(View view) {
        List<String> drawn = new ArrayList<>();
        // Bitmap.createBitmap rejects a zero width or height, so a view that is not yet laid out
        // still gets a 1 by 1 target.
        view.draw(new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
                super.drawText(text, x, y, paint);
            }
        });
        // List.toString gives "[]" when nothing was drawn, otherwise the texts comma-separated in
        // brackets.
        return drawn.toString();
    }
}
