/*
 * Builds the rows of the image slider, putting locally defined holders in for images, foldable
 * text, banners and headlines and passing every other row type to ImageSliderAdapter. The image
 * holder adds a recipe button, which appears only when the first content entry's link starts with
 * "/rezepte/" and which opens that path as a recipe article. It also folds captions to one or two
 * lines. The banner holder triggers article tracking the first time a middle-position ad row is
 * filled, and it records that on the row helper so later binds skip it.
 */
package de.qualatra.base.brigitte.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import de.qualatra.android.generic.DetailLandscapeFragmentImageSlider;
import de.qualatra.android.generic.adapters.ImageSliderAdapter;
import de.qualatra.android.generic.adapters.imageSliderHolders.AbstractHolder;
import de.qualatra.android.generic.adapters.imageSliderHolders.AbstractHolderImage;
import de.qualatra.android.generic.adapters.imageSliderHolders.HolderBanner;
import de.qualatra.android.generic.adapters.imageSliderHolders.HolderFoldableText;
import de.qualatra.android.generic.advert.AdvertPageHelper;
import de.qualatra.android.generic.advert.SternAdvert;
import de.qualatra.android.generic.builders.ArticleOpener;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.interfaces.MainActivityInterface;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.model.itemDetail.ArticleDetailContent;
import de.qualatra.android.generic.tracking.GA;
import de.qualatra.android.generic.ui.GuJOnTextWithLinksListener;
import de.qualatra.android.generic.ui.view.EnhancedRecyclerView;
import de.qualatra.android.generic.util.ParsingUtil;
import de.qualatra.base.brigitte.R;
import de.qualatra.base.brigitte.adapters.imageSliderHolders.BrigitteHolderHeadlines;
import de.qualatra.base.brigitte.context.AppContext;
import de.qualatra.base.brigitte.ui.view.BrigitteButton;

import java.util.List;

/**
 * This class holds the data for the image slider,
 * as well as the creation of all the needed views.
 */
public class BrigitteImageSliderAdapter extends ImageSliderAdapter {

    public BrigitteImageSliderAdapter(Activity activity, MainActivityInterface activityInterface, GlideRequests request, EnhancedRecyclerView recyclerView, AdvertPageHelper advertPageHelper) {
        super(activity, activityInterface, request, recyclerView, advertPageHelper);
    }

    /**
     * Returning the local subclass means that image rows created through this method get the
     * recipe-button holder defined below.
     */
    @Override
    protected AbstractHolderImage createNewRowHolderImage(View v, AbstractHolder.ListScrollToListener listener) {
        return new BrigitteRowHolderImage(v, listener);
    }

    @Override
    protected HolderFoldableText createNewRowHolderFoldable(View v, AbstractHolder.ListScrollToListener listener) {
        // The fully qualified name picks this app's holder from its imageSliderHolders package
        // rather than the generic HolderFoldableText imported above, which stays the declared
        // return type.
        return new de.qualatra.base.brigitte.adapters.imageSliderHolders.HolderFoldableText(v, listener);
    }

    /**
     * Only view types 2 and 0 are built here; each inflates its layout and runs newView on the new
     * holder before returning it. Any other type goes straight to the superclass, and that result
     * is returned without this method's newView call.
     */
    @Override
    protected AbstractHolder getRowHolderByItemViewType(int itemViewType, ViewGroup parent, GuJOnTextWithLinksListener
            textWithLinksListener) {
        View v;
        AbstractHolder holder;
        switch (itemViewType) {
            case 2:
                v = inflater.inflate(R.layout.list_section_advert, parent, false);
                holder = new BrigitteHolderBanner(v, activityInterface);
                break;
            case 0:
                v = inflater.inflate(R.layout.imageslider_texts, parent, false);
                holder = new BrigitteHolderHeadlines(v);
                break;
            default:
                return super.getRowHolderByItemViewType(itemViewType, parent, textWithLinksListener);
        }
        holder.newView(v, textWithLinksListener);
        return holder;
    }

    /**
     * Row holder for a slide image, with a button to a linked recipe.
     */
    private class BrigitteRowHolderImage extends AbstractHolderImage {
        /**
         * Returned by getImageOnClickListenerTrigger as the view that receives image clicks; it is
         * looked up in newView.
         */
        View rippleTrigger;
        BrigitteButton buttonRecipe;

        BrigitteRowHolderImage(View v, AbstractHolder.ListScrollToListener listener) {
            super(v, listener);
        }

        @Override
        protected void newView(GuJOnTextWithLinksListener listener) {
            super.newView(listener);
            rippleTrigger = root.findViewById(R.id.ripple_trigger);
            buttonRecipe = (BrigitteButton) root.findViewById(R.id.button_to_recipe);
            buttonRecipe.setTextColor(R.color.brigitteTomato);
            // 25dp, converted to pixels for the screen density, pads both sides of the button, and
            // the vertical padding is set to zero.
            final int hp = de.qualatra.android.generic.context.AppContext.dp2px(25.0F);
            buttonRecipe.setPadding(hp, 0, hp, 0);
            buttonRecipe.setText(R.string.to_recipe);
        }

        @Override
        public void fillData(GlideRequests request, List<? extends ArticleDetailContent> detailsContent, RowHelperImageSlide first, int
                position, ImageSliderAdapter.OnImageSlideClickedListener onImageSlideClickedListener) {
            super.fillData(request, detailsContent, first, position, onImageSlideClickedListener);

            // The URL always comes from the first content entry, whatever position is bound, so
            // detailsContent must hold at least one element.
            final String buttonRecipeUrl = detailsContent.get(0).linkUrl;
            boolean isLinkUrlValidRecipeLink = isLinkUrlValidRecipeLink(buttonRecipeUrl);
            // The button is explicitly set to GONE or VISIBLE on every bind, so a row reused for
            // another slide reflects that slide's link.
            if (!isLinkUrlValidRecipeLink) {
                buttonRecipe.setVisibility(View.GONE);
            } else {
                buttonRecipe.setVisibility(View.VISIBLE);
                // A click first records the navigation event and then opens the captured URL as a
                // RECIPE article through the activity interface.
                buttonRecipe.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BrigitteImageSliderAdapter.this.activityInterface.trackNavigation(GA.NavigationEvent.CLICKED_RECIPE_BUTTON_IN_IMAGE_SLIDER);
                        BrigitteImageSliderAdapter.this.activityInterface.showArticle(
                                new ArticleOpener.Builder()
                                        .build(buttonRecipeUrl, GujSectionEntry.ArticleType.RECIPE));
                    }
                });
            }
        }

        /**
         * This is a plain prefix test on a non-empty string: "/rezepte/kuchen" passes, while null,
         * "" or a full URL with a scheme fail.
         */
        private boolean isLinkUrlValidRecipeLink(String linkUrl) {
            return !TextUtils.isEmpty(linkUrl) && linkUrl.startsWith("/rezepte/");
        }

        @Override
        protected String getHtmlMarkedUpText(ArticleDetailContent content) {
            return ParsingUtil.convertTags2Html(content.descriptionHtml);
        }

        @Override
        protected int getFoldedCaptionLineCountLimit(RowHelperImageSlide slide) {
            // A folded caption shows one line when the slide has a title and two when it has none;
            // limitText applies the same value as the text view's max lines.
            boolean hasTitle = slide.hasTitle;
            return hasTitle ? 1 : 2;
        }

        @Override
        protected void limitText(RowHelperImageSlide slide) {
            text.setMaxLines(getFoldedCaptionLineCountLimit(slide));
        }

        @Override
        protected void setCaptionVisible(boolean visible) {
            // The hint icon follows the caption's visibility, and GONE makes it take no space
            // while hidden.
            super.setCaptionVisible(visible);
            iconHintToMore.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        @Override
        protected void setCreditsText(String copyRight) {
            credits.setText(String.format(credits.getResources().getString(R.string.caption_credits), copyRight));
        }

        @Override
        protected View getImageOnClickListenerTrigger() {
            return rippleTrigger;
        }

    }

    /**
     * Banner row that triggers article tracking at most once per row helper.
     */
    private class BrigitteHolderBanner extends HolderBanner {

        BrigitteHolderBanner(View v, MainActivityInterface activityInterface) {
            super(v, activityInterface);
        }

        @Override
        public void fillData(GlideRequests request, List<? extends ArticleDetailContent> detailsContent, RowHelperImageSlide
                rowHelper, int itemCount, OnImageSlideClickedListener onImageSlideClickedListener) {
            // Only a MIDDLE ad position whose row helper is still NOT_CALLED triggers tracking.
            // Because the state becomes CALLED after the superclass fill, binding the same row
            // again does not track again. Rows at other ad positions are also marked CALLED.
            if (rowHelper.adPos == SternAdvert.AdPosition.MIDDLE && rowHelper.state == DetailLandscapeFragmentImageSlider.State.NOT_CALLED) {
                onFirstCalled();
            }
            super.fillData(request, detailsContent, rowHelper, itemCount, onImageSlideClickedListener);
            rowHelper.state = DetailLandscapeFragmentImageSlider.State.CALLED;
        }

        /**
         * The tracker is allowed to count the next view before the adapter's article detail runs
         * its track call.
         */
        private void onFirstCalled() {
            AppContext.ga().setCanTrackNextView();
            BrigitteImageSliderAdapter.this.articleDetail.track();
        }
    }

}
