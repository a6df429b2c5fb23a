/*
 * Renders a list of parsed HTML parts as stacked child views and can fold the result after a line
 * budget. displayHtml puts consecutive text parts into one TextView and turns each list part into
 * one row per entry. It then appends a "more" view last, and getChildCountWithoutMore relies on
 * that last position. The fold point is an element index plus a line count. It is either handed in
 * through setLimitElementAt or measured after layout from maxLines by findOutLimit, which reports
 * it through onLimitFound. Once a fold point exists, a click on the layout switches between
 * collapse and expand.
 */
package de.qualatra.android.generic.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.interfaces.MainActivityInterface;
import de.qualatra.android.generic.model.itemDetail.HtmlMarkedUpContent;
import de.qualatra.android.generic.ui.GuJOnTextWithLinksListener;

import java.util.List;

public class HtmlLinearLayout extends InvertableLinearLayout {

	/**
	 * Callbacks for the fold state. onLimitFound passes the same element index and line count pair
	 * that setLimitElementAt accepts, so a caller can store it and skip measuring next time.
	 */
	public interface OnCaptionStateChangedListener {
		void onCaptionToggled(boolean isExpanded);

		void onLimitFound(int limitIndex, int limitLine);
	}

	/**
	 * Index of the child that is cut when collapsed. 0 means no fold point is known, and
	 * findOutLimit moves it past the last child when the text fits.
	 */
	private int limitElementIndex;
	/**
	 * Number of lines the limit child keeps while collapsed.
	 */
	private int limitElementLineIndex;
	private int maxLines;
	private boolean isExpanded;

	private LayoutInflater inflater;
	private GuJOnTextWithLinksListener onTextWithLinksListener;
	private int textLayoutResId;
	/**
	 * Footer shown only while collapsed. It is inflated once, added again on every displayHtml,
	 * and must stay the last child.
	 */
	private View more;

	private OnCaptionStateChangedListener onCaptionStateChangedListener;

	public HtmlLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public HtmlLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HtmlLinearLayout(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		setOrientation(VERTICAL);
		if (AppContext.canAppInvertColours()) {
			// Lets the parent's drawable state, including its inverted state, reach this layout.
			setDuplicateParentStateEnabled(true);
		}
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Resets fold state, click handling and children so the view can be filled again. The more
	 * view is removed too and added back by displayHtml.
	 */
	public HtmlLinearLayout clear() {
		limitElementIndex = limitElementLineIndex = maxLines = 0;
		isExpanded = false;
		setOnClickListener(null);
		removeAllViews();
		return this;
	}

	public HtmlLinearLayout setTextLayoutResId(int textLayoutResId) {
		this.textLayoutResId = textLayoutResId;
		return this;
	}

	public HtmlLinearLayout setMaxLines(int maxLines) {
		this.maxLines = maxLines;
		return this;
	}

	/**
	 * Expects at least two entries: the limit element index at 0 and its line count at 1, as
	 * reported by onLimitFound.
	 */
	public HtmlLinearLayout setLimitElementAt(int[] limits) {
		limitElementIndex = limits[0];
		limitElementLineIndex = limits[1];
		return this;
	}

	public HtmlLinearLayout setIsExpanded(boolean isExpanded) {
		this.isExpanded = isExpanded;
		return this;
	}

	public void displayHtml(List<HtmlMarkedUpContent> list, MainActivityInterface mainActivityInterface) {
		// A new link touch listener is built for each call and shared by every text view created
		// below.
		onTextWithLinksListener = AppContext.factory().createOnTextWithLinksListener(AppContext.context(), mainActivityInterface, false);
		TextView currentText = null;
		for (int i = 0; i < list.size(); i++) {
			HtmlMarkedUpContent part = list.get(i);
			if (part.type == HtmlMarkedUpContent.Type.TEXT) {
				// Text parts that follow each other are appended to one TextView. A list part
				// resets currentText, so text after a list starts a new view.
				if (currentText == null) {
					currentText = inflateText();
					currentText.setOnTouchListener(onTextWithLinksListener);
				}
				CharSequence text = AppContext.link().fromHtml(part.text);
				currentText.append(text);
			} else {
				if (part.type == HtmlMarkedUpContent.Type.LIST_BULLET) {
					createBulletList(part);
				} else if (part.type == HtmlMarkedUpContent.Type.LIST_ORDER) {
					createEnumList(part);
				}
				currentText = null;
			}
		}
		// Added after all content children, so collapse and expand can treat every child before it
		// as content.
		if (more == null) {
			more = inflater.inflate(R.layout.text_slider_html_more, this, false);
		}
		more.setVisibility(GONE);
		addView(more);
		handleCollapseExpandState();
	}

	private void createBulletList(HtmlMarkedUpContent part) {
		for (String entry : part.list) {
			CharSequence text = AppContext.link().fromHtml(entry);
			inflateBulletItem().setText(text);
		}
	}

	private void createEnumList(HtmlMarkedUpContent part) {
		// Numbers start at 1 and rise by one per entry, so three entries get 1., 2. and 3.
		int i = 1;
		for (String entry : part.list) {
			CharSequence text = AppContext.link().fromHtml(entry);
			inflateEnumItem(i).setText(text);
			i += 1;
		}
	}

	private TextView inflateText() {
		TextView tv = (TextView) inflater.inflate(textLayoutResId, this, false);
		addView(tv);
		return tv;
	}

	private TextView inflateBulletItem() {
		ViewGroup parent = (ViewGroup) inflater.inflate(R.layout.list_item_bullet, this, false);
		addView(parent);
		// The row layout holds the bullet, and the entry text goes in as its last child, which is
		// where getTextViewOfChildAt looks.
		TextView tv = (TextView) inflater.inflate(textLayoutResId, parent, false);
		parent.addView(tv);
		tv.setOnTouchListener(onTextWithLinksListener);
		return tv;
	}

	private TextView inflateEnumItem(int index) {
		ViewGroup parent = (ViewGroup) inflater.inflate(R.layout.list_item_enumeration, this, false);
		addView(parent);
		TextView enumBullet = (TextView) inflater.inflate(textLayoutResId, parent, false);
		parent.addView(enumBullet);
		enumBullet.setText(index + ".");
		// Only the right padding changes, to 10 dp, to keep the number apart from the entry text
		// beside it.
		enumBullet.setPadding(enumBullet.getPaddingLeft(), enumBullet.getPaddingTop(), AppContext.dp2px(10), enumBullet.getPaddingBottom());
		TextView tv = (TextView) inflater.inflate(textLayoutResId, parent, false);
		parent.addView(tv);
		tv.setOnTouchListener(onTextWithLinksListener);
		return tv;
	}

	private void handleCollapseExpandState() {
		// A fold point given in advance is used directly. It only counts if it names a content
		// child, so a value past the end leaves everything open.
		if (limitElementIndex > 0) {
			if (limitElementIndex < getChildCountWithoutMore()) {
				setClickListener();
				toggle(isExpanded);
			}
		} else if (maxLines > 0) {
			// Line counts are only known after the text has been laid out, so measuring is posted
			// to run later.
			post(new Runnable() {
				@Override
				public void run() {
					findOutLimit();
				}
			});
		}
	}

	private void setClickListener() {
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle(!isExpanded);
			}
		});
	}

	private void toggle(boolean expanded) {
		isExpanded = expanded;
		if (isExpanded) {
			expand();
		} else {
			collapse();
		}
		if (onCaptionStateChangedListener != null) {
			onCaptionStateChangedListener.onCaptionToggled(isExpanded);
		}
	}

	private void collapse() {
		TextView tv = getTextViewOfChildAt(limitElementIndex);
		// The limit child keeps limitElementLineIndex lines. All later content children are
		// hidden, and the more view stays.
		tv.setMaxLines(limitElementLineIndex);
		for (int i = limitElementIndex + 1; i < getChildCountWithoutMore(); i++) {
			View v = getChildAt(i);
			v.setVisibility(GONE);
		}
		more.setVisibility(VISIBLE);
	}

	private void expand() {
		TextView tv = getTextViewOfChildAt(limitElementIndex);
		tv.setMaxLines(Integer.MAX_VALUE);
		for (int i = limitElementIndex + 1; i < getChildCountWithoutMore(); i++) {
			View v = getChildAt(i);
			v.setVisibility(VISIBLE);
		}
		more.setVisibility(GONE);
	}

	/**
	 * Walks the content children in order, summing line counts until maxLines is reached. Take
	 * maxLines 5 and counts 2, 4, 3: after child 0 the sum is 2 and after child 1 it is 6, so
	 * child 1 becomes the limit with 5 - (6 - 4) = 3 lines. With counts 2, 3, 3 the sum hits 5
	 * exactly at child 1, which keeps all 3 lines while child 2 is hidden. The loop stops before
	 * the last content child, so that child is never examined.
	 */
	private void findOutLimit() {
		int elementIndex = 0;
		int sum = 0;
		int count_i;
		limitElementLineIndex = 0;
		limitElementIndex = 0;
		while (elementIndex < getChildCountWithoutMore() - 1) {
			count_i = getTextViewOfChildAt(elementIndex).getLineCount();
			sum += count_i;
			if (sum < maxLines) {
				elementIndex += 1;
			} else {
				if (sum == maxLines) {
					if (elementIndex < getChildCountWithoutMore() - 1) {
						limitElementIndex = elementIndex;
						limitElementLineIndex = count_i;
					}
				} else {
					limitElementIndex = elementIndex;
					limitElementLineIndex = maxLines - (sum - count_i);
				}
				break;
			}
		}
		// A limit of 0 means none was found, which also covers a first child that alone reaches
		// maxLines. The value is then moved past all children, so handleCollapseExpandState will
		// not fold with it.
		if (limitElementIndex == 0) {
			limitElementIndex = getChildCount() + 1;
			setOnClickListener(null);
		} else {
			setClickListener();
			toggle(isExpanded);
		}
		notifyListenerAboutLimits();
	}

	private TextView getTextViewOfChildAt(int location) {
		View v = getChildAt(location);
		if (v instanceof TextView) {
			return (TextView) v;
		} else {
			// List rows are groups whose last child holds the entry text, so that view is the one
			// measured and cut.
			ViewGroup vg = (ViewGroup) v;
			return (TextView) vg.getChildAt(vg.getChildCount() - 1);
		}
	}

	private void notifyListenerAboutLimits() {
		if (onCaptionStateChangedListener != null) {
			onCaptionStateChangedListener.onLimitFound(limitElementIndex, limitElementLineIndex);
		}
	}

	public HtmlLinearLayout setOnCaptionStateChangedListener(OnCaptionStateChangedListener onCaptionStateChangedListener) {
		this.onCaptionStateChangedListener = onCaptionStateChangedListener;
		return this;
	}

	private int getChildCountWithoutMore() {
		return getChildCount() - 1;
	}
}
