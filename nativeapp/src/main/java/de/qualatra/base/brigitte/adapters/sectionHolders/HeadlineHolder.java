/*
 * Renders a section headline row with a small topic icon and a show-all button. It reuses the
 * image/headline teaser base, declaring one headline view, no images, no clickable views, and the
 * ids of the ad labels and the claim. bindData runs the base binding first, then sets the button's
 * target from the entry's link and picks the icon from the headline text.
 */
package de.qualatra.base.brigitte.adapters.sectionHolders;

import android.app.Activity;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.qualatra.android.generic.adapters.SectionAdapter;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.interfaces.MainActivityInterface;
import de.qualatra.android.generic.interfaces.MainActivityOpenInterface;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.base.brigitte.R;
import de.qualatra.base.brigitte.ui.view.BrigitteButton;

import java.util.List;
import java.util.Locale;

public class HeadlineHolder extends AbstractImageHeadlineTeaserHolder {

    public static int getLayoutResId() {
        return R.layout.section_row_headline;
    }

    private ImageView icon;
    private BrigitteButton buttonShowAll;


    public HeadlineHolder(View rootView) {
        super(rootView);
    }

    @Override
    protected void createView(ViewGroup viewGroup) {
        super.createView(viewGroup);
        icon = (ImageView) viewGroup.findViewById(R.id.headline_icon);
        buttonShowAll = (BrigitteButton) viewGroup.findViewById(R.id.button_show_all);
        buttonShowAll.setText(R.string.section_show_all);
        buttonShowAll.setTextColor(R.color.brigitteTomato);
        // getDimensionPixelSize converts the dimension resource to whole pixels before it is
        // handed to the button.
        buttonShowAll.setTextSize(AppContext.context().getResources().getDimensionPixelSize(R.dimen.brigitteFontSizeS));
    }

    @Override
    public void bindData(Activity activity, GlideRequests glide, List<GujSectionEntry> data, SectionAdapter.RowHelper info, SectionAdapter.OnSectionItemClickListener itemClickLst, int idx) {
        super.bindData(activity, glide, data, info, itemClickLst, idx);

        // Both helpers read only the first entry of the list.
        assignLink(data.get(0), activity);
        assignHeadlineIcon(data.get(0));
    }

    @Override
    protected Point getImageSize() {
        // A square of one tenth of the viewport width; e.g. 1080 px gives 108 x 108.
        return new Point(viewPortWidth / 10, viewPortWidth / 10);
    }


    /**
     * null gives the base class no views to make clickable.
     */
    @Override
    protected View[] getClickableViews(int idx) {
        return null;
    }

    @Override
    int countSkippedItems() {
        return 0;
    }

    /**
     * Empty, because the row has no teaser images; the only image is the headline icon set in
     * assignHeadlineIcon.
     */
    @Override
    int[] getImagesResIds() {
        return new int[0];
    }

    @Override
    int[] getHeadlinesResIds() {
        return new int[]{R.id.headline};
    }

    @Override
    protected int[] getAdLabelsLeftResIds() {
        return new int[]{
                R.id.label
        };
    }

    @Override
    protected int[] getAdLabelsRightResIds() {
        return new int[]{
                R.id.label2
        };
    }

    @Override
    protected int[] getAdSponsorClaimsResIds() {
        return new int[]{
                R.id.claim
        };
    }


    /**
     * A null or empty link hides the button. Otherwise the listener is replaced on each bind, so a
     * reused row opens the current entry's link.
     */
    private void assignLink(final GujSectionEntry entry, final Activity activity) {
        if (TextUtils.isEmpty(entry.linkUrl)) {
            buttonShowAll.setVisibility(View.GONE);
        } else {
            buttonShowAll.setVisibility(View.VISIBLE);
            buttonShowAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The hosting activity must implement MainActivityInterface, or this cast
                    // throws ClassCastException on click.
                    MainActivityInterface a = (MainActivityInterface) activity;
                    // Opens the linked section and records that it was opened from the section's
                    // show-more button.
                    a.showSection(entry.linkUrl, null, false, null, MainActivityOpenInterface.SectionSelectedFrom.BUTTON_SECTION_MORE);
                }
            });
        }
    }

    private void assignHeadlineIcon(GujSectionEntry entry) {
        String hl = entry.headline;
        if (TextUtils.isEmpty(hl)) {
            icon.setVisibility(View.GONE);
        } else {
            // Lower-casing with the German locale makes matching case-insensitive, e.g. "Mode &
            // Beauty" becomes "mode & beauty".
            hl = hl.toLowerCase(Locale.GERMAN);
            int rId = 0;
            // Substring checks run in this order and the first match wins: "mode & beauty" gets
            // the mode icon, and "horoskop" also matches "horoskope".
            if (hl.contains("aktuell")) {
                rId = R.drawable.ic_aktuell_m;
            } else if (hl.contains("mode")) {
                rId = R.drawable.ic_mode_m;
            } else if (hl.contains("beauty")) {
                rId = R.drawable.ic_beauty_m;
            } else if (hl.contains("familie")) {
                rId = R.drawable.ic_familie_m;
            } else if (hl.contains("gesund")) {
                rId = R.drawable.ic_gesund_m;
            } else if (hl.contains("horoskop")) {
                rId = R.drawable.ic_horoskop_m;
            } else if (hl.contains("liebe")) {
                rId = R.drawable.ic_liebe_m;
            } else if (hl.contains("leben")) {
                rId = R.drawable.ic_leben_m;
            } else if (hl.contains("rezepte")) {
                rId = R.drawable.ic_rezepte_m;
            } else if (hl.contains("community")) {
                rId = R.drawable.ic_community_m;
            } else if (hl.contains("spiele")) {
                rId = R.drawable.ic_spiele_m;
            }
            // No match leaves rId at 0, which hides the icon.
            if (rId == 0) {
                icon.setVisibility(View.GONE);
            } else {
                icon.setImageResource(rId);
                icon.setVisibility(View.VISIBLE);
            }

        }

    }


}
