/*
 * Draws a see-through grid over its whole area when the show-grid preference is on. Spacing and
 * thick-line frequency come from LayoutOptionsDialog's static preference getters, read again on
 * every draw. Vertical lines are drawn first, then horizontal ones, each set starting at the
 * top-left edge.
 */
package de.velbefen.android.generic.debug;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.widget.LinearLayout;

import de.velbefen.android.generic.app.GenericAppContext;

@SuppressLint({"ViewConstructor"})
public class GridView extends LinearLayout {

	// Semi-transparent black for ordinary lines. The thick paint is opaque black at the same
	// one-pixel width, so the two differ only in alpha.
	private final Paint gridPaintThin = new Paint();
	private final Paint gridPaintThick;

	public GridView(Context context) {
		super(context);

		gridPaintThin.setColor(Color.parseColor("#44000000"));
		gridPaintThin.setStyle(Style.STROKE);
		gridPaintThin.setStrokeWidth(1);

		gridPaintThick = new Paint();
		gridPaintThick.setColor(Color.parseColor("#FF000000"));
		gridPaintThick.setStyle(Style.STROKE);
		gridPaintThick.setStrokeWidth(1);

		// A fully transparent background keeps the views beneath visible. Setting any background
		// also lets a LinearLayout run onDraw, which a ViewGroup otherwise skips.
		setBackgroundColor(Color.parseColor("#00FFFFFF"));
	}

	public static LayoutParams getDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (LayoutOptionsDialog.getPrefs(LayoutOptionsDialog.PREFS_SHOW_GRID)) {
			int u32BetweenLines, u32Count = 0;

			// PAINT GRID
			u32BetweenLines = GenericAppContext
					.dp2px(LayoutOptionsDialog.getGridDpBetweenLines());

			int between = LayoutOptionsDialog
					.getGridThinLinesBetweenThickLines();

			// The counter starts at 0, so the first line is thick. With the default of 4 thin
			// lines between thick ones, counts 0, 5 and 10 are thick and 1 to 4 are thin.
			for (int x = 0; x < canvas.getWidth(); x += u32BetweenLines, u32Count++) {
				canvas.drawLine(x, 0, x, canvas.getHeight(), u32Count
						% (between + 1) == 0 ? gridPaintThick : gridPaintThin);
			}

			// The counter is reset so the horizontal lines start their thick and thin cycle at the
			// top edge, the same way the vertical lines do.
			u32Count = 0;
			for (int y = 0; y < canvas.getHeight(); y += u32BetweenLines, u32Count++) {
				canvas.drawLine(0, y, canvas.getWidth(), y, u32Count
						% (between + 1) == 0 ? gridPaintThick : gridPaintThin);
			}
		}
	}
}
