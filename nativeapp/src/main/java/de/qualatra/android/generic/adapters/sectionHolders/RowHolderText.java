/*
 * Text-only section row. It binds the first entry's special kicker, kicker and headline into
 * label, title and teaser. These steps sit between resetting and setting the sponsor views, with
 * onDataFilled called after the texts. refreshState applies the inverted-colours mode to the
 * teaser only.
 */
package de.qualatra.android.generic.adapters.sectionHolders;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.adapters.SectionAdapter;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.velbefen.android.generic.ui.view.CustomTypeFaceTextView;

import java.util.List;

public class RowHolderText extends AbstractRowHolder {

    public TextView title;
    public TextView teaser;
    /**
     * Null when the layout has no label_red view; fillTexts checks for this.
     */
    private TextView label;
    public TextView sponsoredBy;
    public TextView anzeige;

    public static int getLayoutResId() {
        return R.layout.list_section_text;
    }

    public RowHolderText(View root) {
        super(root);
    }

    @Override
    public void bindData(Activity context, GlideRequests glideRequests, List<GujSectionEntry> data, SectionAdapter.RowHelper itemsFollowing, SectionAdapter.OnSectionItemClickListener listener, int position) {
        hideSponsorData(sponsoredBy, anzeige);

        // An empty list throws IndexOutOfBoundsException; only the first entry is used.
        GujSectionEntry entry = data.get(0);
        fillTexts(entry);
        onDataFilled(itemsFollowing, position, listener, root);

        setSponsorData(root, entry.adSponsors, sponsoredBy, entry.adLabels, anzeige);
    }

    /**
     * title and teaser must exist in the layout, because they are used without a null check; only
     * label is optional.
     */
    protected void fillTexts(GujSectionEntry entry) {
        if (label != null) {
            setTextOrHide(label, entry.specialKicker);
        }
        // The kicker goes into the view named title, and the headline into teaser.
        title.setText(entry.kicker);
        teaser.setText(entry.headline);
    }

    @Override
    protected void createView(ViewGroup group) {
        label = root.findViewById(R.id.label_red);
        title = root.findViewById(R.id.title);
        teaser = root.findViewById(R.id.teaser);
        sponsoredBy = root.findViewById(R.id.sponsored_by);
        anzeige = root.findViewById(R.id.anzeige);
    }

    @Override
    protected void refreshState() {
        // teaser is declared as a TextView, so the type check guards the cast; a plain TextView is
        // not inverted.
        if (teaser != null && teaser instanceof CustomTypeFaceTextView) {
            ((CustomTypeFaceTextView) teaser).invertColours(AppContext.isInInvertedColoursMode());
        }
    }
}
