/*
 * Dumps an activity's visible view tree to standard output, draws its decor view into a PNG file,
 * and returns the texts of the visible TextViews in tree order, parents before children; waits
 * call it before failing.
 */
package de.qualatra.base.brigitte;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** What a person would see: the views with their texts, and a screenshot. */
public final class Screen {
    /**
     * Only static methods; no instances.
     */
    private Screen() {
    }

    /** Prints the screen, writes the screenshot and returns the texts shown. */
    public static List<String> report(Activity activity, File screenshot) throws IOException {
        View root = activity.getWindow().getDecorView();
        System.out.println("== Screen of " + activity.getClass().getName());
        List<String> texts = new ArrayList<>();
        describe(root, "", texts);
        // Creates the screenshot's folder first so writing the file can succeed.
        screenshot.getParentFile().mkdirs();
        // Bitmap.createBitmap rejects a zero width or height, so a view not yet laid out still
        // gets a 1 by 1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(screenshot)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Screenshot: " + screenshot.getAbsolutePath());
        return texts;
    }

    /**
     * Skips an invisible or gone view together with its whole subtree; a TextView, buttons
     * included, is labelled by its text, any other view by its content description if set, with
     * two more spaces of indent per level.
     */
    private static void describe(View view, String indent, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String label = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\""
                : view.getContentDescription() != null ? " (" + view.getContentDescription() + ")" : "";
        System.out.println(indent + view.getClass().getSimpleName() + label);
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), indent + "  ", texts);
            }
        }
    }
}
