/*
 * Draws a translucent column grid over the inherited debug grid when the "show columns" preference
 * is on. Tablets, and phones in landscape with landscape enabled, get a 12-column layout; other
 * phones get 3 columns. Column width is derived from the display width minus the outer margins and
 * gutters. The margins and gutters are then painted as bars, and portrait phones also get a centre
 * gutter for a 2-column split.
 */
package de.qualatra.android.generic.debug;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.context.AppContext;
import de.velbefen.android.generic.app.GenericAppContext;
import de.velbefen.android.generic.debug.GridView;
import de.velbefen.android.generic.debug.LayoutOptionsDialog;

public class GujGridView extends GridView {

	private final Paint columnsPaint;

	public GujGridView(Context context) {
		super(context);

		columnsPaint = new Paint();
		// The colour string has eight hex digits, so it is parsed as AARRGGBB; alpha 0x55 keeps
		// the content under the bars visible.
		columnsPaint.setColor(Color.parseColor("#55ffc71c"));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (LayoutOptionsDialog.getPrefs(GujLayoutOptionsDialog.PREFS_SHOW_COLUMNS)) {
			int padding;
			int width;
			int columnWidth;

			if (!AppContext.isPhone() || (AppContext.isLandscape() && AppContext.isLandscapeEnabled())) {
				padding = getContext().getResources().getDimensionPixelOffset(R.dimen.column12OuterMargin);
				width = getContext().getResources().getDimensionPixelSize(R.dimen.column12Gutter);
				// Twelve columns share eleven gutters: with a 1080 px display, a 40 px margin and
				// a 20 px gutter, this gives (1080 - 80 - 220) / 12 = 65. Integer division drops
				// any remainder.
				columnWidth = (GenericAppContext.getDisplayWidth() - padding * 2 - width * 11)
						/ 12;
			} else {
				padding = getContext().getResources().getDimensionPixelOffset(R.dimen.column3OuterMargin);
				width = getContext().getResources().getDimensionPixelSize(R.dimen.column3Gutter);
				columnWidth = (GenericAppContext.getDisplayWidth() - padding * 2 - 2 * width) / 3;
			}

			canvas.drawRect(0, 0, padding, canvas.getHeight(), columnsPaint);
			canvas.drawRect(canvas.getWidth() - padding, 0, canvas.getWidth(), canvas.getHeight(), columnsPaint);

			// x starts at the left edge of the first gutter, just past the margin and the first
			// column.
			int x = padding + columnWidth;

			// Gutters are drawn until the right margin is reached, so the count follows the canvas
			// width, not a fixed eleven or two.
			while (x < canvas.getWidth() - padding) {
				canvas.drawRect(x, 0, x + width, canvas.getHeight(), columnsPaint);
				x += width + columnWidth;
			}

			// This is the exact negation of the 12-column condition above, so only the 3-column
			// phone layout gets the centre gutter.
			if (AppContext.isPhone() && (!AppContext.isLandscape() || !AppContext.isLandscapeEnabled())) {
				width = getContext().getResources().getDimensionPixelSize(R.dimen.column2Gutter);
				x = canvas.getWidth() / 2;
				canvas.drawRect(x - width / 2, 0, canvas.getWidth() / 2 + width / 2, canvas.getHeight(), columnsPaint);
			}
		}
	}

}
