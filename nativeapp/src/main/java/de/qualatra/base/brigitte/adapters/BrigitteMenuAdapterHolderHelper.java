/*
 * Fills menu row extras. handleIcon picks an icon drawable from the item's icon key, and filLData
 * shows the first ad sponsor's name line and logo, hiding whichever of the two the item lacks.
 */
package de.qualatra.base.brigitte.adapters;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.qualatra.android.generic.adapters.MenuAdapterHolderHelper;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.model.AdSponsors;
import de.qualatra.android.generic.model.GujMenuItem;
import de.qualatra.base.brigitte.R;
import de.velbefen.android.generic.ui.view.PresetSizeImageView;

public class BrigitteMenuAdapterHolderHelper extends MenuAdapterHolderHelper {

    @Override
    public void handleIcon(ImageView iconView, GujMenuItem item) {
        if (iconView != null) {
            iconView.setVisibility(View.VISIBLE);
            switch (item.icon) {
                case "foren":
                    iconView.setImageResource(R.drawable.ic_community);
                    break;
                case "bookmarks":
                    iconView.setImageResource(R.drawable.ic_bookmark_homescreen);
                    break;
                case "recipe_search":
                    iconView.setImageResource(R.drawable.ic_search);
                    break;
            }
        }
    }

    @SuppressLint("SetTextI18n")
    public void filLData(GujMenuItem item, TextView subtitle, PresetSizeImageView sponsorImage, GlideRequests imageLoader) {
        // Nothing happens unless both views exist.
        if (subtitle != null && sponsorImage != null) {
            boolean name = false;
            boolean image = false;

            // The pending load is cleared and the image hidden first, so a reused row does not
            // keep a previous item's logo.
            imageLoader.clear(sponsorImage);
            sponsorImage.setVisibility(View.GONE);

            // Only the first sponsor and its first image are used. The text is the prefix, a
            // space, then the name, so prefix "by" and name "Acme" give "by Acme"; an empty name
            // keeps the subtitle hidden even when a prefix exists.
            if (item.adSponsors != null && item.adSponsors.size() > 0) {
                AdSponsors adSponsors = item.adSponsors.get(0);

                // handle text
                if (!TextUtils.isEmpty(adSponsors.adSponsorName)) {
                    subtitle.setVisibility(View.VISIBLE);
                    subtitle.setText(adSponsors.adSponsorPrefix + " " + adSponsors.adSponsorName);
                    name = true;
                }

                // handle image
                if (adSponsors.adSponsorImages != null && adSponsors.adSponsorImages.size() > 0) {
                    AdSponsors.AdSponsorImages images = adSponsors.adSponsorImages.get(0);

                    sponsorImage.setVisibility(View.VISIBLE);
                    sponsorImage.setBackgroundPlaceholderColor(images.backgroundColor);
                    imageLoader.load(images.src).into(sponsorImage);
                    image = true;
                }
            }
            // The flags hide whichever part was not filled, including when there are no sponsors
            // at all.
            if (!name) {
                subtitle.setVisibility(View.GONE);
            }
            if (!image) {
                sponsorImage.setVisibility(View.GONE);
            }
        }
    }
}
