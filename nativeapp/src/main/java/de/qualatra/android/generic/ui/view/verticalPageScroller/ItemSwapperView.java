package de.qualatra.android.generic.ui.view.verticalPageScroller;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.qualatra.android.generic.R;

public class ItemSwapperView extends LinearLayout {

	private TextView headline, teaser;
	private int headlineHeight;

	public ItemSwapperView(Context context) {
		super(context);
		init();
	}

	public ItemSwapperView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.detail_item_swapper_content, this, true);
		teaser = (TextView) findViewById(R.id.teaser);
		headline = (TextView) findViewById(R.id.headline);
	}

	/**
	 * Sets the teaser text for the item swapper.
	 * 
	 * <p>The headline height is also measured, when the first text is set.
	 * 
	 * @param text The new teaser text.
	 */
	public void setTeaser(String text) {
		teaser.setText(text);

		// Measures only while headlineHeight is 0. If the measured line height is 0, the next
		// setTeaser() call measures again.
		if (headlineHeight == 0) {
			// we need the text to be rendered first, before we can measure the size
			teaser.post(new Runnable() {
				@Override
				public void run() {
					Rect textBounds = new Rect();
					teaser.getLineBounds(0, textBounds);
					headlineHeight = textBounds.height();
				}
			});
		}
	}

	/**
	 * Sets the teaser text for the item swapper.
	 * 
	 * @param resId The string resource id, from which the text should be set.
	 * 
	 * @see #setTeaser(String)
	 */
	public void setTeaser(int resId) {
		setTeaser(getResources().getString(resId));
	}

	public void setHeadline(String text) {
		headline.setText(text);
	}

}
