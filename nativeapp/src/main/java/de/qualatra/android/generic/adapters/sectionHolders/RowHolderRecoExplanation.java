/*
 * Shows one text for a recommendation block. bindData puts the first entry's headline into the
 * view that createView looked up. refreshState passes the app's inverted-colours flag to the root
 * view, but only when the app allows inverting at all.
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

import java.util.List;

/**
 * Row holder that displays a text explaining a set of recommendations.
 */
public class RowHolderRecoExplanation extends AbstractRowHolder {

    private TextView text;

    public RowHolderRecoExplanation(View root) {
        super(root);
    }

    @Override
    protected void createView(ViewGroup root) {
        // text stays null until this lookup runs, and bindData uses it without a null check.
        this.text = root.findViewById(R.id.text_explanatory);
    }

    @Override
    public void bindData(Activity context, GlideRequests glideRequests, List<GujSectionEntry> data, SectionAdapter.RowHelper itemsFollowing, SectionAdapter.OnSectionItemClickListener listener, int position) {
        // Only the first entry is read, so an empty list throws IndexOutOfBoundsException.
        this.text.setText(data.get(0).headline);
    }

    @Override
    protected void refreshState() {
        // The cast needs this layout's root to implement InvertableLayoutInterface; the guard
        // skips it entirely when inverting is switched off for the app.
        if (AppContext.canAppInvertColours()) {
            ((InvertableLayoutInterface) root).invertColours(AppContext.isInInvertedColoursMode());
        }
    }

    public static int getLayoutResId() {
        return R.layout.list_section_reco_explanation;
    }
}
