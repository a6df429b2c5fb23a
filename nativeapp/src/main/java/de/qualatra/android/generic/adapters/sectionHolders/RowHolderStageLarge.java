/*
 * Binds one entry into a large stage teaser with a label, title, teaser text, a width-filling
 * image with an optional icon, and sponsor views. The list-based bindData takes the first entry
 * and hands it to the entry-based overload. That overload resets the sponsor views, fills the
 * texts and calls onDataFilled. It then sizes the image from the viewport width minus the root
 * padding, with a height from a dimension ratio, and sets the sponsor data last. refreshState
 * applies the inverted-colours mode to the root, title and teaser.
 */
package de.qualatra.android.generic.adapters.sectionHolders;

import android.app.Activity;
import android.graphics.Point;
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
import de.qualatra.android.generic.util.ParsingUtil;
import de.velbefen.android.generic.ui.view.CustomTypeFaceTextView;
import de.velbefen.android.generic.ui.view.PresetSizeImageView;

import java.util.List;

public class RowHolderStageLarge extends AbstractRowHolder {

    /**
     * These views are filled by createView. label may be null when the layout has no label_red
     * view, so bindData checks it first.
     */
    public PresetSizeImageView image;
    public TextView anzeige;
    public TextView sponsoredBy;
    public CustomTypeFaceTextView label;
    public CustomTypeFaceTextView title;
    public CustomTypeFaceTextView teaser;

    public RowHolderStageLarge(View root) {
        super(root);
    }

    @Override
    public void bindData(Activity context, GlideRequests glideRequests, List<GujSectionEntry> data, SectionAdapter.RowHelper itemsFollowing, SectionAdapter.OnSectionItemClickListener listener, int position) {
        // An empty list throws IndexOutOfBoundsException, and any entries after the first are
        // ignored.
        GujSectionEntry entry = data.get(0);
        bindData(glideRequests, entry, listener, position, itemsFollowing);
    }

    public void bindData(GlideRequests glideRequests, GujSectionEntry entry, SectionAdapter.OnSectionItemClickListener listener, int position, SectionAdapter.RowHelper itemsFollowing) {
        // Sponsor views are reset before anything else, and setSponsorData fills them for this
        // entry at the end of the method.
        hideSponsorData(sponsoredBy, anzeige);

        if (label != null) {
            setTextOrHide(label, entry.specialKicker);
        }

        setTextOrHide(title, entry.kicker);
        setText(teaser, entry.headline);
        onDataFilled(itemsFollowing, position, listener, root);

        // The image spans the viewport minus the root's horizontal padding. For example, a 1080 px
        // viewport with 32 px padding on each side gives 1016 px.
        Point imageSize = getImageSize(viewPortWidth - root.getPaddingLeft() - root.getPaddingRight());
        assignImage(glideRequests, image, entry, imageSize);
        // Only icon-capable image views get an icon; a plain PresetSizeImageView shows just the
        // image.
        if (image instanceof IconPresetSizeImageView) {
            assignIcon(((IconPresetSizeImageView) image), entry);
        }

        setSponsorData(root, entry.adSponsors, sponsoredBy, entry.adLabels, anzeige);
    }

    protected Point getImageSize(int imageWidth) {
        // The ratio is a percentage, and adding 0.5 before truncation rounds to the nearest pixel.
        // For example, width 1016 at ratio 56.25 gives 571.5 + 0.5, which becomes 572.
        int h = (int) (imageWidth * getImageHeightRatio() / 100f + 0.5f);
        return new Point(imageWidth, h);
    }

    @Override
    protected float getImageHeightRatio() {
        // The ratio is read from the resources on every call, so changing the stage image
        // proportion means editing this dimension value.
        return ParsingUtil.getFloatFromDimensionValue(AppContext.context().getResources(), R.dimen.image_height_ratio_float_section_stage_large);
    }

    @Override
    protected void createView(ViewGroup group) {
        // Lookups go through root rather than the group argument.
        label = root.findViewById(R.id.label_red);
        title = root.findViewById(R.id.title);
        teaser = root.findViewById(R.id.teaser);
        sponsoredBy = root.findViewById(R.id.sponsored_by);
        anzeige = root.findViewById(R.id.anzeige);
        image = root.findViewById(R.id.image);
    }

    @Override
    protected void refreshState() {
        boolean inverse = AppContext.isInInvertedColoursMode();
        // The root inverts only when its class implements InvertableLayoutInterface; title and
        // teaser are CustomTypeFaceTextView, which provides invertColours directly.
        if (root != null && root instanceof InvertableLayoutInterface) {
            ((InvertableLayoutInterface) root).invertColours(inverse);
        }
        if (title != null) {
            title.invertColours(inverse);
        }
        if (teaser != null) {
            teaser.invertColours(inverse);
        }
    }

    public static int getLayoutResId() {
        return R.layout.list_section_large;
    }

    /**
     * Every stage row returns true for this base-class hook.
     */
    @Override
    protected boolean alwaysInvert() {
        return true;
    }
}
