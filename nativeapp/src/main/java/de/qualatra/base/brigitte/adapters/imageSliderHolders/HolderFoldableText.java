/*
 * Foldable text holder that names the gradient and arrow as the views hidden on expand and renders
 * HTML containing an ordered list as numbered rows. inflateLinkListHtml sends such HTML to
 * inflateOrderedListHtml, which splits it into items and inflates one enumeration row per
 * non-empty item. The last row then gets a larger bottom margin. All other HTML goes to the base
 * link-list rendering.
 */
package de.qualatra.base.brigitte.adapters.imageSliderHolders;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.qualatra.android.generic.adapters.imageSliderHolders.AbstractHolder;
import de.qualatra.android.generic.model.itemDetail.ContentHtml;
import de.qualatra.android.generic.util.ParsingUtil;
import de.qualatra.base.brigitte.R;
import de.qualatra.base.brigitte.context.AppContext;

import java.util.List;
import java.util.Locale;

public class HolderFoldableText extends de.qualatra.android.generic.adapters.imageSliderHolders.HolderFoldableText {

    public HolderFoldableText(View parent,
                              AbstractHolder.ListScrollToListener listener) {
        super(parent, listener);
    }

    @Override
    protected void findViewsToHideOnExpand(List<View> viewsToHideOnExpand) {
        // Both views are looked up in root and added to the list that the base class hides when
        // the text expands.
        viewsToHideOnExpand.add(root.findViewById(R.id.gradient));
        viewsToHideOnExpand.add(root.findViewById(R.id.arrow));
    }

    @Override
    protected void inflateLinkListHtml(final LayoutInflater inflater,
                                       final ViewGroup container, final ContentHtml html) {

        // A plain substring test, so "<ol>" anywhere in the HTML, even beside other markup, sends
        // the whole block to the numbered rendering.
        if (html.content.contains("<ol>")) {
            inflateOrderedListHtml(inflater, container, html);
        } else {
            super.inflateLinkListHtml(inflater, container, html);
        }
    }

    private void inflateOrderedListHtml(final LayoutInflater inflater,
                                       final ViewGroup container, final ContentHtml html) {
        // The HTML is split into item strings by ParsingUtil, and an empty result inflates
        // nothing.
        String[] items = ParsingUtil.splitOrderedList(html.content);
        if (items.length > 0) {
            int counter = 1;
            for (String item : items) {
                // Empty items are skipped without using a number, so ["", "a", "b"] is shown as
                // "1." and "2.".
                if (!TextUtils.isEmpty(item)) {
                    inflateEnumerationItem(inflater, container, item, counter);
                    counter++;
                }
            }

            // counter only moves past 1 once at least one row has been inflated, so the margin
            // step never runs on a container without new rows.
            if (counter > 1) {
                // Need to manually add extra marginBottom on the last item since we want
                // a larger margin than the default marginBottom on other items.
                View lastItem = container.getChildAt(container.getChildCount() - 1);
                ViewGroup.MarginLayoutParams mlp =
                        (ViewGroup.MarginLayoutParams) lastItem.getLayoutParams();
                // The margin is set on the existing layout params object of the last inflated row.
                mlp.bottomMargin = container.getResources().getDimensionPixelSize(R.dimen.RLVM_L2);
            }
        }
    }

    private void inflateEnumerationItem(final LayoutInflater inflater,
                                        final ViewGroup container,
                                        final String itemHtml,
                                        final int counter) {
        // Inflating with attach true returns the container rather than the new row, so the row is
        // then taken as the container's last child.
        inflater.inflate(R.layout.link_list_enumeration, container, true);
        View itemLayout = container.getChildAt(container.getChildCount() - 1);
        ((TextView) itemLayout.findViewById(R.id.enumeration))
                .setText(String.format(Locale.GERMAN, "%d.", counter));
        TextView link = (TextView) itemLayout.findViewById(R.id.link);
        link.setText(AppContext.link().fromHtml(itemHtml));
        // The shared touch listener from the base class lets links in the item text react to
        // touches.
        link.setOnTouchListener(onTextViewWithLinksTouchListener);
    }
}
