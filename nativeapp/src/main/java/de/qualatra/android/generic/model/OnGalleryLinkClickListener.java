package de.qualatra.android.generic.model;

import de.qualatra.android.generic.interfaces.OpenExternalUrlInterface;

/**
 * Interface for dealing with clicks on links in detail content.
 */
public interface OnGalleryLinkClickListener extends OpenExternalUrlInterface {

    /** How to handle article links. */
    void onArticleClick(String linkOrNid);

    /** How to handle recipe links. */
    boolean onRecipeLinkClick(String linkOrNtitle);

    /** How to handle section page links. */
    void onSectionPageClick(String linkOrNtitle);
}
