/*
 * Adapts the generic text slider for this brand by adding a separate headline row type and
 * restyling the advert and text rows. getItemViewType maps HEADLINE content to view type 2, and
 * getRowHolderByType turns 2 into a headline holder and 0 into a branded advert holder; every
 * other type goes to the base adapter. Text rows use a holder that drops the description line
 * limit, writes the counter as "n." and shows an optional full-width image. Each holder is
 * inflated and then has createView run before it is returned, so its views are looked up before
 * any fillView call.
 */
package de.qualatra.base.brigitte.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.qualatra.android.generic.adapters.TextSliderAdapter;
import de.qualatra.android.generic.adapters.textSliderHolders.AbstractRowHolder;
import de.qualatra.android.generic.adapters.textSliderHolders.AbstractRowHolderText;
import de.qualatra.android.generic.adapters.textSliderHolders.RowHelperText;
import de.qualatra.android.generic.adapters.textSliderHolders.RowHolderAdvert;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.interfaces.GlideFragment;
import de.qualatra.android.generic.interfaces.MainActivityInterface;
import de.qualatra.android.generic.model.itemDetail.TextSliderContent;
import de.qualatra.android.generic.ui.view.EnhancedRecyclerView;
import de.qualatra.base.brigitte.BrigitteTextSliderFragment;
import de.qualatra.base.brigitte.R;
import de.velbefen.android.generic.ui.view.CustomTypeFaceTextView;
import de.velbefen.android.generic.ui.view.PresetSizeImageView;

import java.util.AbstractMap;
import java.util.HashSet;

/**
 * Subclass whose overrides take effect only through the base adapter's calls into createHelper,
 * getRowHolderByType, getItemViewType and getNewRowHolderText.
 */
public class BrigitteTextSliderAdapter extends TextSliderAdapter {

    public BrigitteTextSliderAdapter(MainActivityInterface mainActivityInterface, Activity activity, GlideFragment glideFragment, EnhancedRecyclerView recyclerView) {
        super(mainActivityInterface, activity, glideFragment, recyclerView);
    }

    @Override
    protected RowHelperText createHelper(final TextSliderContent content, final int position,
                                         final String currentFootnote, final String nextFootnote) {
        // Headlines skip the base helper, so the footnote arguments play no part in building a
        // headline row's helper.
        if (content.getType() == TextSliderContent.TextSliderContentType.HEADLINE) {
            return new RowHelperText(position, 0);
        } else {
            return super.createHelper(content, position, currentFootnote, nextFootnote);
        }
    }

    @Override
    protected de.qualatra.android.generic.adapters.textSliderHolders.AbstractRowHolder getRowHolderByType(
            final ViewGroup parent,
            final int viewType) {

        // view type 2: headline row
        if (viewType == 2) {
            // Passing false leaves attaching the row to the RecyclerView, which adds holder views
            // itself.
            final View rowView = inflater.inflate(BrigitteRowHolderTextHeadline.getLayoutResId(), parent, false);
            de.qualatra.android.generic.adapters.textSliderHolders.AbstractRowHolder result = new BrigitteRowHolderTextHeadline(rowView);
            // createView runs right after construction so the holder's view references exist
            // before the first bind.
            result.createView(mainActivityInterface, rowView);
            return result;
        }

        // view type 0: advert row
        if (viewType == 0) {
            final View rowView = inflater.inflate(BrigitteRowHolderAdvert.getLayoutResId(), parent, false);
            RowHolderAdvert result = new BrigitteRowHolderAdvert(rowView);
            result.createView(mainActivityInterface, rowView);
            return result;
        }

        return super.getRowHolderByType(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // Each item pairs the row helper with its content, and only the content's type decides the
        // view type here.
        AbstractMap.SimpleEntry<RowHelperText, TextSliderContent> item = items.get(position);
        // The value 2 must match the check in getRowHolderByType, or headline rows would go to the
        // base adapter's holders.
        if (item.getValue().getType() == TextSliderContent.TextSliderContentType.HEADLINE) {
            return 2;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    protected AbstractRowHolderText getNewRowHolderText(ViewGroup parent) {
        // Text rows use this adapter's own layout and pass the adapter into the holder.
        final View rowView = inflater.inflate(BrigitteRowHolderText.getRootLayoutResId(), parent, false);
        AbstractRowHolderText rowHolderText = new BrigitteRowHolderText(rowView, this);
        rowHolderText.createView(mainActivityInterface, rowView);
        return rowHolderText;
    }

    @Override
    public boolean limitTextLength() {
        // Returning false keeps the text length unlimited for every row of this adapter.
        return false;
    }

    /**
     * Text row holder that adds an optional image above or beside the base text views and restyles
     * the counter.
     */
    private static class BrigitteRowHolderText extends AbstractRowHolderText {

        /**
         * Set in createView and shown or hidden on each fillView, depending on whether the content
         * has images.
         */
        private PresetSizeImageView imageView;

        BrigitteRowHolderText(View root, TextSliderAdapter adapter) {
            super(root, adapter);
        }

        public static int getRootLayoutResId() {
            return R.layout.detail_item_text_slider;
        }

        @Override
        protected int getCounterLayoutResId() {
            return R.id.slider_counter;
        }

        @Override
        protected int getHeadlineLayoutResId() {
            return R.id.headline;
        }

        @Override
        protected int getDescriptionLayoutResId() {
            return R.id.description;
        }

        @Override
        protected void setDescriptionLineLimit(RowHelperText helper) {
            // Do nothing, we don't want any description line limit
        }

        /**
         * totalSlides is ignored, so the counter shows only the current number with a dot, e.g. 3
         * gives "3.".
         */
        @Override
        protected void setCounterText(int selectedPosition, int totalSlides) {
            ((TextView) sliderCounter).setText(selectedPosition + ".");
        }

        @Override
        protected int getHintArrowLayoutResId() {
            // No hint arrow view id is supplied for this layout.
            return 0;
        }

        @Override
        public void createView(MainActivityInterface mainActivityInterface, ViewGroup root) {
            super.createView(mainActivityInterface, root);
            // This must follow super.createView, which fills sliderCounter; the cast requires the
            // counter in this layout to be a CustomTypeFaceTextView.
            imageView = (PresetSizeImageView) root.findViewById(R.id.image);
            ((CustomTypeFaceTextView) sliderCounter).setTextSizeFromResource(R.dimen.fontSizeM);
        }

        @Override
        public void fillView(final Context context,
                             final MainActivityInterface mainActivityInterface,
                             final GlideRequests glideRequests,
                             AbstractMap.SimpleEntry<RowHelperText, TextSliderContent> entry,
                             final HashSet<Integer> loadedImages,
                             int totalItems,
                             final int position) {
            super.fillView(context, mainActivityInterface, glideRequests, entry, loadedImages, totalItems, position);

            TextSliderContent content = entry.getValue();
            // Null and empty image lists are treated alike: the view is hidden and its Glide
            // request cleared, so a recycled row keeps no earlier image.
            if (content.images == null || content.images.size() == 0) {
                imageView.setVisibility(View.GONE);
                glideRequests.clear(imageView);
            } else {
                imageView.setVisibility(View.VISIBLE);
                // The loader is sized to the display width and is given the entry's image list,
                // then started with this row's Glide requests.
                AppContext.factory()
                        .getDetailImageLoader(imageView, AppContext.getDisplayWidth(), 0, null)
                        .setPresetParentHeightAsWell(false)
                        .setImages(entry.getValue().images)
                        .displayImage(glideRequests);
            }
        }
    }

    /**
     * Advert row holder that differs from the base advert holder only in its background color.
     */
    public static class BrigitteRowHolderAdvert extends RowHolderAdvert {

        BrigitteRowHolderAdvert(View village) {
            super(village);
        }

        @Override
        public void createView(final MainActivityInterface mainActivityInterface, final ViewGroup root) {
            super.createView(mainActivityInterface, root);
            // The background is applied after the base createView, so it replaces any background
            // that the base set on root.
            this.root.setBackgroundResource(R.color.brigitteWhiteThree);
        }
    }

    /**
     * Holder for HEADLINE rows: it shows the headline HTML and a plain counter and ignores images,
     * helpers and item totals.
     */
    private static class BrigitteRowHolderTextHeadline extends AbstractRowHolder {

        private TextView headline;
        private TextView counter;

        BrigitteRowHolderTextHeadline(View root) {
            super(root);
        }

        public static int getLayoutResId() {
            return R.layout.detail_item_text_slider_headline;
        }

        @Override
        public void createView(final MainActivityInterface mainActivityInterface, final ViewGroup root) {
            // Views are looked up in this.root, the inflated row, and the root argument is not
            // used.
            headline = (TextView) this.root.findViewById(R.id.headline);
            counter = (TextView) this.root.findViewById(R.id.counter);
        }

        @Override
        public void fillView(final Context context,
                             final MainActivityInterface mainActivityInterface,
                             final GlideRequests glideRequests,
                             final AbstractMap.SimpleEntry<RowHelperText, TextSliderContent> entry,
                             final HashSet<Integer> loadedImages,
                             final int totalItems,
                             final int position) {
            // The cast requires every HEADLINE entry to be a
            // BrigitteTextSliderFragment.TextSliderHeadline; any other subclass throws
            // ClassCastException here.
            final BrigitteTextSliderFragment.TextSliderHeadline content =
                    (BrigitteTextSliderFragment.TextSliderHeadline) entry.getValue();
            // An empty or null headline hides the view, which avoids an empty gap in the row.
            if (TextUtils.isEmpty(content.headline)) {
                headline.setVisibility(View.GONE);
            } else {
                headline.setVisibility(View.VISIBLE);
                headline.setText(AppContext.link().fromHtml(content.headline));
            }
            // The counter is the raw adapter position with no dot, e.g. position 4 shows "4".
            counter.setText(String.valueOf(position));
        }
    }
}
