/*
 * Builds a header view with an uppercased headline and a sponsor line, hiding whichever text is
 * empty. It returns null instead of a view when neither text could be shown.
 */
package de.qualatra.android.generic.ui.view;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.model.itemDetail.SubNavigation;

import java.util.Locale;

public class RatgeberHeader {
    
    /**
     * Returns null without inflating when both texts are empty. Inflation never attaches, and with
     * attachToRoot the header is inserted at index 0 so it comes first; container must then be
     * non-null.
     */
    public static View inflateRatgeberHeader(LayoutInflater inflater,
            ViewGroup container, boolean attachToRoot, String headline, String subheadline) {
        if (TextUtils.isEmpty(headline) && TextUtils.isEmpty(subheadline)) {
            return null;
        }
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.ratgeber_header, container, false);
        if(setUpViews(v,headline, subheadline)) {
            if (attachToRoot) {
                container.addView(v, 0);
            }
            return v;
        } 
        
        return null;
    }
    
    /**
     * The sponsor line comes from getSponsoredByFullTitle.
     */
    public static boolean setUpViews(ViewGroup group, SubNavigation navigation) {
        return setUpViews(group, navigation.headline, navigation.getSponsoredByFullTitle());
    }
    
    /**
     * Returns true if at least one text view was filled; text views missing from group are
     * ignored. The German locale uppercases "ß" to "SS".
     */
    private static boolean setUpViews(ViewGroup group, String headline, String subheadline) {
        boolean result = false;
        
        TextView titleView = (TextView) group.findViewById(R.id.ratgeber_title);
        if (titleView != null) {
            if (!TextUtils.isEmpty(headline)) {
                titleView.setText(headline.toUpperCase(Locale.GERMAN));
                result = true;
            } else {
                titleView.setVisibility(View.GONE);
            }
        }
        TextView subView = (TextView) group.findViewById(R.id.sponsored_by);
        if (subView != null) {
            if (TextUtils.isEmpty(subheadline)) {
                subView.setVisibility(View.GONE);
            } else {
                subView.setText(subheadline);
                result = true;
            }
        }
        
        return result;
        
    }
}
