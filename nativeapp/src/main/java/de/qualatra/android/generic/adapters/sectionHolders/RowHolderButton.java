/*
 * Shows the first section entry as a single tappable button row. createView finds the button,
 * applies the configured inner type and arrow image, and sizes it. bindData sets the entry's
 * linkHtml as the button text and forwards clicks to the section listener. refreshState passes the
 * app's inverted-colour mode on to an invertable root.
 */
package de.qualatra.android.generic.adapters.sectionHolders;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.adapters.SectionAdapter;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.interfaces.InvertableLayoutInterface;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.ui.view.AbstractButton;

import java.util.List;

/**
 * Row holder for simple button representation
 */
public class RowHolderButton extends AbstractRowHolder {

    // button view
    public AbstractButton button;

    public RowHolderButton(View root) {
        super(root);
    }

    /**
     * Runs from the base createView after root is assigned, so this.root is usable here; viewport
     * fields may still be zero if setViewPortSize has not been called yet.
     */
    protected void createView(final ViewGroup root) {
        button = (AbstractButton) this.root.findViewById(R.id.button);
        button.setInnerType(AppContext.modConfig().getSectionButtonInnerType());
        setRightImage();
        resizeButton();
    }

    protected void refreshState() {
        if (root != null && root instanceof InvertableLayoutInterface) {
            ((InvertableLayoutInterface) root).invertColours(AppContext.isInInvertedColoursMode());
        }
    }

    protected void setRightImage() {
        button.setRightImage(R.drawable.button_arrow);
    }

    protected void resizeButton() {
        // Passes the smaller viewport side with factor 0.5f; for example, 1080x1920 gives
        // resize(1080, 0.5f).
        button.resize(Math.min(viewPortWidth, viewPortHeight), 0.5f);
    }

    @Override
    public void bindData(final Activity act,
                         final GlideRequests glideRequests, final List<GujSectionEntry> data,
                         final SectionAdapter.RowHelper rowHelper, final SectionAdapter.OnSectionItemClickListener itemClickLst,
                         final int position) {
        // Only the first entry is shown; an empty list throws here.
        setButtonText(data.get(0));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickLst != null) {
                    // Reports column 0, since the row holds a single button.
                    itemClickLst.onSectionItemClick(position, 0);
                }
            }
        });
        // Resizing again on each bind picks up a viewport size set after createView.
        resizeButton();
    }

    protected void setButtonText(final GujSectionEntry data) {
        button.setText(data.linkHtml);
    }

    public static int getLayoutResId() {
        return R.layout.list_section_button;
    }
}
