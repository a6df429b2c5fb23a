/*
 * Binds a subheadline row from the first entry: its headline text plus optional sponsor
 * information. createView gives the headline the full viewport width. bindData first resets the
 * sponsor view with hideSponsorData and then applies the entry's sponsors and labels, so a
 * recycled row starts from the hidden state. refreshState applies the inverted-colours flag to the
 * root and the headline.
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
import de.qualatra.android.generic.interfaces.InvertableLayoutInterface;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.velbefen.android.generic.ui.view.CustomTypeFaceTextView;

import java.util.List;

public class RowHolderHeadline extends AbstractRowHolder {

    public CustomTypeFaceTextView headline;
    public TextView sponsoredBy;

    public static int getLayoutResId() {
        return R.layout.list_section_subheadline;
    }

    public RowHolderHeadline(View rowView) {
        super(rowView);
    }

    @Override
    protected void createView(ViewGroup rowView) {
        headline = (CustomTypeFaceTextView) root.findViewById(R.id.headline);
        headline.getLayoutParams().width = viewPortWidth;
        sponsoredBy = (TextView) root.findViewById(R.id.sponsored_by);
    }

    @Override
    public void bindData(Activity activity, GlideRequests requestManager, List<GujSectionEntry> item, SectionAdapter.RowHelper helper, SectionAdapter.OnSectionItemClickListener clickListener, int position) {
        // Casting null to TextView[] passes a null varargs array rather than an array that holds
        // one null element.
        hideSponsorData(sponsoredBy, (TextView[])null);
        // Only the first entry is used; an empty list throws IndexOutOfBoundsException.
        final GujSectionEntry entry = item.get(0);
        // Set directly, so an empty headline leaves the view visible with no text.
        headline.setText(entry.headline);
        setSponsorData(root, entry.adSponsors, sponsoredBy, entry.adLabels);
    }

    @Override
    protected void refreshState() {
        boolean isInvertedColoursMode = AppContext.isInInvertedColoursMode();
        if (root != null && root instanceof InvertableLayoutInterface) {
            ((InvertableLayoutInterface) root).invertColours(isInvertedColoursMode);
        }
        if (headline != null) {
            headline.invertColours(isInvertedColoursMode);
        }
    }

}
