/*
 * Shows one or two section entries side by side in a single row, each half with a title, a teaser
 * and an image. createView finds the left and right column containers once and gives each half the
 * viewport width. bindData fills the left column from the first entry, then either fills the right
 * column from the second entry or blanks it while keeping its space. Both images in one bind share
 * a size from getImageSize. refreshState pushes the app-wide inverted-colours flag to the root and
 * the four text views.
 */
package de.qualatra.android.generic.adapters.sectionHolders;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.adapters.SectionAdapter;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.interfaces.InvertableLayoutInterface;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.ui.view.IconPresetSizeImageView;
import de.qualatra.android.generic.util.LayoutUtil;
import de.velbefen.android.generic.ui.view.CustomTypeFaceTextView;

import java.util.List;

public class RowHolderGridDoubleColumn extends AbstractRowHolder {

    /**
     * Column container for the first entry; its children are looked up inside it, and it is handed
     * to onDataFilled together with rightRoot.
     */
    protected ViewGroup leftRoot;
    public CustomTypeFaceTextView leftTitle;
    public CustomTypeFaceTextView leftTeaser;
    public IconPresetSizeImageView leftImage;

    protected ViewGroup rightRoot;
    public CustomTypeFaceTextView rightTitle;
    public CustomTypeFaceTextView rightTeaser;
    public IconPresetSizeImageView rightImage;

    public static int getLayoutResId() {
        return R.layout.list_section_double_column;
    }

    public RowHolderGridDoubleColumn(View rowView) {
        super(rowView);
    }

    @Override
    protected void createView(ViewGroup rowView) {

        leftRoot = (ViewGroup) root.findViewById(R.id.left);
        // Integer division, so an odd viewport loses a pixel: 1081 px gives each column 540 px.
        leftRoot.getLayoutParams().width = viewPortWidth / 2;
        rightRoot = (ViewGroup) root.findViewById(R.id.right);
        rightRoot.getLayoutParams().width = viewPortWidth / 2;

        // Both columns use the same child ids, so each lookup is scoped to its own column
        // container; a lookup from root would return the first match for both sides.
        leftTitle = (CustomTypeFaceTextView) leftRoot.findViewById(R.id.title);
        leftTeaser = (CustomTypeFaceTextView) leftRoot.findViewById(R.id.teaser);
        leftImage = (IconPresetSizeImageView) leftRoot.findViewById(R.id.image);

        rightTitle = (CustomTypeFaceTextView) rightRoot.findViewById(R.id.title);
        rightTeaser = (CustomTypeFaceTextView) rightRoot.findViewById(R.id.teaser);
        rightImage = (IconPresetSizeImageView) rightRoot.findViewById(R.id.image);

    }

    @Override
    protected void refreshState() {
        // The flag is read once so that all views in the row are switched to the same mode.
        boolean isInvertedColoursMode = AppContext.isInInvertedColoursMode();
        if (root != null && root instanceof InvertableLayoutInterface) {
            ((InvertableLayoutInterface)root).invertColours(isInvertedColoursMode);
        }
        if (leftTitle != null) {
            leftTitle.invertColours(isInvertedColoursMode);
        }
        if (rightTitle != null) {
            rightTitle.invertColours(isInvertedColoursMode);
        }
        if (leftTeaser != null) {
            leftTeaser.invertColours(isInvertedColoursMode);
        }
        if (rightTeaser != null) {
            rightTeaser.invertColours(isInvertedColoursMode);
        }
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void bindData(Activity activity, GlideRequests requestManager, List<GujSectionEntry> item, SectionAdapter.RowHelper helper, SectionAdapter.OnSectionItemClickListener clickListener, int position) {

        // Assumes the list holds at least one entry; an empty list throws
        // IndexOutOfBoundsException here.
        GujSectionEntry left = item.get(0);
        setText(leftTitle,left.kicker);
        setText(leftTeaser,left.headline);
        // Computed once and reused for the right image, so both halves get the same image size.
        Point size = getImageSize();
        assignImage(requestManager,leftImage,left,size);
        assignIcon(leftImage, left);
        leftImage.setPressedOverlayColor(R.color.imagePressedOverlay);

        // Only the first two entries are shown; any further entries are ignored.
        if (item.size() > 1) {

            // The right column and image are made visible again because a recycled holder may have
            // hidden them in an earlier single-entry bind.
            rightRoot.setVisibility(View.VISIBLE);

            GujSectionEntry right = item.get(1);
            setText(rightTitle,right.kicker);
            setText(rightTeaser,right.headline);
            rightImage.setVisibility(View.VISIBLE);
            assignImage(requestManager,rightImage,right,size);
            assignIcon(rightImage, right);
            rightImage.setPressedOverlayColor(R.color.imagePressedOverlay);

        } else {

            // With a single entry the right side is emptied, its pending image load is cancelled,
            // and the image is hidden. The column becomes INVISIBLE rather than GONE, so it keeps
            // its width and the left column stays at half width.
            rightTitle.setText(null);
            rightTeaser.setText(null);
            cancelImageLoading(requestManager, rightImage);
            rightImage.setVisibility(View.GONE);
            rightRoot.setVisibility(View.INVISIBLE);

        }

        onDataFilled(helper, position, clickListener, leftRoot, rightRoot);
    }

    @Override
    protected void setText(TextView textView, String text) {
        if (textView != null) {
            if (TextUtils.isEmpty(text)) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setText(text);
                textView.setVisibility(View.VISIBLE);
            }

        }
    }

    protected Point getImageSize() {
        // The height is the ratio taken as a percentage of the width, rounded half up: width 333
        // and ratio 50 give 166.5 + 0.5, cast to 167.
        int width = LayoutUtil.getColumnWidthInPx(LayoutUtil.GridType.COLUMN2, viewPortWidth, AppContext.context().getResources());
        int height = (int) ((width * getImageHeightRatio() / 100f) + 0.5f);
        return new Point(width, height);
    }
}
