/*
 * Three loadData overloads start a detail load from a content id. Two of them also take a list
 * position, and one takes an ArticleDetail that is already available.
 */
package de.qualatra.android.generic.interfaces;

import de.qualatra.android.generic.model.itemDetail.ArticleDetail;

public interface ListViewDetailFragmentInterface {


    void loadData(String id, int positionInList);

    void loadData(String contentId);

    void loadData(String contentId, ArticleDetail articleDetail, int positionInList);
}
