/*
 * Binds a gallery teaser row made of two side-by-side images, the photo count, headline, ad texts
 * and the category strip. createView looks up the views once and sizes the slider container.
 * bindData then fills them from the first entry of the data list only, taking the right image from
 * the second preload content item. CategoryHelper is created in the constructor and shares this
 * row's view tree through onCreateView.
 */
package de.qualatra.base.brigitte.adapters.sectionHolders;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.qualatra.android.generic.adapters.SectionAdapter;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.model.GujImage;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.model.PreloadData;
import de.qualatra.base.brigitte.R;
import de.qualatra.base.brigitte.context.AppContext;
import de.qualatra.base.brigitte.model.BrigitteSectionEntry;
import de.velbefen.android.generic.ui.view.PresetSizeImageView;

import java.util.List;

/**
 * row holder showing a gallery teaser.
 *
 */
public class GalleryHolder extends BrigitteAbstractRowHolder {

    public static int getLayoutResId() {
        return R.layout.section_row_gallery;
    }


    private CategoryHelper categoryHelper;
    /**
     * Fixed at construction; decides which breadcrumb CategoryHelper uses for the label.
     */
    private final boolean isHomepage;
    private PresetSizeImageView leftImage;
    private PresetSizeImageView rightImage;
    private TextView headline;
    /**
     * One-element arrays to match the array parameters of bindSponsorsAndLabels, which is called
     * with index 0.
     */
    private TextView[] adLabelLeft, adLabelRight;

    private TextView imageCount;
    private TextView[] claim;

    /**
     * creates a new instance.
     *
     * @param rootView the root view needed to do {@code findViewById} calls on.
     */
    public GalleryHolder(View rootView, boolean isHomepage) {
        super(rootView);
        this.isHomepage = isHomepage;
        categoryHelper = new CategoryHelper();
    }

    @Override
    protected void refreshState() {

    }

    @Override
    protected void createView(ViewGroup root) {
        imageCount = (TextView) root.findViewById(R.id.slider_photo_amount);
        leftImage = (PresetSizeImageView) this.root.findViewById(R.id.first);
        leftImage.setPressedOverlayColor(R.color.sectionSelector);
        rightImage = (PresetSizeImageView) this.root.findViewById(R.id.second);
        rightImage.setPressedOverlayColor(R.color.sectionSelector);
        headline = (TextView) this.root.findViewById(R.id.headline);
        adLabelLeft = new TextView[]{
                (TextView) this.root.findViewById(R.id.label)
        };
        adLabelRight = new TextView[]{
                (TextView) this.root.findViewById(R.id.label2)
        };
        claim = new TextView[]{
                (TextView) this.root.findViewById(R.id.claim)
        };

        // Container height is two thirds of the display width, rounded; e.g. 1080 px gives 720.36
        // + 0.5, truncated to 720.
        int i = (int) (AppContext.getDisplayWidth() * 0.667F + 0.5);
        View container = this.root.findViewById(R.id.sliders_collection);
        container.getLayoutParams().height = i;
        // Must run here, before any bindData, since onBindView and hideCategoryCompletely work on
        // the views it looks up.
        categoryHelper.onCreateView(this.root);
    }

    @Override
    public void bindData(final Activity activity, GlideRequests glide, List<GujSectionEntry> data, final SectionAdapter.RowHelper info, final SectionAdapter.OnSectionItemClickListener itemClickLst, final int idx) {
        // Only the first entry is used, and it must be a BrigitteSectionEntry, otherwise the cast
        // throws ClassCastException.
        final BrigitteSectionEntry recipeSectionEntry = (BrigitteSectionEntry) data.get(0);


        setKickerAndHeadline(headline, recipeSectionEntry);


        imageCount.setText(String.valueOf(recipeSectionEntry.imageCount));

        int i = (int) (AppContext.getDisplayWidth() * 0.667F + 0.5);
        // Both images are requested as squares whose side equals the slider height computed in
        // createView.
        Point size = new Point(i, i);

        List<GujImage> leftImages = null;
        if (recipeSectionEntry.images != null) {
            leftImages = recipeSectionEntry.images;
        }

        List<GujImage> rightImages = null;
        if (recipeSectionEntry.preloadData != null && recipeSectionEntry.preloadData.content != null) {
            List<PreloadData.Content> conts = recipeSectionEntry.preloadData.content;
            // The right image needs at least two content items; otherwise rightImages stays null
            // and is passed to assignImage as null.
            if (conts.size() > 1) {
                rightImages = conts.get(1).images;
            }
        }

        assignImage(glide, leftImage, leftImages, size);
        assignImage(glide, rightImage, rightImages, size);

        bindSponsorsAndLabels(recipeSectionEntry, 0, claim, adLabelLeft, adLabelRight);

        // Rows inside a left-aligned list parent never show the category strip.
        if (info.parentLayoutType == GujSectionEntry.Type.LIST_LEFT_ALIGNED) {
            categoryHelper.hideCategoryCompletely();
        } else {
            categoryHelper.onBindView(recipeSectionEntry, isHomepage, itemClickLst);
        }

        // The listener is replaced on every bind, so a click reports the current idx with item
        // position 0.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickLst.onSectionItemClick(idx, 0);
            }
        });

        onDataFilled(info, idx, null, 0, root);
    }
}
