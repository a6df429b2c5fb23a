/*
 * Extends the two-column grid row by sizing both image boxes and attaching feed ad texts. The
 * superclass bindData runs first. Then each column's image container gets a height derived from
 * half the viewport width. For each of up to two entries, the sponsor claim and ad label are shown
 * and the title margins are set.
 */
package de.qualatra.base.brigitte.adapters.sectionHolders;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.qualatra.android.generic.adapters.SectionAdapter;
import de.qualatra.android.generic.adapters.sectionHolders.RowHolderGridDoubleColumn;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.base.brigitte.R;

import java.util.List;

/**
 * row holder showing two entries side by side.
 *
 */
public class DoubleColumnHolder extends RowHolderGridDoubleColumn {

    /**
     * creates a new instance.
     *
     * @param rootView the root view needed to do {@code findViewById} calls on.
     */
    public DoubleColumnHolder(View rootView) {
        super(rootView);
    }


    @Override
    public void bindData(Activity activity, GlideRequests glide, List<GujSectionEntry> data, SectionAdapter.RowHelper info, SectionAdapter.OnSectionItemClickListener itemClickLst, int idx) {
        super.bindData(activity, glide, data, info, itemClickLst, idx);

        ViewGroup leftImageContainer = (ViewGroup) leftRoot.findViewById(R.id.image_root);
        ViewGroup rightImageContainer = (ViewGroup) rightRoot.findViewById(R.id.image_root);
        // Each column gets half the viewport width; e.g. a 1080 px viewport with a ratio of 75
        // gives 540 x 405, used as the container height and the preset image size.
        Point imgSize = HolderUtils.getImageSize(viewPortWidth / 2, getImageHeightRatio());
        leftImageContainer.getLayoutParams().height = imgSize.y;
        rightImageContainer.getLayoutParams().height = imgSize.y;
        leftImage.presetDimensions(imgSize.x, imgSize.y);
        rightImage.presetDimensions(imgSize.x, imgSize.y);

        // Indexed like data: 0 is the left column, 1 the right one, matching marginOffsetTitles
        // below.
        ViewGroup[] imageContainers = new ViewGroup[]{
                leftRoot,
                rightRoot
        };


        {   // Feed Ad Mod
            View[] marginOffsetTitles = new View[]{
                    leftTitle,
                    rightTitle
            };

            for (int i = 0; i < 2; i++) {
                // A row with a single entry leaves the right column's claim, label and title
                // margins as they were.
                if (data.size() > i) {
                    GujSectionEntry sectionEntry = data.get(i);
                    TextView adLabel = (TextView) imageContainers[i].findViewById(R.id.label);
                    FeedAdsHelper.display(sectionEntry.adSponsorClaim, (TextView) imageContainers[i].findViewById(R.id.claim));
                    FeedAdsHelper.display(sectionEntry.adLabel, adLabel);
                    // The label's right margin is passed as the third setMargins argument, so the
                    // title is inset by that margin plus 20 dp on both sides while an ad label is
                    // shown.
                    FeedAdsHelper.setMargins(marginOffsetTitles[i], sectionEntry.adLabel, ((ViewGroup.MarginLayoutParams) adLabel.getLayoutParams()).rightMargin);
                }
            }
        }
    }


}
