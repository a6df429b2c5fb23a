/*
 * Binds a teaser row with a wide image above the headline, ad labels, sponsor claim, a category
 * line and a share component. It builds on AbstractImageHeadlineTeaserHolder, which fills the
 * views whose resource ids the id methods here return. createView sizes the image container and
 * presets every image view to getImageSize, then finds the share layout and lets CategoryHelper
 * find its views. bindData runs the parent binding first, then shows or hides the category and
 * hands the first entry to the share layout.
 */
package de.qualatra.base.brigitte.adapters.sectionHolders;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import de.qualatra.android.generic.adapters.SectionAdapter;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.model.GujImage;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.ui.view.DetailedIconPresetSizeImageView;
import de.qualatra.android.generic.ui.view.IconPresetSizeImageView;
import de.qualatra.base.brigitte.R;
import de.qualatra.base.brigitte.model.BrigitteSectionEntry;
import de.qualatra.base.brigitte.ui.view.BrigitteLinShareLayout;
import de.velbefen.android.generic.ui.view.PresetSizeImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Default item holder for display of a row with image and headline on top of
 * the articles
 */

public class ImgTopHolder extends AbstractImageHeadlineTeaserHolder {

    // holder for hiding and displaying the category
    private final CategoryHelper categoryHelper;

    // Holder for the LinShare Social Sharing component
    private BrigitteLinShareLayout shareLayout;
    
    /**
     * Fixed per holder and passed to CategoryHelper.onBindView on every bind.
     */
    private final boolean isHomepage;

    public ImgTopHolder(View root, boolean isHomepage) {
        super(root);
        this.isHomepage = isHomepage;
        // Created in the constructor so it exists when createView calls onCreateView.
        categoryHelper = new CategoryHelper();
    }

    @Override
    protected void createView(ViewGroup parent) {
        super.createView(parent);
        // size the image container and preset the image dimensions
        ViewGroup imageViewGroup = root.findViewById(R.id.image_root);
        // The same size is used for the container layout params and for each image view, so the
        // loaded image and its frame match.
        Point size = getImageSize();
        imageViewGroup.getLayoutParams().width = size.x;
        imageViewGroup.getLayoutParams().height = size.y;

        // images is filled by the parent's createView, which is why super.createView runs first.
        for (PresetSizeImageView imageView : images) {
            imageView.presetDimensions(size.x, size.y);
        }

        // May be null when the inflated layout has no share view; bindData checks for that.
        shareLayout = root.findViewById(R.id.share_layout);

        categoryHelper.onCreateView(root);
    }

    @Override
    protected Point getImageSize() {
        return HolderUtils.getImageSize(viewPortWidth, 66.66f);
    }

    @Nullable
    @Override
    protected List<GujImage> filterImages(@Nullable List<GujImage> originalImages) {
        // Keeps only landscape images, with width strictly greater than height: 800x600 is kept,
        // while 600x600 and 600x800 are dropped. When the input is null or empty, or no landscape
        // image remains, the parent filter receives the full original list.
        if (originalImages != null && originalImages.size() > 0) {
            List<GujImage> result = new ArrayList<GujImage>();
            for (GujImage image : originalImages) {
                if (image.width > image.height) {
                    result.add(image);
                }
            }
            if (result.size() > 0) {
                return result;
            }
        }
        return super.filterImages(originalImages);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void bindData(Activity activity,
                         GlideRequests requestManager,
                         List<GujSectionEntry> items, SectionAdapter.RowHelper helper,
                         SectionAdapter.OnSectionItemClickListener listener, int viewPortWidth) {
        // Parent binding runs before the category and share steps, so images and headline are
        // already filled when they run.
        super.bindData(activity, requestManager, items, helper, listener,
                viewPortWidth);

        // Only the first entry is used, and it must be a BrigitteSectionEntry or the cast throws.
        final BrigitteSectionEntry item = (BrigitteSectionEntry) items.get(0);

        // Inside a left-aligned parent list the category is hidden entirely; everywhere else it is
        // bound with the homepage flag and the click listener.
        if (helper.parentLayoutType == GujSectionEntry.Type.LIST_LEFT_ALIGNED) {
            categoryHelper.hideCategoryCompletely();
        } else {
            categoryHelper.onBindView(item, isHomepage, listener);
        }

        // Social Sharing
        if (shareLayout != null) {
            shareLayout.setTeaser(item);
        }
    }

    public static int getLayoutResId() {
        return R.layout.section_row_img_top;
    }

    /**
     * Assign new Images to ImageView for Icons (e.g. video icon)
     *
     * @param iconPresetImageView {@link IconPresetSizeImageView} instance
     * @param rowItem             GujSectionEntry instance
     */
    @Override
    public void assignIcon(IconPresetSizeImageView iconPresetImageView, GujSectionEntry rowItem) {
        // call super
        super.assignIcon(iconPresetImageView, rowItem);

        // CUSTOMIZE ICON
        Resources resources = AppContext.context().getResources();
        // The cast requires the layout's icon view to be a DetailedIconPresetSizeImageView. The
        // margins are left = sectionOuterMargin minus 5dp, top 0, right 0 and bottom =
        // verticalMarginXS, in that Rect order.
        DetailedIconPresetSizeImageView detailedIconPresetSizeImageView = (DetailedIconPresetSizeImageView) iconPresetImageView;
        detailedIconPresetSizeImageView.setIconMargins(new Rect(
                (resources).getDimensionPixelSize(R.dimen.sectionOuterMargin) - AppContext.dp2px(5f), 0, 0,
                resources.getDimensionPixelSize(R.dimen.verticalMarginXS)));
    }

    //----------------------------------------------------------------------------------------------
    //
    //	custom abstract function in order to get individual images, headlines ... for this holder
    //
    //----------------------------------------------------------------------------------------------
    
    /**
     * {@inheritDoc}
     */
    @Override
    int[] getImagesResIds() {
    	return new int[] {R.id.image};
    }
    
    @Override
    int[] getHeadlinesResIds() {
    	return new int[] {R.id.headline};
    }
    
    @Override
    protected int[] getAdSponsorClaimsResIds() {
        return new int[] {
                R.id.claim };
    }

    @Override
    protected int[] getAdLabelsLeftResIds() {
        return new int[] { 
        		R.id.label };
    }

    @Override
    protected int[] getAdLabelsRightResIds() {
        return new int[] {
                R.id.label2 };
    }

    @Override
    protected View[] getClickableViews(int position) {
        // The whole row is the single clickable view for every position.
        return new View[] { root };
    }
    
    @Override
    int countSkippedItems() {
        return 0;
    }

}
