/*
 * Row that shows two partner tiles side by side. createView wraps the left and right child views
 * in private RowHolderPartnerTopChild holders, stored in each view's tag, and bindData gives items
 * 0 and 1 to them, one each. Each tile reuses the base shopping row for its text and click, and
 * adds a square cover image with rounded corners sized to half the viewport. The outer row sets
 * each tile's vertical margins from the row's position within its box, then passes both tiles to
 * onDataFilled.
 */
package de.qualatra.base.brigitte.shoppingCard.holders;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import de.qualatra.android.generic.adapters.SectionAdapter;
import de.qualatra.android.generic.adapters.sectionHolders.AbstractRowHolder;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.model.GujImage;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.ui.view.CircularPresetSizeImageView;
import de.qualatra.base.brigitte.R;
import de.qualatra.base.brigitte.context.AppContext;
import de.qualatra.base.brigitte.shoppingCard.model.ShoppingBrand;

import java.util.Collections;
import java.util.List;

public class RowHolderPartnerTop extends AbstractRowHolder {

    /**
     * Fixed at two, so items must hold at least two entries; a shorter list throws
     * IndexOutOfBoundsException in bindData.
     */
    private ViewGroup[] children = new ViewGroup[2];

    public RowHolderPartnerTop(View view) {
        super(view);
    }

    public static int getLayoutResId() {
        return R.layout.list_section_shopping_partner_top;
    }

    @Override
    protected void createView(ViewGroup viewGroup) {
        children[0] = createChild((ViewGroup)root.findViewById(R.id.left));
        children[1] = createChild((ViewGroup)root.findViewById(R.id.right));
    }

    /**
     * Sets the viewport size before createView so that the child's bindData can compute the image
     * size, and stores the holder in the view's tag so that bindData can retrieve it.
     */
    private ViewGroup createChild(ViewGroup viewGroup) {
        RowHolderPartnerTopChild partnerTopChild = new RowHolderPartnerTopChild(viewGroup);
        partnerTopChild.setViewPortSize(viewPortWidth, viewPortHeight);
        partnerTopChild.createView(viewGroup, advertPageHelper);
        viewGroup.setTag(partnerTopChild);

        return viewGroup;
    }

    @Override
    public void bindData(Activity activity, GlideRequests glide, List<GujSectionEntry> items, SectionAdapter.RowHelper rowHelper, final SectionAdapter.OnSectionItemClickListener itemClickLst, final int sec) {
        // Example: the first row in a box gets 3 dp above and 1 dp below, and a row that is both
        // first and last gets 3 dp on each side.
        int topMargin = AppContext.dp2px(rowHelper.isFirstWithinBox ? 3f : 1f);
        int bottomMargin = AppContext.dp2px(rowHelper.isLastWithinBox ? 3f : 1f);
        int idx = 0;
        // Each child receives a one-element list, so its base bindData reads items.get(0) as that
        // tile's brand, and both tiles report the same section with item index 0 on click.
        for (ViewGroup viewChild : children) {
            ((RowHolderPartnerTopChild) viewChild.getTag()).bindData(activity, glide, Collections.singletonList(items.get(idx)), rowHelper, itemClickLst, sec);
            ((ViewGroup.MarginLayoutParams) viewChild.getLayoutParams()).topMargin = topMargin;
            ((ViewGroup.MarginLayoutParams) viewChild.getLayoutParams()).bottomMargin = bottomMargin;
            idx++;
        }
        onDataFilled(rowHelper, sec, itemClickLst, children);
    }

    @Override
    protected void refreshState() {

    }

    @Override
    protected void setBackgroundColor(SectionAdapter.RowHelper rowHelper) {

    }

    /**
     * Its root is the left or right ViewGroup of the outer row, not a separately inflated view.
     */
    private static class RowHolderPartnerTopChild extends AbstractRowHolderShopping {

        private CircularPresetSizeImageView image;

        RowHolderPartnerTopChild(View view) {
            super(view);
        }

        @Override
        protected void createView(ViewGroup viewGroup) {
            super.createView(viewGroup);

            image = root.findViewById(R.id.image);
            image.setRoundCorners(AppContext.dp2px(10f));
        }

        @Override
        public void bindData(Activity activity, GlideRequests glide, List<GujSectionEntry> items, SectionAdapter.RowHelper rowHelper, final SectionAdapter.OnSectionItemClickListener itemClickLst, final int sec) {
            super.bindData(activity, glide, items, rowHelper, itemClickLst, sec);
            ShoppingBrand data = (ShoppingBrand) items.get(0);

            // The cover is described as a 960 x 960 source at data.coverUrl, a square that matches
            // the square target size below.
            GujImage gujImage = new GujImage();
            gujImage.src = data.coverUrl;
            gujImage.width = 960;
            gujImage.height = 960;

            // Each tile is half of the viewport minus 10 dp. Example: with a 1080 px viewport and
            // dp2px(10f) returning 30 px, each side is (1080 - 30) / 2 = 525 px.
            int w = (viewPortWidth - AppContext.dp2px(10f)) / 2;
            int h = w;
            assignImage(glide, image, Collections.singletonList(gujImage), new Point(w, h));
        }

    }
}
