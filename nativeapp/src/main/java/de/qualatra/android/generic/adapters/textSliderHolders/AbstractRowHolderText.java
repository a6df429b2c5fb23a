/*
 * Binds a text slider entry: an "index/total" counter, an optional headline and an HTML
 * description with link handling. A long description is collapsed to a line limit with an ellipsis
 * and a hint arrow, and a tap on the row toggles between collapsed and full text. The limit and
 * the wrap state are stored on the RowHelperText bound to the row. A later bind with the same
 * helper restores that state directly, while the first bind measures after layout. Subclasses
 * supply the view ids and may override the line budget and postNewView.
 */
package de.qualatra.android.generic.adapters.textSliderHolders;

import android.content.Context;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.qualatra.android.generic.adapters.TextSliderAdapter;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.interfaces.MainActivityInterface;
import de.qualatra.android.generic.model.itemDetail.TextSliderContent;
import de.velbefen.android.generic.ui.view.CustomTypeFaceTextView;

import java.util.AbstractMap;
import java.util.HashSet;

/**
 * The base class for text slider row holders. This class handles
 * setting and wrapping the text of the slider.
 *
 */
public abstract class AbstractRowHolderText extends AbstractRowHolder {

    protected View sliderCounter;
    private CustomTypeFaceTextView headline;
    private CustomTypeFaceTextView description;
    private ImageView hintArrow;
    private TextSliderAdapter textSliderAdapter;
    /**
     * The helper of the latest bind; a measurement posted by an earlier bind is dropped if the row
     * was rebound meanwhile.
     */
    private RowHelperText boundHelper;

    public AbstractRowHolderText(View v, TextSliderAdapter adapter) {
        super(v);
        textSliderAdapter = adapter;
    }

    @Override
    public void createView(final MainActivityInterface mainActivity, final ViewGroup itemView) {
        // Uses the inherited root, which the base createView(View) sets before calling this
        // overload.
        sliderCounter = root.findViewById(getCounterLayoutResId());
        headline = root.findViewById(getHeadlineLayoutResId());
        description = root.findViewById(getDescriptionLayoutResId());
        hintArrow = root.findViewById(getHintArrowLayoutResId());

        // Hook for subclasses, run after all shared views are resolved.
        postNewView();
    }

    protected void postNewView() {
    }

    @Override
    public void fillView(final Context context,
                         final MainActivityInterface mainActivity,
                         final GlideRequests glide,
                         final AbstractMap.SimpleEntry<RowHelperText, TextSliderContent> data,
                         final HashSet<Integer> alreadySeen,
                         final int position,
                         final int total) {
        // A null value returns before the counter or headline change, so the row keeps its
        // previous content.
        if (data.getValue() == null) return;
        final TextSliderContent textSliderContent = data.getValue();
        final RowHelperText helper = data.getKey();
        boundHelper = helper;
        // Slider index 3 of total 10 shows "3/10".
        setCounterText(helper.getSliderIndex(), total);
        final boolean hasHeadline = fillHeadline(textSliderContent, context, mainActivity);

        final Spannable spannableText = AppContext.link().fromHtml(textSliderContent.getHtmlMarkedUpText());
        // The row is hidden only when both the description and the headline are empty.
        if ((spannableText == null || spannableText.length() == 0) && !hasHeadline) {
            root.setVisibility(View.GONE);
            return;
        }

        // Enable clickable Spans within TextView
        root.setVisibility(View.VISIBLE);
        // The limit is lifted before the new text is set, so a later line count measures the full
        // text.
        description.removeMaxLinesLimitAndEllipsis();
        description.setText(spannableText);
        description.setOnTouchListener(
                AppContext.factory().createOnTextWithLinksListener(context, mainActivity, false));

        setDescriptionLineLimit(helper);
    }

    protected boolean fillHeadline(final TextSliderContent textSliderContent, final Context context, final MainActivityInterface mainActivity) {
        Spannable headlineText = null;
        if (textSliderContent.getHeadline() == null) {
            headline.setVisibility(View.GONE);
        } else {
            headlineText = AppContext.link().fromHtml(textSliderContent.getHeadline());
            if (headlineText.length() == 0) {
                headline.setVisibility(View.GONE);
            } else {
                headline.setVisibility(View.VISIBLE);
                headline.setText(headlineText);
                headline.setOnTouchListener(
                        AppContext.factory().createOnTextWithLinksListener(context, mainActivity, false));
            }
        }

        // False when the headline is null or renders to empty text.
        return !TextUtils.isEmpty(headlineText);
    }

    protected void setDescriptionLineLimit(final RowHelperText helper) {
        // A limit above 0 means this helper was already measured; the initial 0 leads to the
        // posted measurement.
        if (helper.textLengthLimit > 0) {
            layoutSliderWithKnownLineCount(root, helper);
        } else {
            // Posted so that line counts are read after layout; the identity check skips the work
            // if the row now shows another helper.
            root.post(() -> {
                if (boundHelper == helper) {
                    layoutTextSliderTeaser(root, hintArrow, helper);
                }
            });
        }
    }

    protected abstract int getCounterLayoutResId();

    protected abstract int getHeadlineLayoutResId();

    protected abstract int getDescriptionLayoutResId();

    protected abstract int getHintArrowLayoutResId();

    /**
     * Budget shared by headline and description, in lines.
     */
    protected int getTextLinesLimit() {
        return 11;
    }

    protected void setCounterText(final int sliderIndex, final int total) {
        ((TextView) sliderCounter).setText(sliderIndex + "/" + total);
    }

    private void layoutTextSliderTeaser(final View root,
                                        final View hintArrow,
                                        final RowHelperText rowHelper) {
        final int maxLines;
        if (headline.isShown()) {
            // With the default 11 and a 3-line headline, the description gets 8 lines.
            maxLines = getTextLinesLimit() - headline.getLineCount();
        } else {
            maxLines = getTextLinesLimit();
        }

        // Clamps the budget to at least 1: a 13-line headline gives maxLines -2, preventMinus 3
        // and currentMaxLines 1.
        final int preventMinus = maxLines > 0 ? 0 : 1 - maxLines;
        final int currentMaxLines = maxLines + preventMinus;

        final int lines = description.getLineCount();
        // A 12-line description with a limit of 8 counts as too long and is collapsed.
        final boolean textLongerThanLimit = lines > currentMaxLines;
        // Stored on the helper so later binds take the known-line-count path.
        rowHelper.textLengthLimit = currentMaxLines;
        toggleHintArrow(hintArrow, textLongerThanLimit ? TextSliderAdapter.WrapState.COLLAPSED : TextSliderAdapter.WrapState.LINES_LESS_THAN_LIMIT);

        if (textLongerThanLimit) {
            rowHelper.wrapped = true;
            rowHelper.textLongerThanLimit = true;

            description.setMaxLinesAndEllipsizeAtTheEnd(currentMaxLines);
            root.requestLayout();

            root.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    toggleText(root, rowHelper);
                }
            });
        } else {
            root.setOnClickListener(null);
        }
    }

    private void toggleText(final View root, final RowHelperText rowHelper) {
        // The arrow state is picked from the state before the flip: a wrapped text maps to
        // EXPANDED here, since it is about to expand.
        toggleHintArrow(hintArrow, !rowHelper.textLongerThanLimit ? TextSliderAdapter.WrapState.LINES_LESS_THAN_LIMIT :
                rowHelper.wrapped ? TextSliderAdapter.WrapState.EXPANDED : TextSliderAdapter.WrapState.COLLAPSED);
        if (rowHelper.wrapped) {
            description.removeMaxLinesLimitAndEllipsis();
            root.requestLayout();
            rowHelper.wrapped = false;
        } else { // wrap text
            description.setMaxLinesAndEllipsizeAtTheEnd(rowHelper.textLengthLimit);
            root.requestLayout();
            rowHelper.wrapped = true;

            // After collapsing, if the list has scrolled down to or past this row's position, it
            // jumps back to that row.
            if (textSliderAdapter.getList().getFirstVisiblePosition() >= rowHelper.getPosition()) {
                textSliderAdapter.getList().setSelectionFromTop(rowHelper.getPosition());
            }
        }
    }

    private void toggleHintArrow(View hintArrow, TextSliderAdapter.WrapState wrapState) {
        // Hint arrow visibility changes only while the adapter limits text length; otherwise it is
        // left as is.
        if (textSliderAdapter.limitTextLength()) {
            hintArrow.setVisibility(wrapState == TextSliderAdapter.WrapState.COLLAPSED ? View.VISIBLE : View.GONE);
        }
    }

    private void layoutSliderWithKnownLineCount(View root, final RowHelperText rowHelper) {
        // Here the mapping reflects the stored state as it is: wrapped shows COLLAPSED, unwrapped
        // shows EXPANDED.
        toggleHintArrow(hintArrow, !rowHelper.textLongerThanLimit ? TextSliderAdapter.WrapState.LINES_LESS_THAN_LIMIT :
                rowHelper.wrapped ? TextSliderAdapter.WrapState.COLLAPSED : TextSliderAdapter.WrapState.EXPANDED);
        if (rowHelper.textLongerThanLimit && rowHelper.wrapped) {
            description.setMaxLinesAndEllipsizeAtTheEnd(rowHelper.textLengthLimit);
            root.requestLayout();
        } else {
            description.removeMaxLinesLimitAndEllipsis();
            root.requestLayout();
        }

        if (rowHelper.textLongerThanLimit) {
            // Only rows longer than the limit can be toggled; others drop any click listener left
            // from an earlier bind.
            root.setOnClickListener(view -> toggleText(root, rowHelper));
        } else {
            root.setOnClickListener(null);
        }
    }
}
