package de.qualatra.android.generic.ui.view;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import de.qualatra.android.generic.VerticalScrollFragmentHelper;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.context.UiComponentContext;
import de.qualatra.android.generic.interfaces.MainActivityInterface;
import de.qualatra.android.generic.ui.GuJOnTextWithLinksListener;
import de.qualatra.android.generic.ui.SternLeadingMarginSpan;
import de.velbefen.android.generic.util.Log;
import de.velbefen.android.generic.util.ViewUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * This class represents the layout that lets an element be wrapped by multiple texts.
 */
public class WrappableLayout extends InvertableRelativeLayout {
    private static final String TAG = "WrappableLayout";

    private View insetElement;
    private int gapWidth;
    private int originalElementWidth;
    private InsetElementAlignType alignType;
    /**
     * Stays null until the first non-empty text is added.
     */
    private List<WrappingTextHolder> textHolderList;

    private GuJOnTextWithLinksListener onTextWithLinksListener;
    private WeakReference<VerticalScrollFragmentHelper> fragHelper;

    public WrappableLayout(Context context) {
        super(context);
    }

    public WrappableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrappableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void init() {
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));

        if (AppContext.canAppInvertColours()) {
            setDuplicateParentStateEnabled(true);
        }
    }

    /**
     * A {@link View} to be wrapped by a text. Note that, at every moment in time, only one element is wrapped.
     * @param insetElement element to be wrapped, e.g. an {@link android.widget.ImageView}.
     * @param addViewToParent true if the view then needs to be added to the parent; false if the passed view is already added as a child
     * @param alignType left or right alignment of the element
     * @param gapWidth width of the gap between the wrapped element and the wrapping text
     * @param originalElementWidth CP-width of the element
     * @return true if the wrapped element was accepted without problems
     */
    @SuppressWarnings("UnusedReturnValue")
    public boolean setWrappedElement(final View insetElement, final boolean addViewToParent, final @NonNull InsetElementAlignType alignType, final int gapWidth,
                                     final int originalElementWidth) {
        // Only support one inset element at a time.
        if (this.insetElement != null) {
            Log.error(TAG, "this parent already has inset element set!");
            return false;
        }

        this.insetElement = insetElement;
        this.alignType = alignType;
        this.gapWidth = gapWidth;
        this.originalElementWidth = originalElementWidth;
        if (addViewToParent) {
            addView(insetElement);
        }

        if (alignType == InsetElementAlignType.RIGHT) {
            ((RelativeLayout.LayoutParams) insetElement.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            insetElement.invalidate();
        }

        return true;
    }

    /**
     * Here we set a text that needs to wrap the inset {@link View}. Note that we may have more than one text; then they wrap the element
     * in order until its height is covered.
     * @param textViewLayout {@link android.widget.TextView} resource id that will be instantiated. LayoutParams will be ignored.
     * @param spannableText text to be displayed in the {@link android.widget.TextView}
     * @param outerMargin top and bottom margin for the first and last texts, respectively
     * @param lineSpacingMultiplier line spacing multiplier of the parent flows
     * @param componentContext enum-provided {@link UiComponentContext}
     * @param mainActivity provide a reference to the app's {@link MainActivityInterface}
     * @param fragHelper {@link VerticalScrollFragmentHelper} instance of this fragment.
     */
    public void addText(int textViewLayout, final Spannable spannableText, final int outerMargin, final float lineSpacingMultiplier,
                        final UiComponentContext componentContext, final MainActivityInterface mainActivity, final VerticalScrollFragmentHelper fragHelper) {
        // Null or empty texts get no holder and no TextView.
        if (spannableText == null || spannableText.length() == 0) {
            return;
        }
        if (textHolderList == null) {
            textHolderList = new ArrayList<>();
        }
        textHolderList.add(new WrappingTextHolder(textViewLayout, spannableText, outerMargin, lineSpacingMultiplier));

        initContextFields(componentContext, mainActivity, fragHelper);
    }

    /**
     * After all the texts are added to the layout and have a wrapped element, call this method for the layout's creation.
     */
    public void createLayout() {
        // Without any text nothing is inflated. Without an inset element the texts are only
        // stacked, with no indent.
        if (textHolderList == null) return;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        int previousTextViewId = 0;

        for (int i = 0; i < textHolderList.size(); i++) {
            WrappingTextHolder textHolder = textHolderList.get(i);
            TextView textView = (TextView) inflater.inflate(textHolder.layoutResId, this, false);

            // Each text is inserted at index i, which keeps the texts in list order ahead of any
            // children added earlier, such as the inset element.
            addView(textView, i);

            textHolder.textView = textView;

            textView.setText(textHolder.spannableText);
            textView.setTextIsSelectable(true);
            textView.setOnTouchListener(onTextWithLinksListener);
            // Ids start at 1 because RelativeLayout treats an anchor id of 0 as no rule, so a
            // BELOW rule pointing at 0 would be dropped. These ids only need to be unique among
            // this layout's children.
            textView.setId(i + 1);

            // The first text has no BELOW rule, so it sits at the top. Each later text is placed
            // under the one before it.
            if (i > 0) {
                ((RelativeLayout.LayoutParams) textView.getLayoutParams()).addRule(RelativeLayout.BELOW, previousTextViewId);
            }
            previousTextViewId = textView.getId();
        }

        if (insetElement != null) {
            doLayout();
        }
    }

    /**
     * Initialize values that will be used in various places down the road.
     * @param componentContext UI context
     * @param mainActivity current main activity
     * @param fragHelper current instance of the fragment
     */
    private void initContextFields(final UiComponentContext componentContext, final MainActivityInterface mainActivity, final VerticalScrollFragmentHelper fragHelper) {
        // The first call wins, and the arguments of later addText calls are ignored here.
        if (onTextWithLinksListener == null) {
            onTextWithLinksListener = AppContext.factory().createOnTextWithLinksListener(componentContext, mainActivity, false);
        }
        if (this.fragHelper == null) {
            this.fragHelper = new WeakReference<>(fragHelper);
        }
    }

    /**
     * Method that lays out the {@link WrappableLayout} and all of its children.
     */
    private void doLayout() {
        final int containerWidth = originalElementWidth;
        // A width of zero or less measures the element without a width constraint.
        int widthMeasureSpec = containerWidth > 0 ? MeasureSpec.makeMeasureSpec(containerWidth, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        final int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        insetElement.measure(widthMeasureSpec, heightMeasureSpec);

        Log.debug(TAG + ": width: " + containerWidth + " | measuredWidth: " + insetElement.getMeasuredWidth());

        // The indent is the element's measured width plus the gap, minus the first text's outer
        // margin, and all texts use it. Example: width 300, gap 20, outer margin 16 gives 304.
        final int w = insetElement.getMeasuredWidth() + (gapWidth - textHolderList.get(0).outerMargin);
        final int leftMargin = alignType == InsetElementAlignType.LEFT ? w : 0;
        final int rightMargin = alignType == InsetElementAlignType.LEFT ? 0 : w;

        // Indent all texts beside the element
        for (WrappingTextHolder textHolder : textHolderList) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textHolder.textView.getLayoutParams();
            // The top margin is cleared and the bottom margin is kept. Left-aligned elements
            // indent on the left, and right-aligned ones on the right.
            layoutParams.setMargins(leftMargin, 0, rightMargin, layoutParams.bottomMargin);

            textHolder.textView.invalidate();
        }

        // realignTexts needs line counts and the element's real bounds, which exist only after a
        // layout pass. The listener removes itself on its first call, so each doLayout schedules
        // one realignment.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewUtil.removeLayoutListenerFromViewTreeObserver(WrappableLayout.this.getViewTreeObserver(), this);

                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Realign the text LayoutParams
                        realignTexts(w);
                    }
                }, 700);
            }
        });
    }

    /**
     * After the wrapped element is inserted and resized accordingly, this method will align the wrapped text correspondingly.
     * @param indentWidth the width wherein the text will have its line cleared for the inset element
     */
    private void realignTexts(int indentWidth) {
        int wrappedViewHeight = insetElement.getMeasuredHeight();

        // Wrapped view may have changed its size since it was measured.
        final int wrappedViewDiffHeight = insetElement.getBottom() - insetElement.getTop();

        Log.debug(TAG + ": height: " + insetElement.getHeight() + " | measured height: " + insetElement.getMeasuredHeight() + " | top to bottom: " + (insetElement.getBottom() - insetElement.getTop()));

        // The larger value is used in case the element changed size after it was measured.
        wrappedViewHeight = Math.max(wrappedViewHeight, wrappedViewDiffHeight);

        // Manually sum up the children's heights and take the larger value
        int countHeightOfInsetElementChildren = insetElement instanceof ViewGroup
                ? countHeightOfInsetElementChildren((ViewGroup) insetElement) : insetElement.getMeasuredHeight();
        int totalWrappedViewHeightToWrap = Math.max(countHeightOfInsetElementChildren, wrappedViewHeight);
        Log.debug(TAG + ": height of all children: " + countHeightOfInsetElementChildren);

        // Add half of the element's bottom margin so the texts still wrap the room under the element
        totalWrappedViewHeightToWrap += ((ViewGroup.MarginLayoutParams) insetElement.getLayoutParams()).bottomMargin / 2;

        boolean shouldAddBottomMargin = true;

        // Iterate through all TextViews
        for (int i = 0; i < textHolderList.size(); i++) {
            WrappingTextHolder textHolder = textHolderList.get(i);
            // Don't wrap after the wrapping text, just remove all the margins for all subsequent
            // TextViews not to wrap
            if (!shouldAddBottomMargin) {
                removeTextViewOuterMargins(textHolder.textView);
                textHolder.textView.requestLayout();
            } else {
                // Estimated height of this text, including the line spacing multiplier, bottom margin and paddings
                int textViewLinesWrapped = (int) Math.floor(textHolder.textView.getTextSize() * textHolder.lineSpacingMultiplier
                        * textHolder.textView.getLineCount()) + textHolder.getBottomMargin() + textHolder.textView.getPaddingTop() + textHolder.textView.getPaddingBottom();

                // This text covers the remaining height of the element, finish realigning texts
                if (textViewLinesWrapped >= totalWrappedViewHeightToWrap) {
                    shouldAddBottomMargin = false;
                }
                realignTextView(textHolder, totalWrappedViewHeightToWrap, indentWidth);
                // The remaining height may go negative, but once the flag is false it is no longer
                // read.
                totalWrappedViewHeightToWrap -= textViewLinesWrapped;
            }
        }

        requestLayout();

        // fragHelper is set whenever texts exist, but the referenced helper may already have been
        // collected.
        VerticalScrollFragmentHelper editor = fragHelper.get();
        if (editor != null) {
            editor.updateHeights(true);
        }
    }

    /**
     * Actual realigning of the text inside the TextView.
     * @param currentTextViewWrapHeight how tall this text needs to wrap the element
     * @param indentWidth the width wherein the text will have its line cleared for the inset element
     */
    private void realignTextView(WrappingTextHolder textHolder, int currentTextViewWrapHeight, int indentWidth) {
        TextView currentTextView = textHolder.textView;
        // Without a Layout the line positions are unknown, so the text keeps the margin-only
        // indent from doLayout.
        if (currentTextView.getLayout() == null) return;

        float spacingMultiplier = textHolder.lineSpacingMultiplier;
        Spannable spannable = textHolder.spannableText;

        // Number of lines beside the element. Example: wrap height 500, top padding 4, text size
        // 40 and multiplier 1.2 give 496 / 40 / 1.2 = 10.33, which rounds up to 11.
        int currentTextViewLinesToWrap = (int) Math.ceil((currentTextViewWrapHeight - currentTextView.getPaddingTop()) / currentTextView.getTextSize() / spacingMultiplier);

        Log.debug("WrappableLayout total lines/lines to wrap: " + currentTextView.getLineCount() + "/" + currentTextViewLinesToWrap + " | line height: " + currentTextView.getTextSize() * spacingMultiplier);

        // Line numbering in Layout starts with 0, use currentTextViewLinesToWrap-1, limited to the last line of this TextView.
        int indexLimit = Math.min(currentTextViewLinesToWrap - 1, currentTextView.getLayout().getLineCount() - 1);
        int firstNonWrappedCharacterPosition = currentTextView.getLayout().getLineEnd(indexLimit);
        char lineSeparatorChar = getLineSeparatorChar();

        // The wrapped part ends inside the text and not on a line separator
        if (firstNonWrappedCharacterPosition < spannable.length() && firstNonWrappedCharacterPosition > 0 &&
                spannable.charAt(firstNonWrappedCharacterPosition - 1) != lineSeparatorChar) {
            if (alignType == InsetElementAlignType.RIGHT) {
                layoutTextFromLeft(currentTextViewLinesToWrap, firstNonWrappedCharacterPosition, currentTextView, spannable);
            } else {
                layoutTextFromRight(indentWidth, currentTextViewLinesToWrap, firstNonWrappedCharacterPosition, currentTextView, spannable);
            }
        } else {
            if (alignType == InsetElementAlignType.LEFT) {
                // setSpan modifies the holder's Spannable, which is the same object passed to
                // addText.
                spannable.setSpan(new SternLeadingMarginSpan(currentTextViewLinesToWrap, indentWidth), 0,
                        firstNonWrappedCharacterPosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                currentTextView.setText(spannable);
                // The span now provides the indent, so the left margin set in doLayout is removed
                // to avoid indenting twice.
                removeTextViewOuterMargins(currentTextView);
            } else {
                // If latest lines to wrap coincides with user-initiated line separator
                if (spannable.charAt(firstNonWrappedCharacterPosition - 1) == getLineSeparatorChar()) {
                    layoutTextFromLeft(currentTextViewLinesToWrap, firstNonWrappedCharacterPosition, currentTextView, spannable);
                }
            }
        }

        currentTextView.requestLayout();
    }

    /**
     * Takes in a {@link ViewGroup} and returns its total height
     * @param wrappedView the {@link ViewGroup} we're interested at
     * @return total height
     */
    private static int countHeightOfInsetElementChildren(ViewGroup wrappedView) {
        int heightOfChildren = 0;

        // Only a vertical LinearLayout gets its children's heights summed up
        if (wrappedView instanceof LinearLayout && ((LinearLayout) wrappedView).getOrientation() == LinearLayout.VERTICAL) {
            for (int i = 0; i < wrappedView.getChildCount(); i++) {
                View child = wrappedView.getChildAt(i);
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
                if (child.getVisibility() != View.GONE) {
                    heightOfChildren += child.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin;
                }
            }
        } else {
            heightOfChildren = wrappedView.getMeasuredHeight();
        }

        return heightOfChildren;
    }

    /**
     * Lays out a TextView therefore wrapping text after the element being correspondingly indented.
     * @param linesToWrapUnder number of lines caller's TextView needs to wrap to accommodate the element
     * @param firstNonWrappedCharacterPosition position in the spannable to the first character not to be wrapped
     * @param currentTextView contains a {@link Layout} object to work on, which this method accepts as a mutable value
     * @param spannable spannable with markup
     * @param indentWidth the width wherein the text will have its line cleared for the inset element
     */
    private void layoutTextFromRight(int indentWidth, int linesToWrapUnder, int firstNonWrappedCharacterPosition, TextView currentTextView,
                                     Spannable spannable) {
        // Only the wrapped part carries the leading margin span. The separator inserted after it
        // ends that part on its own line, so the rest of the text starts on a fresh line.
        Spannable emSpanner = new SpannableStringBuilder(spannable, 0, firstNonWrappedCharacterPosition);
        emSpanner.setSpan(new SternLeadingMarginSpan(linesToWrapUnder, indentWidth), 0, firstNonWrappedCharacterPosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        String lineSeparator = System.getProperty("line.separator");
        Spannable textAfter = new SpannableStringBuilder(spannable, firstNonWrappedCharacterPosition, spannable.length());
        currentTextView.setText(TextUtils.concat(emSpanner, new SpannableStringBuilder(lineSeparator), textAfter));

        ((RelativeLayout.LayoutParams) currentTextView.getLayoutParams())
                .setMargins(0, 0, 0, ((RelativeLayout.LayoutParams) currentTextView.getLayoutParams()).bottomMargin);
    }

    /**
     * Lays out a TextView by breaking the wrapped lines explicitly, followed by the rest of the text.
     * @param linesToWrap number of lines caller's TextView needs to wrap to accommodate the element
     * @param currentTextView contains a {@link Layout} object to work on, which this method accepts as a mutable value
     * @param spannableText {@link Spannable} with markup
     * @param lastNonWrappedCharacterPosition position in the spannable to the first character not to be wrapped
     */
    private void layoutTextFromLeft(int linesToWrap, int lastNonWrappedCharacterPosition, TextView currentTextView, Spannable spannableText) {
        // Separator appended after each wrapped line
        Spannable newWrappedLinesSeparator = new SpannableStringBuilder(getLineSeparator());
        Layout layout = currentTextView.getLayout();

        int wrappedLinesCount = Math.min(linesToWrap, layout.getLineCount());

        // Keep track of clickable spans in order to apply URLSpans for those on the merged text
        List<MyClickableSpan> clickableSpans = new ArrayList<>();

        // The first line is handled apart so the loop starts at line 1. lineEnd always holds the
        // start of the next line to copy.
        int lineEnd = layout.getLineEnd(0);

        SpannableStringBuilder firstLine = new SpannableStringBuilder(spannableText, 0, lineEnd);
        CharSequence allTextLines = firstLine;
        // Clickable spans are removed from the copied lines and re-added as URLSpans at shifted
        // positions on the merged text.
        retrieveSpans(clickableSpans, firstLine, 0, true);
        // Only the first character of the line separator is compared, and a separator is added
        // only where the line does not already end with one.
        if (spannableText.charAt(lineEnd - 1) != newWrappedLinesSeparator.charAt(0)) {
            allTextLines = TextUtils.concat(allTextLines, newWrappedLinesSeparator);
        }

        // Concatenate the wrapped lines with an explicit newline separator after each line. If a line already ends
        // with a newline, no additional separator is added.
        for (int i = 1; i < wrappedLinesCount; i++) {
            int currentLineEnd = layout.getLineEnd(i);

            SpannableStringBuilder currentLine = new SpannableStringBuilder(spannableText, lineEnd, currentLineEnd);
            // The shift is the merged length before this line, so it includes every separator
            // inserted so far. Example: first line "abc" plus a separator gives 4, so a span at
            // 0..2 in this line maps to 4..6.
            retrieveSpans(clickableSpans, currentLine, allTextLines.length(), true);
            if (spannableText.charAt(currentLineEnd - 1) == newWrappedLinesSeparator.charAt(0)) {
                allTextLines = TextUtils.concat(allTextLines, currentLine);
            } else {
                allTextLines = TextUtils.concat(allTextLines, currentLine, newWrappedLinesSeparator);
            }
            lineEnd = currentLineEnd;
        }

        // Wrap all lines and append the rest of the text
        Spannable textAfter = new SpannableStringBuilder(spannableText, lastNonWrappedCharacterPosition, spannableText.length());
        // textAfter starts exactly where the last copied line ends, because both positions come
        // from the smaller of the lines to wrap and the layout's line count. No character is lost
        // or duplicated.
        SpannableString mergedText = new SpannableString(TextUtils.concat(allTextLines, textAfter));

        // Apply spans again to wrapped lines
        if (clickableSpans.size() > 0) {
            for (MyClickableSpan mySpan : clickableSpans) {
                // Every collected ClickableSpan must be a URLSpan; any other kind fails this cast.
                mergedText.setSpan(new URLSpan(((URLSpan) mySpan.urlSpan).getURL()), mySpan.start, mySpan.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            AppContext.link().colorLinks(mergedText);
        }

        currentTextView.setText(mergedText);
        currentTextView.setOnTouchListener(onTextWithLinksListener);

        ((RelativeLayout.LayoutParams) currentTextView.getLayoutParams())
                .setMargins(0, 0, 0, ((RelativeLayout.LayoutParams) currentTextView.getLayoutParams()).bottomMargin);

        currentTextView.invalidate();
    }

    /**
     * Inner helper class collecting ClickableSpans once their positions are adjusted accordingly.
     */
    private class MyClickableSpan {
        private final ClickableSpan urlSpan;
        private final int start, end;

        /**
         * Converts positions within one copied line into positions in the merged text.
         */
        MyClickableSpan(ClickableSpan urlSpan, int offset, int start, int end) {
            this.urlSpan = urlSpan;
            this.start = start + offset;
            this.end = end + offset;
        }
    }

    /**
     * A holder class that contains all the parameters necessary for recreating the {@link android.widget.TextView} from scratch, since we realign
     * the wrapping text layout with respect to the inset element.
     */
    private class WrappingTextHolder {
        public int layoutResId;
        public float lineSpacingMultiplier;

        TextView textView;
        Spannable spannableText;
        int outerMargin;

        WrappingTextHolder(int textViewLayout, Spannable spannableText, int outerMargin, float lineSpacingMultiplier) {
            this.spannableText = spannableText;
            this.outerMargin = outerMargin;
            this.layoutResId = textViewLayout;
            this.lineSpacingMultiplier = lineSpacingMultiplier;
        }

        public int getBottomMargin() {
            // Returns 0 until createLayout has created the TextView.
            return textView == null ? 0 : getLayoutParams().bottomMargin;
        }

        public RelativeLayout.LayoutParams getLayoutParams() {
            return (RelativeLayout.LayoutParams) textView.getLayoutParams();
        }
    }

    // =========================================================================
    // TextView utility methods
    // =========================================================================

    /**
     * Collects the clickable spans of the builder with their positions shifted, and optionally removes them from the builder.
     * @param spanBuilder {@link SpannableStringBuilder} containing the spans
     * @param collectedSpans list of spans that are to be applied to the resultant string
     * @param positionShift shift from the start of the string to add the spans to
     * @param clearSpanner removes the collected spans from the builder
     */
    private void retrieveSpans(List<MyClickableSpan> collectedSpans, SpannableStringBuilder spanBuilder, int positionShift, boolean clearSpanner) {
        ClickableSpan[] clickableSpans = spanBuilder.getSpans(0, spanBuilder.length(), ClickableSpan.class);
        for (ClickableSpan clickableSpan : clickableSpans) {
            collectedSpans.add(new MyClickableSpan(clickableSpan, positionShift, spanBuilder.getSpanStart(clickableSpan), spanBuilder.getSpanEnd(clickableSpan)));
            if (clearSpanner) {
                spanBuilder.removeSpan(clickableSpan);
            }
        }
    }

    private void removeTextViewOuterMargins(TextView textView) {
        final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, layoutParams.bottomMargin);
    }

    private static String getLineSeparator() {
        return System.getProperty("line.separator");
    }

    private static char getLineSeparatorChar() {
        return getLineSeparator().charAt(0);
    }

    /**
     * Align of a wrapped element - left or right.
     */
    public enum InsetElementAlignType {
        LEFT,
        RIGHT
    }
}
