/*
 * Adapts the generic image slider: it supplies its own adapter, a vertical LinearLayoutManager and
 * its own gallery request code. Both loadData overloads resolve contentId from the detail's self
 * link, falling back to a link derived from the sharing URL, before passing the detail to setData.
 * When the gallery returns with its show-recipe action, the slider opens that recipe as an article
 * and still lets the generic handler process the result.
 */
package de.qualatra.base.brigitte;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.qualatra.android.generic.DetailFragmentImageSlider;
import de.qualatra.android.generic.adapters.ImageSliderAdapter;
import de.qualatra.android.generic.advert.AdvertPageHelper;
import de.qualatra.android.generic.bookmarks.BookmarkDetailFragmentHelper;
import de.qualatra.android.generic.builders.ArticleOpener;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.context.UiComponentContext;
import de.qualatra.android.generic.interfaces.MainActivityInterface;
import de.qualatra.android.generic.interfaces.VerticalScrollItemInterface;
import de.qualatra.android.generic.model.itemDetail.ArticleDetail;
import de.qualatra.android.generic.model.itemDetail.ArticleDetailContent;
import de.qualatra.android.generic.ui.view.EnhancedRecyclerView;
import de.qualatra.base.brigitte.adapters.BrigitteImageSliderAdapter;
import de.qualatra.base.brigitte.util.BrigitteLinkUtil;

/**
 * {@link DetailFragmentImageSlider} adjusted for Brigitte.
 *
 */
public class BrigitteDetailFragmentImageSlider extends DetailFragmentImageSlider {

    /**
     * Request code returned by getGalleryActivityCode and matched in onActivityResult, so both
     * sides see the same value.
     */
    private static final int BRIGITTE_GALLERY_ACTIVITY_CODE = 54664;

    public BrigitteDetailFragmentImageSlider(UiComponentContext uiComponentContext, MainActivityInterface
            activityInterface, GlideRequests glideRequests, int verticalPagerPosition,
                                             AdvertPageHelper advertPageHelper, int fragPosition) {
        super(uiComponentContext, activityInterface, glideRequests, verticalPagerPosition, advertPageHelper,
                fragPosition);
    }

    @Override
    protected ImageSliderAdapter createAdapter(Activity activity, MainActivityInterface activityInterface,
                                               GlideRequests glideRequests, EnhancedRecyclerView imageView,
                                               AdvertPageHelper helper, int fragPosition) {
        // fragPosition is not passed on; the adapter is built without it.
        return new BrigitteImageSliderAdapter(activity, activityInterface, glideRequests, imageView, helper);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager(ImageSliderAdapter adapter) {
        // LinearLayoutManager defaults to vertical orientation, so the slider's entries stack top
        // to bottom.
        return new LinearLayoutManager(uiComponentContext);
    }

    /**
     * Used with a pager position; no list item is passed to setData.
     */
    @Override
    public void loadData(ArticleDetail detail, int verticalPagerPosition) {
        String selfLink = AppContext.link().getItemDetailSrc(detail);
        contentId = selfLink == null ? BrigitteLinkUtil.getLinkFromAbsoluteUrl(detail.getSharingUrl()) : selfLink;
        this.setData(detail, verticalPagerPosition, null);
    }

    /**
     * This overload also records showStartInterstitial and always passes position 0 together with
     * the item.
     */
    @Override
    public void loadData(ArticleDetail detail, VerticalScrollItemInterface item, boolean showStartInterstitial) {
        this.showStartInterstitial = showStartInterstitial;
        String selfLink = AppContext.link().getItemDetailSrc(detail);
        contentId = selfLink == null ? BrigitteLinkUtil.getLinkFromAbsoluteUrl(detail.getSharingUrl()) : selfLink;
        this.setData(detail, 0, item);
    }

    /**
     * Always reports true after adding the detail to the helper under its self link.
     */
    @Override
    public boolean addToBookmarkHelper(BookmarkDetailFragmentHelper helper) {
        super.addToBookmarkHelper(helper);
        String link = AppContext.link().getItemDetailSrc(this.detail);
        // Without own images, take the first images found in the content.
        if (this.detail != null && this.detail.images == null && this.detail.getContent() != null) {
            // This writes into the detail object itself, so later readers of detail.images also
            // see the borrowed list.
            for (ArticleDetailContent content : this.detail.getContent()) {
                if (content.images != null) {
                    this.detail.images = content.images;
                    break;
                }
            }
        }
        helper.add(link, this.detail);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Process brigitte gallery, which needs to be treated differently.
        if (requestCode == BRIGITTE_GALLERY_ACTIVITY_CODE && resultCode == Activity.RESULT_OK
                && "BrigitteGalleryActivity:actionShowRecipe".equals(
                        data.getAction())) {
            // The recipe is opened through an ArticleOpener built from the contentId extra, and
            // only if an activity interface is set.
            String contentId = data.getExtras().getString("BrigitteGalleryActivity:contentId");
            if (this.activityInterface != null) {
                ArticleOpener opener = new ArticleOpener.Builder().build(contentId);
                this.activityInterface.showArticle(opener);
            }

        }
        // Forward onActivityResult to standard gallery handler.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected int getGalleryActivityCode() {
        return BRIGITTE_GALLERY_ACTIVITY_CODE;
    }
}
