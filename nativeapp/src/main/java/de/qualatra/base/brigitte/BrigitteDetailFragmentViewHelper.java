/*
 * Builds the view tree of an article detail page for the app's own article kinds by overriding
 * template methods of a generic detail view helper. The base class drives the build and calls back
 * into these overrides for the head, the header, each content item, captions, related teasers and
 * the share area. Recipes get their own head and body path. Shopping brand details get their own
 * header, teaser, code box and map teaser. Many content items are wrapped in an on-demand loading
 * view whose loader builds them when that view asks for it. The recipe path keeps state on the
 * detail object itself: a step counter, an is-last flag per content item, and category lists
 * copied from the meta item, which later steps read.
 */
package de.qualatra.base.brigitte;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import de.qualatra.android.generic.DetailFragmentViewHelperAbstract;
import de.qualatra.android.generic.SectionFragmentOnItemLongClickHelper;
import de.qualatra.android.generic.VerticalScrollFragmentHelper;
import de.qualatra.android.generic.adapters.SectionAdapter;
import de.qualatra.android.generic.adapters.sectionHolders.AbstractRowHolder;
import de.qualatra.android.generic.advert.AdvertUtil;
import de.qualatra.android.generic.advert.SternAdvert;
import de.qualatra.android.generic.builders.ArticleOpener;
import de.qualatra.android.generic.context.UiComponentContext;
import de.qualatra.android.generic.interfaces.DetailHeaderInterface;
import de.qualatra.android.generic.interfaces.MainActivityInterface;
import de.qualatra.android.generic.interfaces.MainActivityOpenInterface;
import de.qualatra.android.generic.model.AdIdsContainer;
import de.qualatra.android.generic.model.GujImage;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.model.itemDetail.ArticleDetail;
import de.qualatra.android.generic.model.itemDetail.ArticleDetailContent;
import de.qualatra.android.generic.model.itemDetail.Author;
import de.qualatra.android.generic.model.itemDetail.Detail;
import de.qualatra.android.generic.model.itemDetail.DetailInterface;
import de.qualatra.android.generic.model.itemDetail.SubNavigation;
import de.qualatra.android.generic.model.itemDetail.TagItem;
import de.qualatra.android.generic.model.itemDetail.TextSliderContent;
import de.qualatra.android.generic.search.AbstractSearchFragment;
import de.qualatra.android.generic.tracking.GA;
import de.qualatra.android.generic.ui.view.AutoResizeTextView;
import de.qualatra.android.generic.ui.view.CircularPresetSizeImageView;
import de.qualatra.android.generic.ui.view.CoverPresetSizeView;
import de.qualatra.android.generic.ui.view.OnDemandLoadingView;
import de.qualatra.android.generic.ui.view.TagLayout;
import de.qualatra.android.generic.ui.view.VideoViewGroup;
import de.qualatra.android.generic.ui.view.verticalPageScroller.VerticalPageScroller;
import de.qualatra.android.generic.util.ImageUtil;
import de.qualatra.android.generic.util.IntentUtil;
import de.qualatra.android.generic.util.LinkUtil;
import de.qualatra.android.generic.util.ParsingUtil;
import de.qualatra.base.brigitte.adapters.sectionHolders.LeftAlignedHolder;
import de.qualatra.base.brigitte.adapters.sectionHolders.RecipeHolder;
import de.qualatra.base.brigitte.adapters.sectionHolders.VideoHolder;
import de.qualatra.base.brigitte.context.AppContext;
import de.qualatra.base.brigitte.context.modConfig.BrigitteModConfig;
import de.qualatra.base.brigitte.inAppPurchase.PurchaseBroadcastReceiver;
import de.qualatra.base.brigitte.interfaces.BrigitteMainActivityInterface;
import de.qualatra.base.brigitte.model.RecipeArticleDetail;
import de.qualatra.base.brigitte.model.itemDetail.BrigitteArticleDetail;
import de.qualatra.base.brigitte.model.itemDetail.BrigitteDetailHeaderInterface;
import de.qualatra.base.brigitte.model.itemDetail.BrigitteDetailInterface;
import de.qualatra.base.brigitte.shoppingCard.ShoppingCardCodeLayout;
import de.qualatra.base.brigitte.shoppingCard.model.ShoppingBrand;
import de.qualatra.base.brigitte.shoppingCard.model.ShoppingBrandDetail;
import de.qualatra.base.brigitte.ui.view.BrigitteButton;
import de.qualatra.base.brigitte.ui.view.DropdownSiteElementView;
import de.qualatra.base.brigitte.ui.view.IngredientRowLayout;
import de.qualatra.base.brigitte.ui.view.RecipeCalculator;
import de.qualatra.base.brigitte.ui.view.RecipeRatingView;
import de.velbefen.android.generic.ui.view.CustomTypeFaceTextView;
import de.velbefen.android.generic.ui.view.PresetSizeImageView;
import de.velbefen.android.generic.util.Log;
import de.velbefen.android.generic.util.Util;
import de.velbefen.android.generic.util.ViewUtil;

import java.util.AbstractMap.SimpleEntry;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Subclass specialised for the fragment, header and detail interface types given as type
 * arguments. It declares no instance fields; it works through the inflater, resources, fragment,
 * scroll helper, UI context and activity interface that the base class provides.
 */
public class BrigitteDetailFragmentViewHelper
        extends
        DetailFragmentViewHelperAbstract<BrigitteDetailFragment, BrigitteDetailHeaderInterface, BrigitteDetailInterface>
{

    /**
     * Number of lines a video description shows while collapsed. A longer description gets an
     * ellipsis and a tap toggle, set up in addVideoDescriptionBehaviour.
     */
    private static int VIDEO_DESC_LINE_LIMIT = 2;

    /**
     * Package-private constructor that hands everything to the base class, which keeps the
     * inflater, scroll helper, activity interface and UI context used by the methods below.
     */
    BrigitteDetailFragmentViewHelper(
            BrigitteDetailFragment fragmentDetail, LayoutInflater inflater,
            VerticalScrollFragmentHelper verticalScrollFragmentHelper,
            MainActivityInterface activityInterface,
            UiComponentContext uiComponentContext, int indexInFragmentList)
    {
        super(fragmentDetail, inflater, verticalScrollFragmentHelper,
                activityInterface, uiComponentContext, indexInFragmentList);
    }

    /**
     * Head view dispatch. Recipes get the layout built by createRecipeHeadView; every other
     * article type is built by the base class with all arguments passed through.
     */
    @Override
    protected ViewGroup inflateDetailHeadView(BrigitteDetailInterface itemDetail, boolean onlyImageGallery,
                                              List<SimpleEntry<AdIdsContainer.AdUnitCode, ? extends SternAdvert>> advertData,
                                              boolean shouldShowSharingMenu, int indexInFragmentList)
    {
        switch (itemDetail.getArticleType())
        {
            case RECIPE:
                return createRecipeHeadView((RecipeArticleDetail) itemDetail, indexInFragmentList);
            default:
                return super.inflateDetailHeadView(itemDetail, onlyImageGallery, advertData, shouldShowSharingMenu,
                        indexInFragmentList);
        }
    }

    /**
     * Body dispatch mirroring inflateDetailHeadView. Recipes go through createCompleteRecipeView,
     * which returns null when the recipe lacks head or content; other types are built by the base
     * class. The isTracked flag only reaches the base path.
     */
    @Override
    protected ViewGroup inflateDetailCompleteView(ViewGroup rootView,
                                                  BrigitteDetailInterface itemDetail,
                                                  List<SimpleEntry<AdIdsContainer.AdUnitCode, ? extends SternAdvert>> advertData,
                                                  boolean shouldShowSharingMenu, boolean isTracked, int indexInFragmentList)
    {
        switch (itemDetail.getArticleType())
        {
            case RECIPE:
                return createCompleteRecipeView(rootView, (RecipeArticleDetail) itemDetail, advertData,
                        shouldShowSharingMenu, indexInFragmentList);
            default:
                return super.inflateDetailCompleteView(rootView, itemDetail, advertData, shouldShowSharingMenu,
                        isTracked, indexInFragmentList);

        }
    }

    /**
     * The special header strip is filled before the base class appends the article body to the
     * same root view.
     */
    @Override
    protected ViewGroup createCompleteArticleView(ViewGroup rootView,
                                                  BrigitteDetailInterface itemDetail,
                                                  List<SimpleEntry<AdIdsContainer.AdUnitCode, ? extends SternAdvert>> advertData,
                                                  boolean shouldShowSharingMenu, int indexInFragmentList)
    {
        createSpecialHeader(rootView, itemDetail);
        return super.createCompleteArticleView(rootView, itemDetail, advertData, shouldShowSharingMenu,
                indexInFragmentList);
    }

    /**
     * Operator precedence groups this as (is a BrigitteArticleDetail and of type VIDEO) or the
     * base class answer, so a VIDEO-typed detail of that class always reports a video header.
     */
    @Override
    protected boolean hasVideoHeader(BrigitteDetailInterface itemDetail)
    {
        return (itemDetail instanceof BrigitteArticleDetail
                && itemDetail.getArticleType() == GujSectionEntry.ArticleType.VIDEO || super.hasVideoHeader
                (itemDetail));
    }

    /**
     * Fills the special_root area with up to two texts: the sub-navigation headline and the
     * sponsor claim. Each is shown on its own when non-empty. When both are empty, nothing is
     * touched and the area keeps the visibility it was inflated with.
     */
    private void createSpecialHeader(ViewGroup rootView, BrigitteDetailInterface itemDetail)
    {
        SubNavigation subNavigation = itemDetail.getSubNavigation();

        if ((subNavigation == null || TextUtils.isEmpty(subNavigation.headline))
                && TextUtils.isEmpty(itemDetail.getAdSponsorClaim())) { return; }

        // Looked up only after the early return, so special_root has to exist in rootView whenever
        // either text is present.
        ViewGroup specialLayout = (ViewGroup) rootView.findViewById(R.id.special_root);

        if (subNavigation != null && !TextUtils.isEmpty(subNavigation.headline))
        {
            TextView sponsoredHeadline = (TextView) specialLayout.findViewById(R.id.sponsored_headline);

            specialLayout.setVisibility(View.VISIBLE);
            sponsoredHeadline.setVisibility(View.VISIBLE);
            sponsoredHeadline.setText(subNavigation.headline);

            // Only the headline is recoloured from the app resources; the sponsor claim keeps the
            // color from its layout.
            sponsoredHeadline.setTextColor(uiComponentContext.getResources().getColor(
                    R.color.brigitteGreyishBrown));
        }

        if (!TextUtils.isEmpty(itemDetail.getAdSponsorClaim()))
        {
            TextView sponsoredBy = (TextView) specialLayout.findViewById(R.id.sponsored_by);

            specialLayout.setVisibility(View.VISIBLE);
            sponsoredBy.setVisibility(View.VISIBLE);
            sponsoredBy.setText(itemDetail.getAdSponsorClaim());
        }
    }

    /**
     * Inflates the recipe head without a parent and fills its media slot with either an inset
     * video or a square cover image. It then sets the headline and wires the cook book button
     * according to whether the recipe URL is already bookmarked.
     */
    private ViewGroup createRecipeHeadView(RecipeArticleDetail itemDetail, int indexInFragmentList)
    {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.recipe_article_detail,
                null);

        ViewGroup imageLayout = (ViewGroup) rootView.findViewById(R.id.recipe_image_root);

        // The head video is used only when it exists and carries a non-null videoUrl; the cast
        // requires head.video to be a BrigitteContent. Without such a video, the cover image path
        // below runs.
        if (itemDetail.head.video != null && ((BrigitteArticleDetail.BrigitteContent) itemDetail.head.video)
                .videoUrl != null)
        {

            // The final true asks for the video thumbnail to be shown always.
            createInsetBrightcoveVideo(inflater, imageLayout,
                    itemDetail.head.video, itemDetail,
                    itemDetail.getContentId(), indexInFragmentList, true);
        }
        else
        {
            // The view's own headline overlay is removed because the recipe headline is set
            // separately below.
            CoverPresetSizeView imageView = new CoverPresetSizeView(imageLayout.getContext());
            imageView.removeHeadlineLayout();

            // The display width is passed as both width and height, so the cover is square: on a
            // 1080 px wide display it is preset to 1080 x 1080.
            int width = AppContext.getDisplayWidth();
            imageView.initializeForDetail(getGlideRequests(),
                    detailFragment.getYPositionOnScreen(), width,
                    width, false);
            imageLayout.addView(imageView);
            // Images cached in the database are handed to the view before display is called.
            imageView.setImagesFromDb(detailFragment.getDbCachedArticleImages());
            // isCurrentItem tells the view whether this page is the one currently shown in the
            // vertical scroller.
            imageView.display(itemDetail.getImages(), null, null, null,
                    isCurrentItem(indexInFragmentList));

            if (itemDetail.head.image != null
                    && !TextUtils.isEmpty(((BrigitteArticleDetail.BrigitteContent) itemDetail.head.image).credits))
            {
                TextView copyright = (TextView) rootView.findViewById(R.id.copyright);

                // Credits are inserted into a formatted string resource and the result is parsed
                // as HTML, so markup in either is rendered.
                copyright.setText(Html.fromHtml(String.format(getString(R.string.credits_with_copyright),
                        ((BrigitteArticleDetail.BrigitteContent) itemDetail.head.image).credits)));

                ((View) copyright.getParent()).setVisibility(View.VISIBLE);
            }
        }

        // Recipe heads never show the kicker.
        rootView.findViewById(R.id.kicker).setVisibility(View.GONE);
        ((TextView) rootView.findViewById(R.id.headline)).setText(itemDetail.getHeadline());

        BrigitteButton imageRecipeCookBook = (BrigitteButton) rootView.findViewById(R.id.image_cook_book_button);
        // This URL is the key the bookmark helper checks, and the same value is handed to the
        // button setup, so the button acts on that same entry.
        String url = AppContext.link().getItemDetailSrc(itemDetail);

        // If the recipe is already bookmarked, the button leads to the cook book; otherwise it
        // adds the recipe. The choice is made once, while the view is built.
        if (detailFragment.getBookmarkHelper().isCurrentArticleAdded(url))
        {
            detailFragment.recipeImageButtonGoToCookBook(imageRecipeCookBook,
                    url);
        }
        else
        {
            detailFragment.recipeImageButtonAddToCookBook(imageRecipeCookBook, url);
        }

        return rootView;
    }

    /**
     * Builds the recipe body into rootView in this order: the rating; the META content item
     * (categories, cooking time, portion calculator, nutrition, ingredients); the ordinary article
     * content; the category tags; and the related recipes. It returns null and reports the error
     * to the fragment when head or content is missing.
     */
    @SuppressLint("ResourceAsColor")
    private ViewGroup createCompleteRecipeView(
            ViewGroup rootView,
            RecipeArticleDetail recipeArticle,
            List<SimpleEntry<AdIdsContainer.AdUnitCode, ? extends SternAdvert>> advertData,
            boolean mustShowMailButton, int indexInFragmentList)
    {
        if (recipeArticle.head == null || recipeArticle.content == null)
        {
            Log.error("Recipe article is missing crucial data.");
            detailFragment.onError();
            return null;
        }

        // Reset so recipe step numbers start at 1 on each build. createStep pre-increments this
        // counter on the same detail object.
        recipeArticle.stepCount = 0;

        final RecipeRatingView ratingView = (RecipeRatingView) rootView.findViewById(R.id.rating);

        // The rating view is made visible and filled only when the head carries a rating;
        // otherwise its visibility is left as inflated.
        if (recipeArticle.head.rating != null)
        {
            ratingView.setVisibility(View.VISIBLE);
            ratingView.setRating(RecipeRatingView.RatingType.HEART, recipeArticle.head.rating.ratingValue);
        }

        // Every content item gets its isLast flag, even one without a recipe content type.
        // createStepDivider later reads the flag to give the final item a larger bottom margin.
        for (int i = 0; i < recipeArticle.content.size(); i++)
        {
            RecipeArticleDetail.Content content = (RecipeArticleDetail.Content) recipeArticle.content.get(i);
            content.isLast = (i == recipeArticle.content.size() - 1);

            // Items without a recipe content type are skipped here, but they still reach
            // parseArticleContent below.
            if (content.recipeContentType == null) { continue; }
            switch (content.recipeContentType)
            {
                case META:

                    // Copies the category lists from this META item onto the detail so that
                    // createArticleCategoriesBox, called after the loop, can read them.
                    pullRecipeMetaData(recipeArticle, content);

                    // Labels are joined with ", " and the trailing separator is cut off: labels A
                    // and B give "A, B, " and then "A, B". With no labels the builder stays empty
                    // and the text is "".
                    StringBuilder categories = new StringBuilder();
                    for (TagItem item : content.categories)
                    {
                        categories.append(item.label);
                        categories.append(", ");
                    }

                    TextView categoriesLabel = (TextView) rootView.findViewById(R.id.categories);
                    categoriesLabel.setText(categories.length() >= 2
                            ? categories.substring(0, categories.length() - 2) : "");

                    if (content.cookTime == null)
                    {
                        rootView.findViewById(R.id.cooking_time_root).setVisibility(View.GONE);
                    }
                    else
                    {
                        // Takes the first run of digits from the cook time text: "ca. 45 Min"
                        // yields 45, which is placed between the cooking time and minutes strings.
                        // Text without any digit hides the whole cooking time row, just as a null
                        // cook time does.
                        Matcher m = Pattern.compile("\\d+").matcher(content.cookTime);

                        if (m.find())
                        {
                            String cookTimeString = resources.getString(R.string.cooking_time)
                                    + " "
                                    + m.group()
                                    + " "
                                    + resources.getString(R.string.minutes);

                            TextView cookingTime = (TextView) rootView.findViewById(R.id.cooking_time);
                            cookingTime.setText(cookTimeString);
                        }
                        else
                        {
                            rootView.findViewById(R.id.cooking_time_root).setVisibility(View.GONE);
                        }
                    }

                    // The calculator starts at the recipe yield. Ingredient rows added below
                    // subscribe to it so they can rescale.
                    RecipeCalculator calculator = (RecipeCalculator) rootView.findViewById(R.id.portion_calculator);
                    calculator.setCount(content.recipeYield);

                    // The nutrition line appears only when calories are positive. Each of fat,
                    // carbohydrates and protein is left out when it equals -1, which leaves its
                    // array slot null. The four slots are then passed to Util.join with ", ".
                    if (content.nutrition != null && content.nutrition.calories > 0)
                    {
                        String[] nutritionStrings = new String[4];

                        // With 450 calories, 12 g fat, carbohydrates -1 and 20 g protein, slots 0,
                        // 1 and 3 hold the calorie, fat and protein texts, and slot 2 stays null.
                        nutritionStrings[0] = resources.getString(R.string.per_serving) + " " + content.nutrition
                                .calories + " kcal";
                        if (content.nutrition.fatContent != -1)
                            nutritionStrings[1] = content.nutrition.fatContent + "g " + resources.getString(R.string
                                    .fat);
                        if (content.nutrition.carbohydrateContent != -1)
                            nutritionStrings[2] = content.nutrition.carbohydrateContent + "g " +
                                    resources.getString(R.string.carbohydrates);
                        if (content.nutrition.proteinContent != -1)
                            nutritionStrings[3] = content.nutrition.proteinContent + "g " + resources.getString(R
                                    .string.protein);

                        TextView nutrition = (TextView) rootView.findViewById(R.id.nutrition_other);
                        nutrition.setText(Util.join(nutritionStrings, ", "));
                    }
                    else
                    {
                        rootView.findViewById(R.id.nutrition_root).setVisibility(View.GONE);
                    }

                    ViewGroup rootIngredients = (ViewGroup) rootView.findViewById(R.id.ingredients_root);

                    // This break leaves the switch, not the for loop, so content items after an
                    // empty ingredient list are still processed.
                    if (content.ingredientsList == null || content.ingredientsList.size() == 0)
                    {
                        rootIngredients.setVisibility(View.GONE);
                        break;
                    }

                    ViewGroup ingredients = (ViewGroup) rootView.findViewById(R.id.ingredients);

                    for (int j = 0; j < content.ingredientsList.size(); j++)
                    {
                        RecipeArticleDetail.Content.IngredientsList list = content.ingredientsList.get(j);

                        // Separators and ingredients use different row layouts. With attachToRoot
                        // true, inflate returns the parent, so the new row is fetched next as the
                        // last child of the ingredients view.
                        inflater.inflate(
                                (list.type == RecipeArticleDetail.Content.IngredientsList.IngredientType.SEPARATOR
                                        ? R.layout.recipe_article_detail_ingredient_row_separator
                                        : R.layout.recipe_article_detail_ingredient_row),
                                ingredients,
                                true);

                        ViewGroup ingredientRow = (ViewGroup) ingredients
                                .getChildAt(ingredients.getChildCount() - 1);

                        switch (list.type)
                        {
                            // Each ingredient row is scaled from the recipe yield and subscribed
                            // to portion count changes, so a change in the calculator updates
                            // every row.
                            case INGREDIENT:
                                IngredientRowLayout ingredientRowLayout = (IngredientRowLayout) ingredientRow;
                                ingredientRowLayout.setIngredients(list, content.recipeYield);

                                calculator.addOnPortionCountChangedListener(ingredientRowLayout);
                                break;
                            case SEPARATOR:
                                // A separator without a headline keeps the text from its layout.
                                if (list.headline != null)
                                {
                                    ((TextView) ingredientRow
                                            .findViewById(R.id.separator)).setText(list.headline);
                                }
                                break;
                        }
                    }

                    // META is the only recipe content type handled in this switch; other types
                    // pass through to the parsing step below.
                    break;
            }
        }

        // Builds the rest of the content through the base parser, which calls back into
        // parseArticleContentItem here for steps, meta items and other typed items.
        parseArticleContent(recipeArticle.content, inflater, rootView, recipeArticle, advertData,
                mustShowMailButton, indexInFragmentList);

        // Has to follow the loop, because it reads the category lists that pullRecipeMetaData
        // copied onto the detail.
        createArticleCategoriesBox(rootView, recipeArticle);

        // The related recipes box built by the base class is taken to be rootView's last child.
        // Its headline text, headline color, top margin and both dash colors are then restyled.
        if (recipeArticle.getRelated() != null && recipeArticle.getRelated().size() > 0)
        {
            createRelatedArticlesBox(inflater, rootView, recipeArticle.getRelated(),
                    false, advertData, recipeArticle, null);

            ViewGroup relatedLayout = (ViewGroup) getLastChild(rootView);

            TextView relatedHeadline = (TextView) relatedLayout.findViewById(R.id.related_articles_headline);
            relatedHeadline.setText(R.string.related_articles_recipe);
            relatedHeadline.setTextColor(resources.getColor(R.color.brigitteGreyishBrown));

            ViewGroup headlineRoot = (ViewGroup) relatedHeadline.getParent();
            // The cast requires the headline parent's layout params to be MarginLayoutParams.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) headlineRoot.getLayoutParams();
            params.topMargin = resources.getDimensionPixelSize(R.dimen.RLVM_S1);

            relatedLayout.findViewById(R.id.left_dash).setBackgroundColor(
                    resources.getColor(R.color.brigitteGreyishBrown));
            relatedLayout.findViewById(R.id.right_dash).setBackgroundColor(
                    resources.getColor(R.color.brigitteGreyishBrown));
        }

        return rootView;
    }

    /**
     * Appends a divider and then one tag row per non-empty list (main ingredients, occasions, main
     * categories). All rows share one click listener that opens a recipe search.
     */
    private void createArticleCategoriesBox(ViewGroup rootView, RecipeArticleDetail detailItem)
    {
        // Returns only when all three lists are null. If any list is non-null, even an empty one,
        // the divider is still added, though no tag row may follow.
        if (detailItem.mainIngredients == null && detailItem.occasions == null && detailItem.mainCategories == null) { return; }
        inflater.inflate(R.layout.divider_thin_white2, rootView, true);

        changeLastChildBottomMargin(rootView,
                resources.getDimensionPixelSize(R.dimen.verticalMarginS));

        // The cast requires the activity interface to be the app-specific one; the listener still
        // checks it for null before use.
        final BrigitteMainActivityInterface brigitteActivityInterface = (BrigitteMainActivityInterface) activityInterface;

        final TagLayout.OnTagClickedListener tagClickedListener = new TagLayout.OnTagClickedListener()
        {
            @Override
            public void onTagClicked(TagItem item)
            {
                if (brigitteActivityInterface == null) { return; }
                // The search query is whatever follows "query=" in the tag link; a link ending in
                // "?query=pasta" gives "pasta". When the marker is absent (one token) or appears
                // more than once (three or more tokens), the tag label is used instead.
                String[] tokens = item.link.split("query=");
                Bundle extras = new Bundle();
                if (tokens.length == 2)
                {
                    // These keys are plain string literals, so the receiving search fragment has
                    // to read exactly these names.
                    extras.putString("AbstractSearchFragment.EXTRAS_SEARCH_QUERY", tokens[1]);
                }
                else
                {
                    extras.putString("AbstractSearchFragment.EXTRAS_SEARCH_QUERY", item.label);
                }
                extras.putSerializable("AbstractSearchFragment.EXTRAS_SEARCH_TYPE",
                        AbstractSearchFragment.SearchType.RECIPE);
                // The bundle carries the query and the recipe search type; the first argument is
                // passed as null.
                brigitteActivityInterface.showSearchFragment(null, extras);
            }
        };

        if (detailItem.mainIngredients != null && detailItem.mainIngredients.size() > 0)
        {
            createTagsLayout(rootView, R.layout.detail_item_recipe_categories, detailItem.mainIngredients, null, true,
                    tagClickedListener);
        }

        if (detailItem.occasions != null && detailItem.occasions.size() > 0)
        {
            createTagsLayout(rootView, R.layout.detail_item_recipe_categories, detailItem.occasions, null, true,
                    tagClickedListener);
        }

        if (detailItem.mainCategories != null && detailItem.mainCategories.size() > 0)
        {
            createTagsLayout(rootView, R.layout.detail_item_recipe_categories, detailItem.mainCategories, null, true,
                    tagClickedListener);
        }
    }

    /**
     * Overwrites the detail's three category lists with this META item's lists; a later META item
     * in the same recipe would replace them again.
     */
    private void pullRecipeMetaData(RecipeArticleDetail mainDetailItem, RecipeArticleDetail.Content content)
    {
        mainDetailItem.mainCategories = content.mainCategories;
        mainDetailItem.mainIngredients = content.mainIngredients;
        mainDetailItem.occasions = content.occasions;
    }

    /**
     * The hero teaser is suppressed for articles the mod config identifies as imprint or data
     * privacy pages.
     */
    @Override
    protected boolean canShowHeroTeaser(BrigitteDetailInterface itemDetail)
    {
        return !BrigitteModConfig.isArticleImprintOrDataPrivacy(itemDetail);

    }

    /**
     * For the five listed article types a header is created and true is returned. Any other type
     * is logged with its first value string, and no header is made.
     */
    @Override
    protected boolean potentiallyCreateHeader(BrigitteDetailInterface itemDetail, ViewGroup rootView,
                                              boolean shouldShowSharingMenu, int indexInFragmentList)
    {
        switch (itemDetail.getArticleType())
        {
            case RECIPE:
            case STANDARD:
            case PHOTO_SHOW:
            case EXTERNAL_LINK:
            case VIDEO:
                createHeader(rootView, itemDetail, shouldShowSharingMenu, indexInFragmentList);
                return true;
        }

        Log.error(String.format("Unsupported article type in fragmentDetail: '%s'",
                itemDetail.getArticleType().getValues()[0]));

        return false;
    }

    /**
     * STANDARD shopping brand details get the shopping header. Other STANDARD articles get the top
     * banner plus a cover header when they have images and no video header, and a plain headline
     * header otherwise. VIDEO and RECIPE always get the plain header; other types defer to the
     * base class.
     */
    @Override
    protected void createHeader(ViewGroup rootView, BrigitteDetailInterface itemDetail,
                                boolean shouldShowSharingMenu, int indexInFragmentList)
    {
        switch (itemDetail.getArticleType())
        {
            case STANDARD:
                if (itemDetail instanceof ShoppingBrandDetail)
                {
                    createShoppingHeader(rootView, (ShoppingBrandDetail) itemDetail, indexInFragmentList);
                }
                else
                {
                    // getTopBannerContainerRoot looks inside the top banner layout inflated here
                    // for cover_top_banner_root on STANDARD articles.
                    inflater.inflate(R.layout.detail_cover_top_banner, rootView, true);

                    List<GujImage> images = itemDetail.getImages();
                    if (images != null && images.size() > 0 && !hasVideoHeader(itemDetail))
                    {
                        createCoverHeader(inflater, rootView, itemDetail, indexInFragmentList);
                    }
                    else
                    {
                        createNonCoverHeader(rootView, itemDetail, indexInFragmentList);
                    }
                }
                break;
            case VIDEO:
            case RECIPE:
                createNonCoverHeader(rootView, itemDetail, indexInFragmentList);
                break;
            default:
                super.createHeader(rootView, itemDetail, shouldShowSharingMenu, indexInFragmentList);
                break;
        }
    }

    /**
     * Head image assignment is refused for STANDARD cover articles with images, because the cover
     * header already displays those images; in every other case the base class decides.
     */
    @Override
    protected boolean shouldAssignHeadImage(ArticleDetail articleDetail, boolean isCover)
    {
        return !(isCover && articleDetail.articleType == GujSectionEntry.ArticleType.STANDARD &&
                articleDetail.getImages() != null && articleDetail.getImages().size() > 0)
                && super.shouldAssignHeadImage(articleDetail, isCover);
    }

    /**
     * STANDARD articles with images display them on the cover view when the layout has one.
     * Without a cover view, or for other types, the base class assigns the head image.
     */
    @Override
    protected void assignHeadImage(ViewGroup rootView, ArticleDetail articleDetail, int indexInFragmentList)
    {
        if (articleDetail.getArticleType() == GujSectionEntry.ArticleType.STANDARD &&
                articleDetail.getImages() != null && articleDetail.getImages().size() > 0)
        {
            CoverPresetSizeView cover = (CoverPresetSizeView) rootView.findViewById(R.id.cover);
            if (cover != null)
            {
                cover.displayImage(articleDetail.getImages());
                return;
            }
        }
        super.assignHeadImage(rootView, articleDetail, indexInFragmentList);
    }

    /**
     * Builds the brand header: a square cover image, the brand logo loaded through Glide, a
     * discount badge and a headline of at most two lines.
     */
    private void createShoppingHeader(ViewGroup rootView, ShoppingBrandDetail brandDetail, int indexInFragmentList)
    {
        ViewGroup headerLayout = (ViewGroup) inflater.inflate(R.layout.detail_item_header_shopping, rootView, false);
        rootView.addView(headerLayout);

        int width = AppContext.getDisplayWidth();
        CoverPresetSizeView image = (CoverPresetSizeView) headerLayout.findViewById(R.id.cover);

        image.removeHeadlineLayout();
        image.initializeForDetail(getGlideRequests(),
                detailFragment.getYPositionOnScreen(), width,
                width, false);
        image.setMinimalOpacity(0f);
        image.display(brandDetail.getImages(), null,
                null, null, isCurrentItem(indexInFragmentList));

        ImageView logo = (ImageView) headerLayout.findViewById(R.id.logo);
        getGlideRequests().load(brandDetail.brand.logoUrl).into(logo);

        ViewGroup discountLayout = (ViewGroup) headerLayout.findViewById(R.id.discount);

        // Without a discount amount, the value and unit views are hidden and the gift icon is
        // shown. With an amount, value and unit texts are filled and the gift icon keeps its
        // layout visibility.
        if (TextUtils.isEmpty(brandDetail.brand.getDiscountAmount()))
        {
            discountLayout.findViewById(R.id.discount_value).setVisibility(View.GONE);
            discountLayout.findViewById(R.id.discount_unit).setVisibility(View.GONE);
            discountLayout.findViewById(R.id.gift).setVisibility(View.VISIBLE);
        }
        else
        {
            ((TextView) discountLayout.findViewById(R.id.discount_value)).setText(brandDetail.brand.getDiscountAmount());
            ((TextView) discountLayout.findViewById(R.id.discount_unit)).setText(brandDetail.brand.getDiscountUnit());
        }

        AutoResizeTextView headline = (AutoResizeTextView) headerLayout.findViewById(R.id.headline);
        headline.setMaxLines(2);
        headline.setText(AppContext.link().fromHtml(brandDetail.getHeadline()));
        // The maximum width is the display width minus 179 dp; on a 1080 px display where 179 dp
        // converts to 537 px, the headline may use 543 px.
        headline.setMaxWidth(AppContext.getDisplayWidth() - AppContext.dp2px(179));
    }

    /**
     * Cover header: inflates the header layout onto rootView and sets up a square cover with a
     * down arrow, an optional sponsored label and a three-line headline overlay. It then displays
     * the images, fills the credits and hides the date.
     */
    private void createCoverHeader(LayoutInflater inflater, ViewGroup rootView,
                                   DetailHeaderInterface itemDetail, int indexInFragmentList)
    {
        inflater.inflate(R.layout.detail_item_header, rootView, true);

        // The cover is searched inside the header just appended as the last child, not across the
        // whole root.
        CoverPresetSizeView cover = (CoverPresetSizeView) rootView.getChildAt(
                rootView.getChildCount() - 1).findViewById(R.id.cover);

        int width = AppContext.getDisplayWidth();
        cover.initializeForDetail(getGlideRequests(), detailFragment
                .getYPositionOnScreen(), width, width, false);

        cover.addViewToTextsLayer(inflater.inflate(R.layout.detail_cover_arrow_down,
                null), false);

        if (!TextUtils.isEmpty(itemDetail.getAdLabel()))
        {
            TextView tvSponsored = (TextView) inflater.inflate(R.layout.detail_cover_sponsored_w, null);
            tvSponsored.setText(itemDetail.getAdLabel());
            cover.addViewToTextsLayer(tvSponsored, true);
        }

        ViewGroup headlineLayoutWrapper = (ViewGroup) inflater.inflate(R.layout.detail_cover_headline, null);
        cover.setHeadlineLayout(headlineLayoutWrapper, 0, R.id.detail_cover_headline, 0);

        AutoResizeTextView headlineTv = (AutoResizeTextView) headlineLayoutWrapper.findViewById(R.id
                .detail_cover_headline);
        headlineTv.setMaxLines(3);

        // A kicker becomes a prefix: kicker K and headline H give "K: H", while an empty kicker
        // leaves just the headline.
        String kicker = TextUtils.isEmpty(itemDetail.getKicker()) ? "" : itemDetail.getKicker() + ": ";
        String headline = kicker + itemDetail.getHeadline();

        cover.setMinimalOpacity(0f);
        cover.setImagesFromDb(detailFragment.getDbCachedArticleImages());
        cover.display(itemDetail.getImages(), null, headline, null, isCurrentItem(indexInFragmentList));

        fillHeadImageCredits(rootView, itemDetail);

        rootView.findViewById(R.id.date).setVisibility(View.GONE);
    }

    /**
     * Plain header: inflates the non-cover layout and sets a headline of at most three lines. It
     * then adds a video preview image for video articles, or head image credits otherwise.
     */
    private void createNonCoverHeader(ViewGroup rootView, BrigitteDetailInterface itemDetail, int indexInFragmentList)
    {
        inflater.inflate(R.layout.detail_item_header_non_cover, rootView, true);

        ViewGroup headlineLayout = (ViewGroup) rootView.findViewById(R.id.non_cover_header);

        ((AutoResizeTextView) headlineLayout.findViewById(R.id.headline)).setMaxLines(3);
        ((TextView) headlineLayout.findViewById(R.id.headline)).setText(itemDetail.getHeadline());

        // For BrigitteArticleDetail objects, hasVideoHeader already covers the VIDEO type. The
        // explicit test matters for other VIDEO-typed details, where the answer comes only from
        // the base class.
        if (itemDetail.getArticleType() == GujSectionEntry.ArticleType.VIDEO
                || hasVideoHeader(itemDetail))
        {
            createVideoHeaderPotentially(rootView, itemDetail, indexInFragmentList);
        }
        else
        {
            fillHeadImageCredits(rootView, itemDetail);
        }
    }

    /**
     * Shows head image credits only when the detail's head is a BrigitteHead whose image has
     * non-empty credits; in every other case the method returns without changes.
     */
    private void fillHeadImageCredits(ViewGroup rootView, DetailHeaderInterface itemDetail)
    {
        if (!(itemDetail instanceof BrigitteDetailInterface) ||
                !(((BrigitteDetailInterface) itemDetail).getHead() instanceof BrigitteArticleDetail.BrigitteHead))
        {
            return;
        }

        BrigitteArticleDetail.BrigitteHead head = (BrigitteArticleDetail.BrigitteHead) ((BrigitteDetailInterface)
                itemDetail).getHead();

        if (head.image != null && !TextUtils.isEmpty(((BrigitteArticleDetail.BrigitteContent) head.image).credits))
        {
            TextView copyright = (TextView) rootView.findViewById(R.id.copyright);

            copyright.setText(Html.fromHtml(String.format(getString(R.string.credits_with_copyright),
                    ((BrigitteArticleDetail.BrigitteContent) head.image).credits)));

            ((View) copyright.getParent()).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Video articles with a head video URL load no head image, and other video articles fall
     * through to the base class. Non-video articles use the cover view when present, displaying
     * the images only if it has none yet, so a cover already filled by the header is not reloaded.
     */
    @Override
    protected void loadHeadImage(ViewGroup rootView, List<GujImage> imageList, DetailHeaderInterface detailItem,
                                 int indexInFragmentList)
    {
        if (detailItem instanceof BrigitteArticleDetail &&
                detailItem.getArticleType() == GujSectionEntry.ArticleType.VIDEO)
        {
            BrigitteArticleDetail articleDetail = ((BrigitteArticleDetail) detailItem);

            if ((articleDetail.getHead()) != null && articleDetail.getHead().video != null
                    && !TextUtils.isEmpty(((BrigitteArticleDetail.BrigitteContent) (articleDetail.getHead()).video)
                    .videoUrl))
            {
                // a head video is present, so the head image is not loaded
                return;
            }
        }
        else
        {
            CoverPresetSizeView cover = (CoverPresetSizeView) rootView.findViewById(R.id.cover);
            if (cover != null)
            {
                if (!cover.isImageDisplayed())
                {
                    cover.displayImage(imageList);
                }
                return;
            }
        }
        super.loadHeadImage(rootView, imageList, detailItem, indexInFragmentList);
    }

    /**
     * Adds a preview image for a video header. Images come from the detail or, when that list is
     * null, from the head video content; a null or empty result adds nothing.
     */
    private void createVideoHeaderPotentially(ViewGroup rootView, DetailHeaderInterface detailItem,
                                              int indexInFragmentList)
    {
        List<GujImage> images = detailItem.getImages();
        // Only a null list triggers the fallback; an empty but non-null list from getImages ends
        // at the size check below.
        if (images == null && detailItem instanceof BrigitteArticleDetail)
        {
            BrigitteArticleDetail.BrigitteHead head = ((BrigitteArticleDetail) detailItem).getHead();
            if (head != null && head.video != null)
            {
                images = ((BrigitteArticleDetail.BrigitteContent) head.video).images;
            }
        }

        if (images == null || images.size() == 0) { return; }

        ViewGroup layout = (ViewGroup) rootView.findViewById(R.id.detail_video_or_image_root);

        // The view is added before its layout params are touched, because a view has no layout
        // params until a parent assigns them.
        PresetSizeImageView imageView = new PresetSizeImageView(rootView.getContext());
        layout.addView(imageView);

        layout.setTag(false);

        imageView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        imageView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

        int width = AppContext.getDisplayWidth();

        // The height is width / 1.786, rounded by adding 0.5 before the int cast: a 1080 px width
        // gives about 604.7, plus 0.5, so 605.
        AppContext.factory()
                .getDetailImageLoader(imageView, width, (int) ((width / 1.786f) + 0.5f), detailFragment)
                .setPresetParentHeightAsWell(false)
                .setImages(images).displayImage(getGlideRequests());
    }

    /**
     * Builds an inset video. It inflates the video layout, creates a holder bound to this fragment
     * instance, sizes the viewport and fills it with the content, then adds an optional
     * collapsible description below. Returns null and adds nothing when the content has no video
     * URL.
     */
    @Override
    protected VideoViewGroup createInsetBrightcoveVideo(LayoutInflater inflater, ViewGroup rootView,
                                                        ArticleDetailContent content,
                                                        BrigitteDetailInterface itemDetail, String itemDetailSrc,
                                                        int indexInFragmentList, boolean showThumbAlways)
    {
        VideoViewGroup videoViewGroup = null;

        if (content != null && !TextUtils.isEmpty(content.videoUrl))
        {
            videoViewGroup = (VideoViewGroup) inflater.inflate(VideoHolder.getLayoutResId(true), null);

            videoViewGroup.setHideTextOnPlay(true);

            // The fragment's identity hash serves as an id both for the holder and for the video
            // item below, tying them to this fragment instance.
            VideoHolder holder = new VideoHolder(videoViewGroup, System.identityHashCode(detailFragment));

            holder.createViewForArticleDetail(videoViewGroup);

            // When both sizes are positive, the viewport height keeps the content's aspect ratio:
            // a 1080 px display with 1920 x 1080 content gives 1080 * 1080 / 1920 = 607 in integer
            // math. Otherwise it is two thirds of the display width, 720 for 1080.
            int height = content.height > 0 && content.width > 0 ? AppContext.getDisplayWidth() * content.height /
                    content.width : (AppContext.getDisplayWidth() * 2) / 3;
            holder.setViewPortSize(AppContext.getDisplayWidth(), height);

            rootView.addView(videoViewGroup);
            // The value returned by increaseInflatedVideosPerArticle for this page index is passed
            // as the last argument.
            holder.fillDataToVideoViewGroup(videoViewGroup, GujSectionEntry.Type.VIDEO, uiComponentContext.getActivity
                            (), getGlideRequests(),
                    new BrigitteDetailVideoItem((BrigitteArticleDetail.BrigitteContent) content, itemDetail,
                            System.identityHashCode(detailFragment)), increaseInflatedVideosPerArticle(indexInFragmentList));

            // The section decoration is hidden and the bottom padding dropped, so the caption can
            // sit directly under the video.
            videoViewGroup.findViewById(R.id.video_video_section_decoration).setVisibility(View.GONE);
            videoViewGroup.setPadding(videoViewGroup.getPaddingLeft(), videoViewGroup.getPaddingTop(), videoViewGroup
                    .getPaddingRight(), 0);

            if (!TextUtils.isEmpty(content.description))
            {
                // The caption box uses the inset image caption layout and is taken as the root's
                // last child right after inflation.
                inflater.inflate(R.layout.inset_image_caption_box, rootView, true);

                ViewGroup captionLayout = (ViewGroup) getLastChild(rootView);

                // Runs while the caption is attached to the parent, so its layout params are of
                // the parent's kind when that parent is a RelativeLayout.
                alignVideoDescriptionBelowVideo(rootView, videoViewGroup, captionLayout);

                captionLayout.setVisibility(View.VISIBLE);

                TextView captionTv = (TextView) captionLayout.findViewById(R.id.caption);

                captionTv.setText(AppContext.link().fromHtml(content
                        .description));

                // Collapsing is decided only after layout, once the line count is known.
                addVideoDescriptionBehaviour(captionTv, captionLayout);
            }

            // Called only when a video view was actually built.
            onVideoViewCreated(videoViewGroup, indexInFragmentList);
        }
        return videoViewGroup;
    }

    /**
     * Inside a RelativeLayout, places the caption below the video by id. A video without an id
     * first receives a generated one, because the BELOW rule needs an id. Other parent types are
     * left unchanged.
     */
    private void alignVideoDescriptionBelowVideo(ViewGroup parent, View videoView, ViewGroup captionLayout)
    {
        if (parent instanceof RelativeLayout)
        {
            Integer id = videoView.getId();
            if (id == View.NO_ID)
            {
                id = ViewUtil.generateViewId();
                videoView.setId(id);
            }
            RelativeLayout.LayoutParams captionParams =
                    (RelativeLayout.LayoutParams) captionLayout.getLayoutParams();
            captionParams.addRule(RelativeLayout.BELOW, id);
        }
    }

    /**
     * Once layout has measured the description, a text longer than the limit is cut to
     * VIDEO_DESC_LINE_LIMIT lines with an ellipsis and a more icon. Tapping the box then toggles
     * between the collapsed and the full text.
     */
    private void addVideoDescriptionBehaviour(final TextView captionTv, final ViewGroup captionBox)
    {
        ViewTreeObserver vto = captionTv.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout()
            {
                // The listener removes itself first, so the check runs only on the first layout
                // pass.
                ViewUtil.removeLayoutListenerFromViewTreeObserver(captionTv.getViewTreeObserver(), this);
                // A five-line description exceeds the limit of 2 and is collapsed; a description
                // within the limit gets no click listener.
                if (captionTv.getLineCount() > VIDEO_DESC_LINE_LIMIT)
                {
                    final View moreIcon = captionBox.findViewById(R.id.inset_image_more);
                    moreIcon.setVisibility(View.VISIBLE);
                    captionTv.setEllipsize(TextUtils.TruncateAt.END);
                    captionTv.setMaxLines(VIDEO_DESC_LINE_LIMIT);
                    captionBox.setOnClickListener(new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            // The current max lines gives the state: equal to the limit means
                            // collapsed, so a tap expands to Integer.MAX_VALUE lines and hides the
                            // icon. Any other value collapses the text again.
                            boolean showMore = captionTv.getMaxLines() == VIDEO_DESC_LINE_LIMIT;
                            captionTv.setMaxLines(showMore ? Integer.MAX_VALUE : VIDEO_DESC_LINE_LIMIT);
                            captionTv.setEllipsize(showMore ? null : TextUtils.TruncateAt.END);

                            moreIcon.setVisibility(showMore ? View.GONE : View.VISIBLE);
                            captionBox.requestLayout();
                        }
                    });
                }
            }
        });
    }

    /**
     * Inset images keep their original aspect ratio here instead of using the base class sizing.
     */
    @Override
    protected void loadInsetImage(PresetSizeImageView imageView, ArticleDetailContent content, DetailInterface
            contentHolder)
    {
        loadInsetImageWithOriginalRatio(imageView, content.images, contentHolder);
    }

    /**
     * URLs containing the fixed path checked here are not loaded while their page is not the
     * current one. A page lifecycle listener loads the URL when the scroller reports that page
     * shown. Other URLs, and matching URLs on the current page, load at once through the base
     * class.
     */
    @Override
    protected void loadUrlInWeb(final WebView web, final String url, final int indexInFragmentList)
    {
        if (url.contains("weblications.qualatra.de/spiele/")
                && indexInFragmentList != verticalScrollFragmentHelper.getCurrentItemIndex())
        {
            verticalScrollFragmentHelper.addPageLifeCycleListener(
                    indexInFragmentList, new VerticalPageScroller.PageLifeCycleInterface()
                    {
                        @Override
                        public void onPageShown()
                        {
                            web.loadUrl(url);
                        }

                        @Override
                        public void onPageHidden()
                        {
                        }

                        @Override
                        public void onPageRemoved()
                        {
                        }
                    });
        }
        else
        {
            super.loadUrlInWeb(web, url, indexInFragmentList);
        }
    }

    /**
     * Images that would need paging dots are not loaded at all; all others go to the base class
     * with the dots flag false.
     */
    @Override
    protected void loadImage(PresetSizeImageView imageView, List<GujImage> images, boolean addLightBox,
                             boolean isInsetImage, boolean wouldNeedToShowTheDots, boolean widthOnly,
                             LinkUtil.ItemDetailLinkInterface forArticleDetail)
    {
        if (!wouldNeedToShowTheDots)
        {
            super.loadImage(imageView, images, addLightBox, isInsetImage, false, widthOnly, forArticleDetail);
        }
    }

    /**
     * No date view is created, so null is returned.
     */
    @Override
    protected View createDate(ViewGroup rootView, DetailHeaderInterface detailItem)
    {
        // the date is not shown
        rootView.findViewById(R.id.date).setVisibility(View.GONE);
        return null;
    }

    /**
     * Dispatches by content type: first paragraph, quote and tip get their own views, and
     * everything else uses the base paragraph.
     */
    @Override
    protected void createParagraph(LayoutInflater inflater, ViewGroup rootView, ArticleDetailContent content)
    {
        if (BrigitteContentTypes.FIRST_PARAGRAPH.match(content.contentType))
        {
            createFirstParagraph(inflater, rootView, content);
            return;
        }

        if (BrigitteContentTypes.QUOTE.match(content.contentType))
        {
            createQuoteElement(inflater, rootView, content);
            return;
        }

        if (BrigitteContentTypes.TIP.match(content.contentType))
        {
            createTipElement(inflater, rootView, content);
            return;
        }

        super.createParagraph(inflater, rootView, content);
    }

    /**
     * First paragraph: the tag children are converted to HTML and shown in one selectable text
     * view with link handling. Empty HTML adds nothing.
     */
    private void createFirstParagraph(LayoutInflater inflater, ViewGroup rootView, ArticleDetailContent content)
    {
        String html = ParsingUtil.convertTags2Html(content.children);

        if (!TextUtils.isEmpty(html))
        {
            inflater.inflate(R.layout.detail_item_text, rootView, true);
            TextView tv = (TextView) rootView.getChildAt(rootView.getChildCount() - 1);

            tv.setText(AppContext.link().fromHtml(html));

            tv.setTextIsSelectable(true);
            tv.setOnTouchListener(AppContext.factory().createOnTextWithLinksListener(uiComponentContext, activityInterface, false));
        }
    }

    /**
     * Quote: the same HTML conversion goes into the quote layout, and the text view before the
     * quote gets a larger bottom margin. Empty HTML adds nothing.
     */
    private void createQuoteElement(LayoutInflater inflater, ViewGroup rootView, ArticleDetailContent content)
    {

        String html = ParsingUtil.convertTags2Html(content.children);
        if (TextUtils.isEmpty(html))
        {
            return;
        }

        ViewGroup quoteView = (ViewGroup) inflater.inflate(R.layout.detail_item_quote, rootView, false);
        rootView.addView(quoteView);

        TextView tv = (TextView) quoteView.findViewById(R.id.quote);
        tv.setText(AppContext.link().fromHtml(html));
        tv.setTextIsSelectable(true);
        tv.setOnTouchListener(AppContext.factory().createOnTextWithLinksListener(uiComponentContext, activityInterface, false));

        // Runs after the quote is added, so the view at childCount - 2 is the one directly before
        // the quote.
        changeMarginOfPreviousText(rootView, resources.getDimensionPixelSize(R.dimen.verticalMarginL));
    }

    /**
     * Tip box: an optional headline, then the base paragraph views appended into the tip layout,
     * restyled as centred text at font size M.
     */
    private void createTipElement(LayoutInflater inflater, ViewGroup rootView, ArticleDetailContent content)
    {
        ViewGroup tipLayout = (ViewGroup) inflater.inflate(R.layout.recipe_tip, rootView, false);
        rootView.addView(tipLayout);

        if (TextUtils.isEmpty(content.headline))
        {
            tipLayout.findViewById(R.id.headline).setVisibility(View.GONE);
        }
        else
        {
            ((TextView) tipLayout.findViewById(R.id.headline)).setText(content.headline);
        }

        super.createParagraph(inflater, tipLayout, content);

        // Index 0 is left as inflated. Every later child is cast to CustomTypeFaceTextView, so the
        // base paragraph has to append only views of that type into the tip layout.
        for (int i = 1; i < tipLayout.getChildCount(); i++)
        {
            CustomTypeFaceTextView tv = (CustomTypeFaceTextView) tipLayout.getChildAt(i);
            tv.setGravity(Gravity.CENTER_HORIZONTAL);
            tv.setTextSizeFromResource(R.dimen.fontSizeM);
        }
    }

    /**
     * Sets the bottom margin of the second-to-last child when that child is a TextView. With fewer
     * than two children, or a non-text previous view, nothing changes.
     */
    private void changeMarginOfPreviousText(final ViewGroup rootView, final int margin)
    {
        final int childCount = rootView.getChildCount();
        if (childCount < 2) { return; }

        final View view = rootView.getChildAt(childCount - 2);

        if (view instanceof TextView)
        {
            // The change is posted to the view's queue; a failure such as layout params that are
            // not MarginLayoutParams is caught and logged rather than thrown.
            view.post(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        ViewGroup.MarginLayoutParams textViewLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                        textViewLayoutParams.setMargins(textViewLayoutParams.leftMargin, textViewLayoutParams.topMargin,
                                textViewLayoutParams.rightMargin, margin);
                    }
                    catch (Exception ex)
                    {
                        Log.error("BrigitteDetailFragment: changeMarginOfPreviousText threw: ", ex);
                    }
                }
            });
        }
    }

    /**
     * Recipe step: skipped when it has no children. Otherwise it builds a step layout with a
     * running number, the paragraph text in texts_root, and a bottom margin chosen by isLast.
     */
    private void createStep(ViewGroup rootView, ArticleDetailContent content, RecipeArticleDetail fragmentDetail)
    {
        if (content.children == null || content.children.size() == 0) { return; }

        ViewGroup stepLayout = (ViewGroup) inflater.inflate(R.layout.recipe_step, rootView, false);
        // The number comes from the counter shared on the detail object, so the third step built
        // shows "3.".
        rootView.addView(stepLayout);

        ((TextView) stepLayout.findViewById(R.id.enumeration)).setText(++fragmentDetail.stepCount + ".");

        ViewGroup baseLayout = (ViewGroup) stepLayout.findViewById(R.id.texts_root);
        super.createParagraph(inflater, baseLayout, content);

        createStepDivider(stepLayout, ((RecipeArticleDetail.Content) content).isLast);
    }

    /**
     * The final content item gets the L margin; every other step gets XS.
     */
    private void createStepDivider(ViewGroup step, boolean isLast)
    {
        changeLastChildBottomMargin(step, resources.getDimensionPixelSize(isLast ? R.dimen
                .verticalMarginL : R.dimen.verticalMarginXS));
    }

    /**
     * After the base subheadline is added, a recipe subheadline (taken to be the last child) gets
     * XXL font size and a larger bottom margin.
     */
    @Override
    protected void createSubHeadline(LayoutInflater inflater, ViewGroup rootView,
            ArticleDetailContent content)
    {

        super.createSubHeadline(inflater, rootView, content);

        if (BrigitteContentTypes.RECIPE_SUBHEADLINE.match(content.contentType))
        {
            CustomTypeFaceTextView subHeadline = (CustomTypeFaceTextView) rootView
                    .getChildAt(rootView.getChildCount() - 1);

            subHeadline.setTextSizeFromResource(R.dimen.fontSizeXXL);
            ((ViewGroup.MarginLayoutParams) subHeadline
                    .getLayoutParams()).bottomMargin = resources
                    .getDimensionPixelSize(R.dimen.RLVM_XL2);
        }
    }

    /**
     * Fills the inset image caption box found by id in rootView, and returns null when there is
     * none. The box is visible when there is a caption or credits. Caption-only, credits-only and
     * combined cases are handled below; with neither, the box is simply hidden.
     */
    @Override
    protected View createImageCaptionBox(final ViewGroup rootView, ArticleDetailContent content, boolean expandable)
    {
        final View insetImageCaptionLayout = rootView.findViewById(R.id.inset_image_caption_layout);
        if (insetImageCaptionLayout == null) { return null; }
        String caption = ParsingUtil.convertTags2Html(content.descriptionHtml);
        boolean hasCaption = !TextUtils.isEmpty(caption);
        boolean hasCredits = !TextUtils.isEmpty(content.getImageCredits());

        insetImageCaptionLayout.setVisibility(
                hasCaption || hasCredits ? View.VISIBLE : View.GONE);

        TextView creditsTv = ((TextView) insetImageCaptionLayout
                .findViewById(R.id.copyright));

        if (hasCredits)
        {
            // Credits are wrapped in italics behind a fixed prefix and parsed as HTML.
            creditsTv.setText(Html.fromHtml("<i>Foto: " + content.getImageCredits() + "</i>"));
        }

        // With a caption, initImageCaption decides after layout whether to collapse it and when to
        // show credits. When credits also exist, they get a gap above them.
        if (hasCaption)
        {
            final TextView captionTv = (TextView) rootView
                    .findViewById(R.id.caption);
            captionTv.setText(AppContext.link().fromHtml(caption));
            captionTv.setOnTouchListener(AppContext.factory().createOnTextWithLinksListener(uiComponentContext, activityInterface, false));

            captionTv.setVisibility(View.VISIBLE);

            initImageCaption(insetImageCaptionLayout, captionTv, content.getImageCredits());

            if (hasCredits)
            {
                ((ViewGroup.MarginLayoutParams) insetImageCaptionLayout
                        .findViewById(R.id.copyright)
                        .getLayoutParams()).topMargin = detailFragment
                        .getResources().getDimensionPixelSize(
                                R.dimen.RLVM_S2);
            }
        }
        else if (hasCredits)
        {
            // Credits only: the caption and the more icon are hidden, and the credits are shown
            // directly.
            rootView.findViewById(R.id.caption).setVisibility(View.GONE);
            creditsTv.setVisibility(View.VISIBLE);
            insetImageCaptionLayout.findViewById(R.id.inset_image_more).setVisibility(View.GONE);
        }

        return insetImageCaptionLayout;
    }

    /**
     * Posted so the caption has been laid out and getLineCount is meaningful. More than one line
     * leads to the collapse-and-expand setup; a single line shows the credits at once when there
     * are any.
     */
    private void initImageCaption(final View imageCaptionRoot, final TextView caption, final String credits)
    {
        caption.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (caption.getLineCount() > 1)
                {
                    addExpandButtonToCaption(imageCaptionRoot, (CustomTypeFaceTextView) caption, credits);
                }
                else
                {
                    if (!TextUtils.isEmpty(credits))
                    {
                        imageCaptionRoot.findViewById(R.id.copyright).setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Collapses the caption to one ellipsized line and shows the more arrow. Tapping toggles
     * between that state and the full text with credits (credits only when non-empty).
     */
    private void addExpandButtonToCaption(final View imageCaptionRoot,
                                          final CustomTypeFaceTextView caption, final String credits)
    {
        imageCaptionRoot
                .findViewById(R.id.inset_image_more).setVisibility(
                View.VISIBLE);
        caption.setMaxLinesAndEllipsizeAtTheEnd(1);
        final TextView creditsView = (TextView) imageCaptionRoot
                .findViewById(R.id.copyright);

        final ImageView arrow = (ImageView) imageCaptionRoot
                .findViewById(R.id.inset_image_more);

        imageCaptionRoot.setOnClickListener(new View.OnClickListener()
        {
            // State held per listener; it starts false because the caption begins collapsed.
            private boolean isExpanded;

            @Override
            public void onClick(View v)
            {
                if (isExpanded)
                {
                    caption.setMaxLinesAndEllipsizeAtTheEnd(1);

                    arrow.setVisibility(View.VISIBLE);
                    creditsView.setVisibility(View.GONE);
                    isExpanded = false;
                }
                else
                {
                    caption.removeMaxLinesLimitAndEllipsis();

                    arrow.setVisibility(View.GONE);

                    if (!TextUtils.isEmpty(credits))
                    {
                        creditsView.setVisibility(View.VISIBLE);
                    }

                    isExpanded = true;
                }
                imageCaptionRoot.requestLayout();
                // The scroll helper is told to update heights after each toggle, because the
                // caption box changes size.
                verticalScrollFragmentHelper.updateHeights();
            }
        });

        imageCaptionRoot.requestLayout();
        verticalScrollFragmentHelper.updateHeights();
    }


    /**
     * Photo show teaser: a title from kicker and headline, the image count, and two square preview
     * images taken from the first two preloaded gallery entries when present.
     */
    private ViewGroup createInsetPhotoShow(LayoutInflater inflater, ViewGroup rootView, ArticleDetailContent content,
                                           InsetPhotoShowClickListener clickListener)
    {
        inflater.inflate(R.layout.detail_item_slideshow_teaser, rootView, true);

        ViewGroup sliderRoot = (ViewGroup) rootView.getChildAt(rootView.getChildCount() - 1);
        // Without a kicker the title is just the headline; with kicker K and headline H it is "K:
        // H".
        String kicker = TextUtils.isEmpty(content.kicker) ? content.headline : (content.kicker + ": " + content
                .headline);

        ((TextView) sliderRoot
                .findViewById(R.id.superHeadline)).setText(kicker);

        BrigitteArticleDetail.BrigitteContent brigitteContent = (BrigitteArticleDetail.BrigitteContent) content;
        List<GujImage> imgList1 = null;
        List<GujImage> imgList2 = null;

        // Without preload entries, the first preview uses the content's own images and the second
        // stays null. With preload data, entries 0 and 1 are used, the second only when the size
        // exceeds 1. A null first list falls back to the content images.
        if (brigitteContent.preloadData == null || brigitteContent.preloadData.content == null
                || brigitteContent.preloadData.content.size() <= 0)
        {
            imgList1 = brigitteContent.images;
        }
        else
        {
            imgList1 = brigitteContent.preloadData.content.get(0).images;
            imgList2 = brigitteContent.preloadData.content.size() > 1 ? brigitteContent.preloadData
                    .content.get(1).images : null;
        }

        if (imgList1 == null)
        {
            imgList1 = brigitteContent.images;
        }

        ((TextView) sliderRoot.findViewById(R.id.slider_photo_amount))
                .setText(String.valueOf(brigitteContent.imageCount));

        // The square preview side is 0.667 of the display width, rounded: 1080 gives 720.36, plus
        // 0.5, cast to 720.
        int widthAndHeight = (int) ((AppContext.getDisplayWidth() * 0.667f) + 0.5);

        fillPhotoshowTeaserImage((PresetSizeImageView) sliderRoot.findViewById(R.id.first), imgList1,
                widthAndHeight);
        fillPhotoshowTeaserImage((PresetSizeImageView) sliderRoot.findViewById(R.id.second), imgList2,
                widthAndHeight);

        // Only the teaser's last child receives the click listener.
        sliderRoot.getChildAt(sliderRoot.getChildCount() - 1)
                .setOnClickListener(clickListener);

        return sliderRoot;
    }

    /**
     * When the loader reports that it displayed no image, the view is still preset to the square
     * size so the layout keeps that space.
     */
    private void fillPhotoshowTeaserImage(PresetSizeImageView iv, List<GujImage> imgList, int widthAndHeight)
    {
        if (!AppContext.factory().getDetailImageLoader(iv, widthAndHeight, widthAndHeight, detailFragment)
                .setImages(imgList).displayImage(getGlideRequests()))
        {
            iv.presetDimensions(widthAndHeight, widthAndHeight);
        }
    }

    /**
     * Base class entry point; wraps the private builder with a click listener holding the URL that
     * the link helper derives from the content.
     */
    @Override
    protected ViewGroup createInsetPhotoShow(LayoutInflater inflater, ViewGroup myLayout,
            ArticleDetailContent content, LinkUtil.ItemDetailLinkInterface forArticleDetail)
    {
        return createInsetPhotoShow(inflater, myLayout, content,
                new InsetPhotoShowClickListener(AppContext.link().getUrlFromArticleContent
                        (content)));
    }

    /**
     * After the related articles, appends an author box for the first credit of type AUTHOR. It
     * has an optional round picture, and a tap opens the author's link in a generic web view
     * activity when one exists. Without such an author nothing is added.
     */
    @Override
    protected void postRelatedArticlesCreated(final LayoutInflater inflater,
            final ViewGroup rootView, Detail itemDetail)
    {

        List<Author> creditsList = itemDetail.getHead().getCredits();
        Author author = null;
        if (creditsList != null && creditsList.size() > 0)
        {
            for (Author a : creditsList)
            {
                if (a.type == Author.AuthorType.AUTHOR)
                {
                    author = a;
                    break;
                }
            }
        }

        if (author == null) { return; }

        inflater.inflate(R.layout.detail_item_author, rootView, true);
        final ViewGroup authorLayout = (ViewGroup) rootView.getChildAt(rootView
                .getChildCount() - 1);

        CircularPresetSizeImageView iv = (CircularPresetSizeImageView) authorLayout
                .findViewById(R.id.image);

        if (author.images != null && author.images.size() > 0)
        {
            iv.setOval(true);

            // The dimension is read as whole pixels and used both as the preset size and for
            // picking the best-fitting image.
            float dpSize = AppContext.context().getResources().getDimensionPixelSize(R.dimen.author_pane_image_size);
            iv.presetDimensions(dpSize, dpSize);

            GujImage image = (GujImage) ImageUtil.getMostFittingImage(author.images, (int) dpSize, (int) dpSize);
            String imagePath = image.src;
            getGlideRequests().load(imagePath).into(iv);
        }
        else
        {
            iv.setVisibility(View.GONE);
        }

        ((CustomTypeFaceTextView) authorLayout
                .findViewById(R.id.author)).setText(author.name);

        if (!TextUtils.isEmpty(author.linkUrl))
        {
            final String authorLink = author.linkUrl;
            authorLayout.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    activityInterface
                            .trackNavigation(GA.NavigationEvent.CLICKED_AUTHOR_PROFILE);
                    IntentUtil.startGenericWebViewActivity(uiComponentContext, authorLink, false);
                }
            });
        }
    }

    /**
     * Every related teaser is a medium-left text row, and every row except the first has a
     * divider.
     */
    @Override
    protected SectionAdapter.RowHelper styleRelatedArticleTeaser(int index)
    {
        GujSectionEntry.Type type = GujSectionEntry.Type.TEXT;
        SectionAdapter.RowHelper rowHelper = new SectionAdapter.RowHelper(type);
        rowHelper.hasDivider = index != 0;
        rowHelper.teaserStyle = GujSectionEntry.TeaserStyle.MEDIUM_LEFT;
        return rowHelper;
    }

    @Override
    protected View createRelatedArticleRow(ViewGroup parent, GujSectionEntry row,
                                           List<? extends GujSectionEntry> candidates, int index,
                                           List<SimpleEntry<AdIdsContainer.AdUnitCode, ? extends SternAdvert>> advertData,
                                           SectionFragmentOnItemLongClickHelper longClickHelper,
                                           LinkUtil.ItemDetailLinkInterface forArticleDetail)
    {
        // Middle advert rows become a middle banner built from a content object carrying only the
        // advert. Null is returned after createMiddleBanner has received the parent.
        if (row.type == GujSectionEntry.Type.ADVERT_MIDDLE)
        {
            ArticleDetailContent content = new ArticleDetailContent();
            content.middle = row.middle;

            createMiddleBanner(content, inflater, parent, (BrigitteDetailInterface)
                    forArticleDetail, advertData, false, null);
            return null;
        }

        return super.createRelatedArticleRow(parent, row, candidates, index, advertData,
                longClickHelper, forArticleDetail);
    }

    /**
     * Recipe entries use the recipe row holder and all others the left-aligned one; the holder is
     * set up with the fragment's advert page helper.
     */
    @Override
    protected AbstractRowHolder getRelatedArticleRowHolder(GujSectionEntry row, ViewGroup parent)
    {
        View view;
        AbstractRowHolder holder;
        if (row.getArticleType() == GujSectionEntry.ArticleType.RECIPE)
        {
            view = inflater.inflate(RecipeHolder.getLayoutResId(), parent, false);
            holder = new RecipeHolder(view);
        }
        else
        {
            view = inflater.inflate(LeftAlignedHolder.getLayoutResId(), parent, false);
            holder = new LeftAlignedHolder(view);
        }
        holder.createView(view, detailFragment.getAdvertPageHelper());
        return holder;
    }

    @Override
    protected void extendablePostRelatedArticleTeaserCreated(AbstractRowHolder rowHolder)
    {
        rowHolder.root.setBackgroundResource(R.drawable.default_selector);
    }

    /**
     * The accordion type is handed to the dropdown builder, which returns null. Otherwise a teaser
     * shows the first two slides and the number of all slides, and a tap opens the text slider
     * detail.
     */
    @Override
    protected View createTextSlider(LayoutInflater inflater, ViewGroup rootView,
                                    final ArticleDetailContent content, DetailInterface detailItem)
    {

        if (BrigitteContentTypes.TEXTSLIDER_DROPDOWN.match(content.contentType))
        {
            createDropDownElement(inflater, rootView, content);
            return null;
        }

        TextSliderContent textSlide1 = null;
        TextSliderContent textSlide2 = null;
        int slideCount = 0;

        // slideCount counts every TextSliderContent entry, while only the first two are kept: five
        // slides show the count 5 and preview slides 1 and 2. Entries of other types are ignored.
        for (int i = 0; i < content.textSlides.size(); i++)
        {
            if (content.textSlides.get(i) instanceof TextSliderContent)
            {
                slideCount++;
                if (textSlide1 == null)
                {
                    textSlide1 = (TextSliderContent) content.textSlides.get(i);
                }
                else if (textSlide2 == null)
                {
                    textSlide2 = (TextSliderContent) content.textSlides.get(i);
                }
            }
        }

        // With no slide, nothing is inflated and null is returned.
        if (textSlide1 == null) { return null; }

        inflater.inflate(R.layout.detail_item_text_slider_teaser, rootView, true);

        final View textSliderRoot = rootView.getChildAt(rootView.getChildCount() - 1);

        if (TextUtils.isEmpty(content.headline))
        {
            textSliderRoot.findViewById(R.id.superHeadline).setVisibility(View.GONE);
        }
        else
        {
            ((TextView) textSliderRoot.findViewById(R.id.superHeadline)).setText(AppContext.link()
                    .fromHtml(content.headline));
        }

        ((TextView) textSliderRoot.findViewById(R.id.slider_text_amount))
                .setText(String.valueOf(slideCount));

        createTextSliderCollection(textSliderRoot, textSlide1, textSlide2);
        // The top ad unit, ad keyword, sharing URL and ad zone are read now and captured for the
        // click.
        AdIdsContainer.AdUnitCode code = AdvertUtil.getAdUnitCode(detailItem.getAdIdsContainer(),
                SternAdvert.AdPosition.TOP);

        final String adKeyword = detailItem.getAdKeyword();
        final String sharingUrl = detailItem.getSharingUrl();
        final String adZone = detailItem.getAdZone();
        final AdIdsContainer.AdUnitCode topAdUnitCode = code;
        textSliderRoot.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                activityInterface.trackNavigation(GA.NavigationEvent.CLICKED_TEXT_SLIDER_TEASER);
                activityInterface.showTextSliderDetail(content, topAdUnitCode, adKeyword, sharingUrl, adZone,
                        detailFragment.getMenuItem(), detailItem);
            }
        });

        return textSliderRoot;
    }

    /**
     * The collection height and each slide width are 0.667 of the display width, 720 for 1080. A
     * second slide is shifted by a negative right margin of half that width, -360, and the
     * gradient height is 15% of the display width, 162 for 1080.
     */
    private void createTextSliderCollection(View sliderRoot, TextSliderContent textSlide1, TextSliderContent textSlide2)
    {
        RelativeLayout slider = (RelativeLayout) sliderRoot.findViewById(R.id.sliders_collection);

        int width = (int) ((AppContext.getDisplayWidth() * 0.667f) + 0.5);
        ViewGroup.LayoutParams lpCollection = slider.getLayoutParams();
        lpCollection.height = width;

        ViewGroup firstSlider = (ViewGroup) slider.findViewById(R.id.first);
        fillTextSliderSlide(firstSlider, textSlide1, 1);
        firstSlider.getLayoutParams().width = width;

        if (textSlide2 == null)
        {
            slider.findViewById(R.id.second).setVisibility(View.GONE);
        }
        else
        {
            ViewGroup secondSlider = (ViewGroup) slider.findViewById(R.id.second);
            secondSlider.getLayoutParams().width = width;
            ((ViewGroup.MarginLayoutParams) secondSlider.getLayoutParams()).rightMargin = -width / 2;
            fillTextSliderSlide(secondSlider, textSlide2, 2);
        }

        View gradient = sliderRoot.findViewById(R.id.text_slider_gradient);
        gradient.getLayoutParams().height = (int) (AppContext.getDisplayWidth() * 0.15f);
    }

    private void fillTextSliderSlide(ViewGroup slide, TextSliderContent content, int counter)
    {
        // Each slide gets a transparent background, a counter such as "1." or "2.", an optional
        // headline, and description HTML at size S capped at 20 lines.
        slide.setBackgroundResource(android.R.color.transparent);

        ((TextView) slide.findViewById(R.id.slider_counter)).setText(counter + ".");

        if (!TextUtils.isEmpty(content.headline))
        {
            ((TextView) slide.findViewById(R.id.headline)).setText(AppContext.link()
                    .fromHtml(content.headline));
        }
        else
        {
            slide.findViewById(R.id.headline).setVisibility(View.GONE);
        }

        CustomTypeFaceTextView tv = (CustomTypeFaceTextView) slide.findViewById(R.id.description);
        tv.setText(AppContext.link().fromHtml(ParsingUtil.convertTags2Html(content)));
        tv.setTextSizeFromResource(R.dimen.fontSizeS);
        tv.setMaxLines(20);
    }

    /**
     * The dropdown receives all text slides, the scroll helper and the activity interface.
     */
    private void createDropDownElement(LayoutInflater inflater, ViewGroup rootView, ArticleDetailContent content)
    {
        DropdownSiteElementView dropDown = (DropdownSiteElementView) inflater
                .inflate(R.layout.detail_item_dropdown, rootView, false);

        dropDown.setData(content.textSlides, verticalScrollFragmentHelper, activityInterface);
        rootView.addView(dropDown);
    }

    /**
     * Shopping brand details get their own teaser with code box and shop button; all other details
     * use the base teaser.
     */
    @Override
    protected void createTeaser(LayoutInflater inflater, ViewGroup rootView, String teaserStory,
                                BrigitteDetailInterface itemDetail)
    {

        if (itemDetail instanceof ShoppingBrandDetail)
        {
            createShoppingBrandTeaserAndButtons(rootView, teaserStory, (ShoppingBrandDetail) itemDetail);
        }
        else
        {
            super.createTeaser(inflater, rootView, teaserStory, itemDetail);
        }
    }

    /**
     * Shopping teaser: the teaser text, then a code layout initialised with the discount code and
     * unlocked when the registered purchase receiver reports success. An e-shop button follows
     * when a URL exists.
     */
    private void createShoppingBrandTeaserAndButtons(ViewGroup rootView, String teaser, ShoppingBrandDetail brandDetail)
    {
        inflateTextView(inflater, rootView, teaser, R.layout.detail_item_shop_teaser);
        final ShoppingCardCodeLayout shoppingCardCodeLayout = new ShoppingCardCodeLayout(rootView.getContext());

        rootView.addView(shoppingCardCodeLayout);
        shoppingCardCodeLayout.initialize(brandDetail.brand.discountCode, ((BrigitteMainActivityInterface)
                activityInterface), verticalScrollFragmentHelper);

        changeLastChildBottomMargin(rootView, AppContext.dp2px(20f));

        detailFragment.registerPurchaseReceiver(new PurchaseBroadcastReceiver()
        {
            @Override
            public void onPurchaseSuccessful()
            {
                super.onPurchaseSuccessful();
                shoppingCardCodeLayout.unlock();
            }
        });

        // cc_out is preferred, and the brand URL is used when cc_out is empty. When both are
        // empty, no shop button is added.
        String url = TextUtils.isEmpty(brandDetail.brand.cc_out) ? brandDetail.brand.url : brandDetail
                .brand.cc_out;

        if (!TextUtils.isEmpty(url))
        {
            ViewGroup eshopButtonLayout = (ViewGroup) inflater.inflate(R.layout.detail_item_shopping_eshop,
                    rootView, false);
            rootView.addView(eshopButtonLayout);

            final String webUrl = url;
            eshopButtonLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The fully qualified name selects a different IntentUtil from the one
                    // imported above.
                    de.velbefen.android.generic.util.IntentUtil.browser(uiComponentContext, webUrl, null);
                    AppContext.ga().trackBSCAction(GA.BSCAction.OPEN_ESHOP);
                }
            });
        }
    }

    /**
     * After the base share view, shopping details get the brand map teaser; other details get tag
     * rows when their head has tags. The cast requires non-shopping details to carry a
     * BrigitteHead.
     */
    @Override
    protected void postShareViewCreated(LayoutInflater inflater, ViewGroup shareLayout, BrigitteDetailInterface
            itemDetail,
                                        List<SimpleEntry<AdIdsContainer.AdUnitCode, ? extends SternAdvert>> adList,
                                        boolean isFacebook, List<? extends ArticleDetailContent> contentList)
    {
        super.postShareViewCreated(inflater, shareLayout, itemDetail, adList, isFacebook, contentList);

        if (itemDetail instanceof ShoppingBrandDetail)
        {
            showBrandMap(shareLayout, (ShoppingBrandDetail) itemDetail);
        }
        else if (((BrigitteArticleDetail.BrigitteHead) itemDetail.getHead()).tags != null)
        {
            showArticleTags(shareLayout, (BrigitteArticleDetail.BrigitteHead) itemDetail.getHead());
        }
    }

    /**
     * The map teaser appears only for brands redeemable in a store. Its height is half the display
     * width, and a tap tracks the event and opens the map with the brand id and name.
     */
    private void showBrandMap(ViewGroup shareLayout, final ShoppingBrandDetail itemDetail)
    {
        if (itemDetail.brand.redeemable != null && itemDetail.brand.redeemable.contains(ShoppingBrand.Redeemable
                .STORE))
        {
            View mapTeaser = inflater.inflate(R.layout.detail_item_shopping_map, shareLayout, false);
            shareLayout.addView(mapTeaser);

            mapTeaser.getLayoutParams().height = AppContext.getDisplayWidth() / 2;

            mapTeaser.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    activityInterface.trackNavigation(GA.NavigationEvent.CLICKED_MAP_ON_DETAIL);
                    AppContext.ga().trackBSCAction(GA.BSCAction.MAP_FROM_DETAIL);
                    (((BrigitteMainActivityInterface) activityInterface)).showMapFragment(itemDetail.brand.id,
                            itemDetail.brand.name);
                }
            });
        }
    }

    /**
     * Adds a divider and a tag row. Each tag's link is recognised and routed by its article type:
     * external link, category section, external browser, or article.
     */
    private void showArticleTags(ViewGroup rootView, BrigitteArticleDetail.BrigitteHead itemDetail)
    {
        inflater.inflate(R.layout.divider_thin_white2, rootView, true);

        changeLastChildBottomMargin(
                rootView,
                AppContext.context().getResources().getDimensionPixelSize(R.dimen.verticalMarginXS));

        TagLayout.OnTagClickedListener tagClickedListener = new TagLayout.OnTagClickedListener()
        {
            @Override
            public void onTagClicked(TagItem item)
            {
                // Links that are not recognised, or that have no article type, are ignored and not
                // tracked.
                GujSectionEntry entry = AppContext.link().recognizeLink(item.link);

                if (entry == null || entry.getArticleType() == null) { return; }

                activityInterface.trackNavigation(GA.NavigationEvent.CLICKED_TAG_IN_ARTICLE);

                if (entry.getArticleType() == GujSectionEntry.ArticleType.EXTERNAL_LINK)
                {
                    activityInterface.showWebViewActivity(item.link);
                }
                else if (entry.getArticleType() == GujSectionEntry.ArticleType.CATEGORY)
                {
                    activityInterface.showSection(item.link, null, false, null,
                            MainActivityOpenInterface.SectionSelectedFrom.DEFAULT);
                }
                else if (entry.getArticleType() == GujSectionEntry.ArticleType.BROWSER)
                {
                    IntentUtil.openUrlInExternalBrowser(uiComponentContext.getActivity(), uiComponentContext, item.link,
                            IntentUtil.ExternalUrlCampaignSource.NONE);
                }
                else
                {
                    activityInterface.showArticle((new ArticleOpener.Builder()).build(item.link));
                }
            }
        };

        createTagsLayout(rootView, R.layout.detail_item_recipe_categories, itemDetail.tags, null, true, tagClickedListener);
    }

    /**
     * Certain P subtypes and RELATED_INLINE teaser lists are wrapped in on-demand loading views
     * whose loaders build the content later, and for those the index is returned unchanged. Other
     * P items return the base result directly. TEASER_LIST_ELEMENT items of other content types
     * produce nothing.
     */
    @Override
    protected int parseArticleContentItem(ArticleDetailContent content,
            List<? extends ArticleDetailContent> articleBody,
            final LayoutInflater inflater,
            ViewGroup rootView, BrigitteDetailInterface itemDetail,
            int index,
            List<SimpleEntry<AdIdsContainer.AdUnitCode, ? extends SternAdvert>> advertData,
            boolean showAds, int indexInFragmentList)
    {
        // The cast requires every content item to be a BrigitteContent.
        BrigitteArticleDetail.BrigitteContent brigitteContent = (BrigitteArticleDetail.BrigitteContent) content;

        switch (content.type)
        {
            case P:

                if (BrigitteContentTypes.META.match(brigitteContent.contentType))
                {
                    // A META paragraph without children adds nothing.
                    if (brigitteContent.children != null && brigitteContent.children.size() > 0)
                    {
                        final OnDemandLoadingView onDemandRoot = inflateOnDemandLoadingView(rootView);
                        onDemandRoot.setLoader(new OnDemandLoadingView.ArticleDetailContentLoader()
                        {
                            @Override
                            public void loadContent()
                            {
                                createAuthorNoPane(onDemandRoot, brigitteContent);
                            }
                        });
                    }
                }
                else if (BrigitteContentTypes.RECIPE_STEP.match(brigitteContent.contentType)
                        && itemDetail instanceof RecipeArticleDetail)
                {
                    // Reached only for recipe details. A step item in another detail type fails
                    // the test above, falls through to the later branches and ends in the base
                    // parser.
                    final OnDemandLoadingView onDemandRoot = inflateOnDemandLoadingView(rootView);
                    onDemandRoot.setLoader(new OnDemandLoadingView.ArticleDetailContentLoader()
                    {
                        @Override
                        public void loadContent()
                        {
                            createStep(onDemandRoot, brigitteContent, (RecipeArticleDetail) itemDetail);
                        }
                    });
                }
                else if (BrigitteContentTypes.BRAND_DESC_ADD.match(brigitteContent.contentType))
                {
                    final OnDemandLoadingView onDemandRoot = inflateOnDemandLoadingView(rootView);
                    onDemandRoot.setLoader(new OnDemandLoadingView.ArticleDetailContentLoader()
                    {
                        @Override
                        public void loadContent()
                        {
                            inflateTextView(inflater, onDemandRoot,
                                    ParsingUtil.convertTags2Html(brigitteContent.children),
                                    R.layout.detail_item_shop_description_add);
                        }
                    });
                }
                else
                {
                    // The base result is returned directly rather than through the final return.
                    return super.parseArticleContentItem(brigitteContent, articleBody, inflater, rootView, itemDetail,
                            index,
                            advertData, showAds, indexInFragmentList);
                }
                break;
            case TEASER_LIST_ELEMENT:
                if (BrigitteContentTypes.RELATED_INLINE.match(brigitteContent.contentType))
                {
                    final OnDemandLoadingView relatedRoot = inflateOnDemandLoadingView(rootView);
                    relatedRoot.setLoader(new OnDemandLoadingView.ArticleDetailContentLoader()
                    {
                        @Override
                        public void loadContent()
                        {
                            createInsetTeaserList(relatedRoot, brigitteContent, itemDetail, advertData);
                        }
                    });
                }
                break;
            default:
                index = super.parseArticleContentItem(brigitteContent, articleBody, inflater, rootView, itemDetail,
                        index,
                        advertData, showAds, indexInFragmentList);
                break;
        }

        return index;
    }


    /**
     * Inline related list: builds the related box in root and narrows its side padding to 5 dp. It
     * swaps the headline for the inline headline layout and adds a divider below with its own
     * margins. A null box ends the method with nothing more added.
     */
    private void createInsetTeaserList(ViewGroup root, BrigitteArticleDetail.BrigitteContent content,
                                       BrigitteDetailInterface itemDetail,
                                       List<SimpleEntry<AdIdsContainer.AdUnitCode, ? extends SternAdvert>> advertData)
    {
        ViewGroup relatedArticleWrapper = (ViewGroup) createRelatedArticlesBox(inflater, root, content.entries, true,
                advertData, itemDetail, null);

        if (relatedArticleWrapper == null) { return; }

        ViewGroup relatedArticlesLayout = (ViewGroup) relatedArticleWrapper.findViewById(R.id
                .related_articles);

        relatedArticlesLayout.setPadding(AppContext.dp2px(5), relatedArticlesLayout.getPaddingTop(),
                AppContext.dp2px(5), relatedArticlesLayout.getPaddingBottom());

        ViewGroup headline = (ViewGroup) relatedArticleWrapper.findViewById(R.id
                .related_articles_headline_parent);

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) headline.getLayoutParams();
        lp.topMargin = resources.getDimensionPixelSize(R.dimen.RLVM_S1);
        lp.bottomMargin = resources.getDimensionPixelSize(R.dimen.RLVM_S2);

        // The existing headline content is cleared before the inline headline is inflated into the
        // same parent.
        headline.removeAllViews();
        inflater.inflate(R.layout.detail_item_related_inline_headline, headline, true);

        View divider = inflater.inflate(R.layout.divider_thin_white2, root, false);
        root.addView(divider);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) divider
                .getLayoutParams();
        marginLayoutParams.topMargin = resources.getDimensionPixelSize(R.dimen.RLVM_XS0);
        marginLayoutParams.bottomMargin = resources.getDimensionPixelSize(R.dimen.RLVM_L1);
    }

    @Override
    protected boolean isRelatedArticleValid(GujSectionEntry entry)
    {
        // A related entry is valid when it is non-null and has an article type, an external link
        // or the middle advert row type; createRelatedArticleRow turns the last kind into a
        // banner.
        return entry != null &&
                (entry.articleType != null
                        || AppContext.link().isExternal(entry.linkUrl)
                        || entry.type == GujSectionEntry.Type.ADVERT_MIDDLE);
    }

    /**
     * Text tags produce no view here.
     */
    @Override
    protected void handleTextTag(LayoutInflater inflater, ViewGroup rootView, ArticleDetailContent content, String text)
    {
    }

    /**
     * Click listener for a photo show teaser: stops video playback and opens the gallery at src as
     * a PHOTO_SHOW article. The item constructor takes src from the item's link URL.
     */
    private class InsetPhotoShowClickListener implements View.OnClickListener, Cloneable
    {
        private final String src;
        private final ArticleDetail item;
        private int position;

        InsetPhotoShowClickListener(String src)
        {
            this.src = src;
            this.item = null;
        }

        InsetPhotoShowClickListener(ArticleDetail item)
        {
            this.src = item.getLinkUrl();
            this.item = item;
        }

        public void setPosition(int position)
        {
            this.position = position;
        }

        @Override
        public void onClick(View v)
        {
            activityInterface.trackNavigation(GA.NavigationEvent.GALLERY_TEASER_IN_ARTICLE,
                    true);
            // Playback is stopped before the gallery opens.
            detailFragment.stopVideoPlayback();
            activityInterface.showArticle((new ArticleOpener.Builder())
                    .build(src, GujSectionEntry.ArticleType.PHOTO_SHOW));
        }

        @Override
        protected Object clone() throws CloneNotSupportedException
        {
            super.clone();
            // Builds a new listener from src when it is non-null, otherwise from item.
            return this.src != null ? new InsetPhotoShowClickListener(this.src) : new
                    InsetPhotoShowClickListener
                            (this.item);
        }
    }

    /**
     * Inset images always span the full width.
     */
    @Override
    protected boolean isInsetImageFullWidth()
    {
        return true;
    }

    /**
     * Following pages get their full detail loaded.
     */
    @Override
    protected boolean loadsFullDetailForNextItems()
    {
        return true;
    }
    
    /**
     * Embedded frames take the display width.
     */
    @Override
    protected int getIFrameWidth()
    {
        return AppContext.getDisplayWidth();
    }

    /**
     * Author line from a META item: its children converted to HTML in a text view with link
     * handling.
     */
    private void createAuthorNoPane(@NonNull
                                    ViewGroup root, @NonNull
                                            BrigitteArticleDetail.BrigitteContent brigitteContent)
    {
        String html = ParsingUtil.convertTags2Html(brigitteContent.children);
        inflater.inflate(R.layout.detail_item_author_no_pane, root,
                true);
        TextView tv = (TextView) root.getChildAt(root.getChildCount() - 1);

        tv.setText(AppContext.link().fromHtml(html));
        tv.setOnTouchListener(AppContext.factory().createOnTextWithLinksListener(uiComponentContext, activityInterface, false));
    }

    /**
     * For STANDARD articles the top banner goes into cover_top_banner_root, found in the banner
     * layout that createHeader inflates; for other types it goes into the root itself.
     */
    @Override
    protected ViewGroup getTopBannerContainerRoot(ViewGroup root, BrigitteDetailHeaderInterface headerInterface)
    {
        return headerInterface.getArticleType() == GujSectionEntry.ArticleType.STANDARD
                ? (ViewGroup) root.findViewById(R.id.cover_top_banner_root)
                : root;
    }

    /**
     * Content type strings compared with contentType; a constant may accept several strings.
     */
    public enum BrigitteContentTypes
    {

        FIRST_PARAGRAPH("first-paragraph"),
        RECIPE_STEP("step"),
        RECIPE_SUBHEADLINE("preparation-subheadline"),
        /**
         * QUOTE matches either of its two strings.
         */
        QUOTE("blockquote", "quote"),
        TEXTSLIDER("text-gallery"),
        TEXTSLIDER_DROPDOWN("text-accordion"),
        TIP("tipp"),
        META("meta"),
        BRAND_DESC_ADD("brand-description-add"),
        RELATED_INLINE("related-inline"),
        HTML_WIDGET("html-widget"),
        RELATED("relateds");

        private String[] values;

        BrigitteContentTypes(String... types)
        {
            values = types;
        }

        public String[] getValues()
        {
            return values;
        }

        /**
         * Exact, case-sensitive comparison; a null key yields false, since equals(null) is false.
         */
        public boolean match(String key)
        {
            for (String value : values)
            {
                if (value.equals(key)) { return true; }
            }

            return false;
        }

        /**
         * True for both text slider kinds, the gallery and the accordion.
         */
        public static boolean isValidTextSliderContentType(String type)
        {
            return BrigitteContentTypes.TEXTSLIDER.match(type)
                    || BrigitteContentTypes.TEXTSLIDER_DROPDOWN.match(type);
        }
    }
}
