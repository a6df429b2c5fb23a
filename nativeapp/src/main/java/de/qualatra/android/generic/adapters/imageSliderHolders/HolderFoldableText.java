/*
 * Builds the caption of an image slide as stacked text views inside a container, folded to a fixed
 * number of lines until the container is clicked. fillData inflates the texts, then either
 * measures the fold point after the next layout pass or reuses one already stored in the row
 * helper. The row helper holds the shared state: multiTextLineBreak (child index and line count
 * where folding starts, or -1) and isExpanded. handleCaption applies that state by limiting lines,
 * hiding later children and toggling the views that subclasses supply through
 * findViewsToHideOnExpand.
 */
package de.qualatra.android.generic.adapters.imageSliderHolders;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.adapters.ImageSliderAdapter;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.model.itemDetail.ArticleDetailContent;
import de.qualatra.android.generic.model.itemDetail.ContentHtml;
import de.qualatra.android.generic.ui.GuJOnTextWithLinksListener;
import de.qualatra.android.generic.util.ParsingUtil;
import de.velbefen.android.generic.ui.OnTextViewWithLinksTouchListener;

import java.util.ArrayList;
import java.util.List;

public abstract class HolderFoldableText extends AbstractHolder {

    /**
     * Parent of the inflated caption views; its tag records which row helper they were built for.
     */
    private ViewGroup textsContainer;

    /**
     * Filled once by the subclass in newView; these views are shown while folded and hidden while
     * expanded.
     */
    private List<View> viewsToHideOnExpand = new ArrayList<>();

    protected OnTextViewWithLinksTouchListener onTextViewWithLinksTouchListener;

    public HolderFoldableText(View rootView, ListScrollToListener listScrollToListener) {
        super(rootView);
        this.listScrollToListener = listScrollToListener;
    }

    public static int getLayoutResId() {
        return R.layout.imageslider_text_foldable;
    }

    @Override
    protected void newView(GuJOnTextWithLinksListener onTextWithLinksListener) {
        // newView must run before fillData, because fillData and every helper dereference
        // textsContainer.
        textsContainer = (ViewGroup) root.findViewById(R.id.texts_container);

        findViewsToHideOnExpand(viewsToHideOnExpand);

        onTextViewWithLinksTouchListener = onTextWithLinksListener;

    }

    /**
     * inflate the texts of the slide and make them fold/unfold when the text container is clicked
     *
     * @param articleDetailContents articleDetailContents
     * @param rowHelper
     */
    @SuppressWarnings("rawtypes")
    @Override
    public void fillData(GlideRequests glideRequests, List<? extends ArticleDetailContent> articleDetailContents,
			final ImageSliderAdapter.RowHelperImageSlide rowHelper, int dataSetPosition, ImageSliderAdapter
            .OnImageSlideClickedListener clickCallback) {

        // The same row helper is already bound, so the inflated texts and fold state are current
        // and rebuilding would add the texts a second time.
        if (textsContainer.getTag() == rowHelper)
		{
			return;
		}

        // remove existing texts when recycling view
        if (textsContainer.getTag() != null) {
            // A non-null tag means the recycled view still holds another slide's texts.
            textsContainer.removeAllViews();
        }

        //inflate the texts of this slide (the view possibly won't have a width/height yet)
        inflateTexts((List) articleDetailContents);

        // A null array means the fold point has not been measured for this row; once measured it
        // is kept in the row helper, so rebinding the row needs no new layout pass.
        if (rowHelper.multiTextLineBreak == null) {
            computeLineBreak(rowHelper);
        } else {
            //do only layout related changes depending on RowHelper values
            handleCaption(rowHelper);
        }

        textsContainer.setOnClickListener(view -> {
            // -1 means all text fits within the fold length, so there is nothing to fold or
            // unfold.
            if (rowHelper.multiTextLineBreak[0] == -1)
			{
				return;
			}

            rowHelper.isExpanded = !rowHelper.isExpanded;
            handleCaption(rowHelper);
        });

        // Stored last, so the early return above only fires once the views are fully built.
        textsContainer.setTag(rowHelper);
    }


    /**
     * Line counts are only known after layout, so measuring waits for the next global layout of
     * the container.
     */
    private void computeLineBreak(final ImageSliderAdapter.RowHelperImageSlide rowHelper) {
        textsContainer.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Removed at once so the fold point is measured one time per call, not on
						// every later layout.
						textsContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						HolderFoldableText.this.onGlobalLayout(rowHelper);
					}
				});
    }

    /**
     * Walks the children, spending the fold line budget on each TextView until one uses the rest.
     * With a budget of 5 and texts of 2, 2 and 3 lines: 5 becomes 3, then 1, and the third child
     * (index 2) has 3 >= 1 lines, giving {2, 1}. The stored index counts every child, including
     * skipped non-text views, so it matches getChildAt.
     */
    private void onGlobalLayout(ImageSliderAdapter.RowHelperImageSlide rowHelper) {
        //determine textView from which all following text should appear on click
        final int folderTextLineLength = getFolderTextLineLength();
        int lines = folderTextLineLength;
        rowHelper.multiTextLineBreak = new int[2];
        rowHelper.multiTextLineBreak[0] = -1;
        rowHelper.multiTextLineBreak[1] = -1;
        for (int i = 0, n = textsContainer.getChildCount(); i < n; ++i) {
            View textView = textsContainer.getChildAt(i);
            if (!(textView instanceof TextView)) {
                continue;
            }

            int textLines = ((TextView) textView).getLineCount();
            if (textLines >= lines) {
                rowHelper.multiTextLineBreak[0] = i;
                rowHelper.multiTextLineBreak[1] = lines;

                break;
            }

            lines -= textLines;
        }
        // With no fold point the caption starts expanded; otherwise it starts folded.
        rowHelper.isExpanded = rowHelper.multiTextLineBreak[0] == -1;
        handleCaption(rowHelper);
    }

    /**
     * hide/unhide some views and set text ellipse as required
     *
     * @param rowHelper
     */
    private void handleCaption(final ImageSliderAdapter.RowHelperImageSlide rowHelper) {
        boolean expanded = rowHelper.isExpanded;
        toggleViewsOnExpand(expanded);

        int lineBreakViewIndex = rowHelper.multiTextLineBreak[0];
        int lineBreakPos = rowHelper.multiTextLineBreak[1];
        if (lineBreakViewIndex >= 0) {
            TextView lineBreakTextView = (TextView) textsContainer.getChildAt(lineBreakViewIndex);
            // Folded, the break view shows only the remaining line budget, with an ellipsis at its
            // end.
            lineBreakTextView.setMaxLines(expanded ? Integer.MAX_VALUE : lineBreakPos);
            lineBreakTextView.setEllipsize(TextUtils.TruncateAt.END);

            // Every child after the break view is hidden while folded.
            for (int i = lineBreakViewIndex + 1, n = textsContainer.getChildCount(); i < n; ++i) {
                textsContainer.getChildAt(i).setVisibility(expanded ? View.VISIBLE : View.GONE);
            }
        }

        textsContainer.requestLayout();

        // Scrolling back happens only on folding, given the row helper, the holder root and
        // whether the phone portrait layout is used.
        if (!expanded) {
            scrollToTopOfCollapsedView(rowHelper, root, isInPhonePortraitDesign());
        }
    }

    private boolean isInPhonePortraitDesign() {
        return !AppContext.useLandscapeLayout();
    }

    /**
     * hide some views when showing full text
     *
     * @param textIsExpanded
     */
    private void toggleViewsOnExpand(boolean textIsExpanded) {
        for (View v : viewsToHideOnExpand) {
            v.setVisibility(textIsExpanded ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * @param articleDetailContents articleDetailContents
     */
    private void inflateTexts(List<ArticleDetailContent> articleDetailContents) {
        LayoutInflater inflater = LayoutInflater.from(textsContainer.getContext());

        // Only subheadline and paragraph entries produce views; every other type is skipped.
        for (ArticleDetailContent articleDetail : articleDetailContents) {
            if (ArticleDetailContent.Type.SUBHEADLINE_BRIG == articleDetail.type) {
                inflateTextView(inflater, true).setText(AppContext.link().fromHtml(articleDetail.headline));
                continue;
            }

            if (ArticleDetailContent.Type.P != articleDetail.type)
			{
				continue;
			}

            TextView textView = null;

            // Consecutive typed children of one paragraph share one TextView, joined by the app's
            // line break character. An "html" child with content becomes a bullet link list, and
            // textView is reset so the text after the list starts a new view below it.
            for (int i = 0; i < articleDetail.children.size(); i++) {
                ContentHtml contentHtml = (ContentHtml) articleDetail.children.get(i);
                if(contentHtml.type != null) {
                    if (textView == null) {
                        textView = inflateTextView(inflater, false);
                    } else if (textView.getText() != null && textView.getText().length() > 0) {
                        textView.append(AppContext.getLineBreakChar());
                    }

                    textView.append(AppContext.link().fromHtml(ParsingUtil.convertTags2Html(contentHtml)));
                } else if ("html".equals(contentHtml.typeUnknown) && !TextUtils.isEmpty(contentHtml.content)) {
                    inflateLinkListHtml(inflater, textsContainer, contentHtml);
                    textView = null;
                }
            }
        }
    }

    private TextView inflateTextView(LayoutInflater inflater, boolean subheadline) {
        // Inflated without attaching, then added to the container.
        TextView textView = (TextView) inflater.inflate(getTextViewLayoutResId(subheadline), textsContainer, false);
        // inflated without attaching, added to the container here
        this.textsContainer.addView(textView);

        textView.setOnTouchListener(onTextViewWithLinksTouchListener);

        return textView;

    }

    protected void inflateLinkListHtml(LayoutInflater inflater, ViewGroup container, ContentHtml contentHtml) {
        String[] links = ParsingUtil.splitUnorderedList(contentHtml.content);

        if (links.length <= 0) {
            return;
        }

        // Empty links add nothing, so comparing child counts shows whether any bullet was added.
        int countBefore = container.getChildCount();
        for (String link : links) {
            inflateLink(inflater, container, link);
        }

        // No bullets were added, so the last child belongs to earlier content and its margin is
        // left alone.
        if (container.getChildCount() == countBefore) {
            return;
        }

        int idxLast = container.getChildCount() - 1;
        ViewGroup.MarginLayoutParams paramLast = (ViewGroup.MarginLayoutParams) container.getChildAt(idxLast).getLayoutParams();
        // Puts a small gap below the last bullet only.
        paramLast.bottomMargin = container.getResources().getDimensionPixelSize(R.dimen.verticalMarginS);
    }

    private void inflateLink(LayoutInflater inflater, ViewGroup container, String link) {
        if (TextUtils.isEmpty(link)) {
            return;
        }

        // With attachToRoot true the container is returned, so the new bullet is read back as its
        // last child.
        inflater.inflate(R.layout.link_list_bullet, container, true);

        int idxAdded = container.getChildCount() - 1;
        TextView tvAdded = (TextView) container.getChildAt(idxAdded).findViewById(R.id.link);
        tvAdded.setText(AppContext.link().fromHtml(link));
        tvAdded.setOnTouchListener(onTextViewWithLinksTouchListener);
    }

    protected int getTextViewLayoutResId(boolean subheadline) {
        return subheadline ? R.layout.detail_item_subheadline : R.layout.detail_item_text;
    }

    protected int getFolderTextLineLength() {
        // Number of caption lines shown while folded; subclasses may override it.
        return 5;
    }

    /**
     * Fill the views list, which will be collapsed with the caption text
     *
     * @param outViewsToHideOnExpand outViewsToHideOnExpand
     */
    protected abstract void findViewsToHideOnExpand(List<View> outViewsToHideOnExpand);
}
