/*
 * Shows or hides the category strip of a section row and picks its icon. onCreateView must run
 * first, because it looks up the root, icon and name views that onBindView and
 * hideCategoryCompletely later change. onBindView reads the entry's preload head. The breadcrumb
 * chosen by isHomepage supplies the visible label and the click target. The icon is chosen
 * separately: either the buzz icon or one matched from the homepage breadcrumb's label.
 */
package de.qualatra.base.brigitte.adapters.sectionHolders;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.qualatra.android.generic.adapters.SectionAdapter;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.model.PreloadData;
import de.qualatra.base.brigitte.R;
import de.qualatra.base.brigitte.model.BrigitteSectionEntry;
import de.velbefen.android.generic.ui.view.PresetSizeImageView;

public class CategoryHelper {

    /**
     * Container of the whole strip; hideCategoryCompletely changes only this view's visibility,
     * not the icon or name directly.
     */
    private ViewGroup categoryRoot;
    private PresetSizeImageView categoryIcon;
    private TextView categoryName;

    public void onCreateView(ViewGroup rootView) {
        categoryRoot = (ViewGroup) rootView.findViewById(R.id.category_root);
        categoryIcon = (PresetSizeImageView) rootView.findViewById(R.id.category_icon);
        // Uses a transparent placeholder background and the same section selector color as a press
        // overlay that the gallery teaser images use.
        categoryIcon.setBackgroundPlaceholderColor(android.R.color.transparent);
        categoryIcon.setPressedOverlayColor(R.color.sectionSelector);

        categoryName = (TextView) rootView.findViewById(R.id.category_name);
    }

    /**
     * When a breadcrumb exists, the click listener and label are replaced, so a reused view opens
     * the current entry's category rather than a previous one.
     */
    public void onBindView(BrigitteSectionEntry s, boolean isHomepage, final SectionAdapter.OnSectionItemClickListener itemClickLst) {
        PreloadData preloadData = s.preloadData;
        // Records whether the label was shown, so a missing homepage breadcrumb further down hides
        // the strip only when no label was set.
        boolean hasRootCategory = false;

        if (preloadData != null && preloadData.head != null) {
            PreloadData.Head head = preloadData.head;

            // Homepage rows and other rows may show different breadcrumbs; a null result from
            // either getter hides the strip.
            final PreloadData.Head.Breadcrumb breadCrumb = isHomepage ? head.getCategoryForHomepage() : head.getCategoryForNonHomepage();
            if (breadCrumb != null) {
                categoryRoot.setVisibility(View.VISIBLE);
                hasRootCategory = true;
                categoryRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With a null listener the strip still receives clicks but nothing
                        // happens.
                        if (itemClickLst != null) {
                            // The bundle tells the listener to skip its normal handling and open
                            // the breadcrumb link as a category page titled with the breadcrumb
                            // label; both index arguments are -1.
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("EXTRAS_OVERRIDE_BASIC_PROCESS", true);
                            bundle.putSerializable("EXTRAS_OVERRIDDEN_ARTICLE_TYPE", GujSectionEntry.ArticleType.CATEGORY);
                            bundle.putString("EXTRAS_OVERRIDDEN_LINK_URL", breadCrumb.link);
                            bundle.putString("EXTRAS_OVERRIDDEN_TOOLBAR_NAME", breadCrumb.label);
                            itemClickLst.onSectionItemClick(-1, -1, bundle);
                        }
                    }
                });
                categoryName.setText(breadCrumb.label);
            } else {
                hideCategoryCompletely();
            }


            // Buzz heads always get the buzz icon and return early, skipping the label-based icon
            // lookup and the final hide check below.
            if (head.isBuzz()) {
                int rId = R.drawable.ic_buzz;
                categoryIcon.setImageResource(rId);
                categoryIcon.setVisibility(View.VISIBLE);
                return;
            }


            // The icon always comes from the homepage breadcrumb, even when isHomepage is false
            // and the label above came from the other breadcrumb.
            PreloadData.Head.Breadcrumb categoryForEdge = head.getCategoryForHomepage();
            if (categoryForEdge != null) {

                // -1 stands for an unknown label; it matches no case in the second switch, so rId
                // stays 0 and the icon is hidden.
                int iconId = -1;

                if (categoryForEdge.label != null) {
                    // Lower-casing uses the default locale and makes the match case-insensitive,
                    // e.g. "Mode" becomes "mode" and yields 2.
                    String category = categoryForEdge.label.toLowerCase();
                    switch (category) {
                        case "news":
                            iconId = 1;
                            break;
                        case "aktuell":
                            iconId = 0;
                            break;
                        case "mode":
                            iconId = 2;
                            break;
                        case "beauty":
                            iconId = 3;
                            break;
                        case "gesund":
                            iconId = 5;
                            break;
                        case "rezepte":
                            iconId = 4;
                            break;
                        case "liebe":
                            iconId = 6;
                            break;
                        case "leben":
                            iconId = 7;
                            break;
                        case "familie":
                            iconId = 8;
                            break;
                        case "horoskop":
                            iconId = 9;
                            break;
                        case "horoskope":
                            iconId = 10;
                            break;
                        case "shopping":
                            iconId = 11;
                            break;
                        case "video":
                            iconId = 12;
                            break;
                        default:
                            break;
                    }

                    int rId = 0;

                    // Maps the intermediate number to a drawable: 0 and 1 (aktuell, news) share
                    // the news icon, and 9 and 10 (horoskop, horoskope) share the horoscope icon.
                    switch (iconId) {
                        case 0:
                        case 1:
                            rId = R.drawable.ic_news;
                            break;
                        case 2:
                            rId = R.drawable.ic_mode;
                            break;
                        case 3:
                            rId = R.drawable.ic_beauty;
                            break;
                        case 4:
                            rId = R.drawable.ic_rezepte;
                            break;
                        case 5:
                            rId = R.drawable.ic_gesund;
                            break;
                        case 6:
                            rId = R.drawable.ic_liebe;
                            break;
                        case 7:
                            rId = R.drawable.ic_leben;
                            break;
                        case 8:
                            rId = R.drawable.ic_familie;
                            break;
                        case 9:
                        case 10:
                            rId = R.drawable.ic_horoskope;
                            break;
                        case 11:
                            rId = R.drawable.ic_shopping;
                            break;
                        case 12:
                            rId = R.drawable.ic_video;
                            break;
                    }


                    // rId 0 means no icon: the bitmap is cleared so a reused view shows no
                    // leftover image, and the view is removed from layout.
                    if (rId == 0) {
                        categoryIcon.setImageBitmap(null);
                        categoryIcon.setVisibility(View.GONE);
                    } else {
                        categoryIcon.setImageResource(rId);
                        categoryIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    categoryIcon.setImageBitmap(null);
                    categoryIcon.setVisibility(View.GONE);
                }
            } else if (!hasRootCategory) {
                // Hides the strip only if the first breadcrumb was also missing; otherwise the
                // label stays visible and the icon is left as it was.
                hideCategoryCompletely();
            }


        } else {
            // Without preload data or a head there is nothing to show; the icon view is not
            // touched in this case.
            hideCategoryCompletely();
        }

    }

    /**
     * Package-private so other holders in this package, such as GalleryHolder, can hide the strip
     * for parent layouts that should not show it; onCreateView must have run first.
     */
    void hideCategoryCompletely() {
        categoryRoot.setVisibility(View.GONE);
    }

}
