/*
 * Medium row for a staggered grid. Its image width comes from the RowHelper passed to bindData,
 * and its height follows the chosen image rather than a fixed ratio. bindData stores the width
 * before delegating to the parent, so getImageSize can return it with height 0.
 * onFittingImageChosen then computes the height and pins the view's layout params. assignIcon
 * shows the entry's image count over a bottom-right icon. The nested decoration adds horizontal
 * spacing to each item except certain full-row layout types.
 */
package de.qualatra.android.generic.adapters.sectionHolders;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.adapters.SectionAdapter;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.model.GujImage;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.ui.view.DetailedIconPresetSizeImageView;
import de.qualatra.android.generic.ui.view.IconPresetSizeImageView;
import de.qualatra.android.generic.util.ImageUtil;
import de.velbefen.android.generic.ui.view.PresetSizeImageView;

import java.util.List;

public class RowHolderStaggeredStandard extends RowHolderMedium {

    /**
     * This is the same view as the parent's image field, cast to the detailed subtype so setModel
     * and the icon settings are reachable. A layout with a different image class fails the cast in
     * createView.
     */
    private DetailedIconPresetSizeImageView image;

    /**
     * Overwritten on every bind from RowHelper.imageWidth.
     */
    private int imageWidth;

    public static int getLayoutResId() {
        return R.layout.list_section_staggered_standard;
    }

    public RowHolderStaggeredStandard(View root) {
        super(root);
    }

    @Override
    protected void createView(ViewGroup root) {
        super.createView(root);
        // Must come after super.createView, which is what assigns super.image.
        this.image = (DetailedIconPresetSizeImageView) super.image;
    }

    @Override
    public void bindData(Activity context, GlideRequests glideRequests, List<GujSectionEntry> data, SectionAdapter.RowHelper itemsFollowing, SectionAdapter.OnSectionItemClickListener listener, int position) {
        // The width is stored before super.bindData, so it is already set when the parent's bind
        // asks for the image size.
        this.imageWidth = itemsFollowing.imageWidth;
        super.bindData(context, glideRequests, data, itemsFollowing, listener, position);
    }

    @Override
    protected Point getImageSize(int width) {
        // The width argument is ignored. Height is left at 0 here, and onFittingImageChosen
        // computes it once the image is known.
        return new Point(imageWidth, 0);
    }

    @Override
    protected void onFittingImageChosen(PresetSizeImageView image, Point size, GujImage image1) {
        // size is changed in place, so the parent call below receives the computed height. The
        // layout params are set to the same width and height, so the view is measured at that
        // size.
        size.y = ImageUtil.getHeightRespectingOriginalImageRatio(size.x, image1);
        image.getLayoutParams().width = size.x;
        image.getLayoutParams().height = size.y;
        super.onFittingImageChosen(image, size, image1);
    }

    @Override
    public void assignIcon(IconPresetSizeImageView image, final GujSectionEntry entry) {
        super.assignIcon(image, entry);

        // The icon text is the entry's image count turned into a string; for example, 12 becomes
        // "12".
        this.image.setModel(new IconPresetSizeImageView.TextOverIcon() {
            @Override
            public String getTextOverIcon() {
                return entry.imageCount + "";
            }
        });

        // The icon sits in the bottom-right corner with a 6 dp margin on all four sides, converted
        // to pixels by dp2px.
        this.image.setIconConfig(PresetSizeImageView.IconConfiguration.Predefined.RIGHT, PresetSizeImageView.IconConfiguration.Predefined.BOTTOM);
        int d = AppContext.dp2px(6);
        this.image.setIconMargins(new Rect(d, d, d, d));
    }

    /**
     * Item decoration that gives each item the same left and right inset, except the layout types
     * listed in getItemOffsets, which get none.
     */
    public static class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        /**
         * The new space is only used the next time RecyclerView computes item offsets.
         */
        public void setSpace(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            // Only left and right are set; top and bottom are left as they arrive.
            outRect.left = space;
            outRect.right = space;

            // A non-null tag is cast to RowHelper without a type check, so any other tag object
            // throws ClassCastException; untagged views keep the spacing.
            Object tag = view.getTag();
            if (tag != null) {
                SectionAdapter.RowHelper rowHelper = (SectionAdapter.RowHelper) tag;
                switch (rowHelper.layoutType) {
                    case BREAKING_NEWS:
                    case HORIZONTALLY_SCROLLED_TEASER_LIST:
                    case HORIZONTALLY_SCROLLED_TEASER_LIST_HEADLINE:
                    case ADS_SPECIAL:
                    case BRANDING:
                    case ADVERT:
                    case ADVERT_BOTTOM:
                    case ADVERT_MIDDLE:
                        outRect.left = 0;
                        outRect.right = 0;
                        break;
                }
            }
        }
    }
}
