/*
 * Shows or hides ad sponsor texts and labels in teaser rows, and shifts titles aside while a label
 * is shown. The array-indexed display overloads act only when the index lies inside the array. All
 * text display ends in display(String, TextView), which hides the view for null or empty text.
 */
package de.qualatra.base.brigitte.adapters.sectionHolders;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.model.AdSponsors;

public class FeedAdsHelper {

    public static void display(int index, AdSponsors[] adSponsors, TextView[] textViews) {

        if (textViews.length <= index) {
            return;
        }

        if (adSponsors != null && adSponsors.length != 0) {
            String adSponsor = "";
            for (AdSponsors adSp : adSponsors) {
                // Appends each sponsor as prefix, space, name, space; e.g. two sponsors give "A X
                // B Y " with a trailing space.
                adSponsor += adSp.adSponsorPrefix + " " + adSp.adSponsorName + " ";
            }
            display(adSponsor, textViews[index]);
        } else {
            textViews[index].setVisibility(View.GONE);
        }
    }


    public static void display(int index, String txt, TextView[] textViews) {
        if (textViews.length > index && textViews[index] != null) {
            display(txt, textViews[index]);
        }
    }

    public static void display(String txt, TextView textView) {
        if (!TextUtils.isEmpty(txt)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(txt);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    public static void setMargins(View view, String adLabel, int topMargin) {

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

        if (!TextUtils.isEmpty(adLabel)) {
            // The tag marks that the margins are already shifted and keeps the originals, so
            // repeated binds don't add the offset twice; a view that already carries any tag is
            // left unchanged.
            if (view.getTag() == null) {
                Bundle bundle = new Bundle();
                bundle.putInt("l", params.leftMargin);
                bundle.putInt("r", params.rightMargin);
                // Both side margins become the given value plus 20 dp; e.g. 16 px at a density
                // where 20 dp is 40 px gives 56 px.
                params.leftMargin = topMargin + AppContext.dp2px(20);
                params.rightMargin = topMargin + AppContext.dp2px(20);
                view.setTag(bundle);
            }
        } else {
            // Restores the saved margins once and clears the tag, so the next ad label can save
            // them again.
            if (view.getTag() != null && view.getTag() instanceof Bundle) {    // remove Ad Margins
                Bundle bundle = (Bundle) view.getTag();
                params.leftMargin = bundle.getInt("l");
                params.rightMargin = bundle.getInt("r");
                view.setTag(null);
            }
        }
    }


}
