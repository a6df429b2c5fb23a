/*
 * Binds a recipe teaser row: a heart rating, kicker and headline, a square image and a teaser
 * line. createView only looks up the four views, and bindData needs them set. When the entry has
 * no teaser, bindData builds one from categories, cooking time and calories with the static
 * prepareTeaserText, and getCookingTime serves it. setText hides empty text views, and the root is
 * handed to onDataFilled as the clickable view.
 */
package de.qualatra.base.brigitte.adapters.sectionHolders;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.qualatra.android.generic.adapters.SectionAdapter;
import de.qualatra.android.generic.adapters.sectionHolders.AbstractRowHolder;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.interfaces.RecipeTeaserInterface;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.ui.view.IconPresetSizeImageView;
import de.qualatra.base.brigitte.R;
import de.qualatra.base.brigitte.ui.view.RecipeRatingView;
import de.velbefen.android.generic.app.GenericAppContext;
import de.velbefen.android.generic.ui.view.CustomTypeFaceTextView;

import java.util.List;
import java.util.Locale;

//---------------------------------------------------------------------------------------------------------------------
//
//	public
//
//---------------------------------------------------------------------------------------------------------------------

public class RecipeHolder extends AbstractRowHolder {


    //-----------------------------------------------------------------------------------------------------------------
    //
    // member variables
    //
    //-----------------------------------------------------------------------------------------------------------------

    private CustomTypeFaceTextView headline;
    private CustomTypeFaceTextView teaser;
    private IconPresetSizeImageView imageView;
    private RecipeRatingView rating;

    //-----------------------------------------------------------------------------------------------------------------
    //
    // constructor
    //
    //-----------------------------------------------------------------------------------------------------------------

    public RecipeHolder(View root) {
        super(root);
    }


    //-----------------------------------------------------------------------------------------------------------------
    //
    // overwritten functions
    //
    //-----------------------------------------------------------------------------------------------------------------

    @Override
    protected void createView(ViewGroup parent) {
        headline = (CustomTypeFaceTextView) root.findViewById(R.id.headline);
        teaser = (CustomTypeFaceTextView) root.findViewById(R.id.teaser);
        imageView = (IconPresetSizeImageView) root.findViewById(R.id.image);
        rating = root.findViewById(R.id.rating);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void bindData(Activity activity, GlideRequests requestManager, List<GujSectionEntry> items, SectionAdapter.RowHelper helper, SectionAdapter.OnSectionItemClickListener listener, int viewPortWidth) {
        GujSectionEntry item = items.get(0);
        if (item.rating != null) {
            // The rating view is shown only when the entry carries a rating object, and it is
            // hidden again for entries without one.
            rating.setRating(RecipeRatingView.RatingType.HEART_SMALL, item.rating.ratingValue);
            rating.setVisibility(View.VISIBLE);
        } else {
            rating.setVisibility(View.GONE);
        }
        BrigitteAbstractRowHolder.setKickerAndHeadline(headline, item);

        // The image is square with its side taken from the layout width: a width of 300 gives
        // Point(300, 300).
        int imageSize = imageView.getLayoutParams().width;
        assignImage(requestManager, imageView, item, new Point(imageSize, imageSize));

        // The built teaser is stored back into the entry, so later binds of the same entry skip
        // rebuilding it.
        if (item.teaser == null) {
            item.teaser = prepareTeaserText(item);
        }

        setText(teaser, item.teaser);
        onDataFilled(helper, viewPortWidth, listener, new View[]{root});
    }


    /**
     * Nothing here depends on state that needs refreshing.
     */
    @Override
    protected void refreshState() {

    }

    public static int getLayoutResId() {
        return R.layout.list_section_recipe;
    }

    //---------------------------------------------------------------------------------------------
    // some convenience methods
    //---------------------------------------------------------------------------------------------

    public static String prepareTeaserText(RecipeTeaserInterface item) {
        // Parts are appended in the order categories, cooking time, calories, and a line break
        // goes in only when text is already present. Example: ["Vegan", "Quick"], "45 min" and 450
        // give "Vegan, Quick", a break, the recipe_cooked_in text filled with "45", a break, then
        // "450 kcal".
        String teaserText = "";

        // categories:
        final List<String> categories = item.getCategories();
        if (categories != null && categories.size() > 0) {
            for (int i = 0; i < categories.size(); i++) {
                teaserText += (i == 0) ? categories.get(i) : (", " + categories.get(i));
            }
        }

        // cooking time:
        String totalTime = item.getTotalTime();
        if (totalTime != null) {
            String totalTimeInt = getCookingTime(totalTime);
            if (totalTimeInt.length() > 0) {
                // Formatted with a fixed German locale; the extracted digits fill the
                // recipe_cooked_in string.
                String totalTimeText = String.format(Locale.GERMAN, AppContext.context().getString(R.string.recipe_cooked_in), totalTimeInt);
                if (teaserText.length() > 0) {
                    teaserText += GenericAppContext.getLineBreakChar();
                }
                teaserText += totalTimeText;
            }
        }

        // calories
        int kcal = item.getCalories();
        // A calorie count of 0 counts as absent and adds nothing.
        if (kcal != 0) {
            if (teaserText.length() > 0) {
                teaserText += GenericAppContext.getLineBreakChar();
            }
            teaserText += kcal + " kcal";
        }

        return teaserText;
    }

    @Override
    protected void setText(TextView textTarget, String text) {
        // Null or empty text hides the view. Otherwise the view is made visible again, because a
        // recycled row may have hidden it on an earlier bind.
        if (text == null || text.length() == 0) {
            textTarget.setVisibility(View.GONE);
        } else {
            textTarget.setText(text);
            textTarget.setVisibility(View.VISIBLE);
        }
    }

    public static String getCookingTime(String time) {

        // Removes every non-digit, so "45 min" becomes "45". Text without digits becomes "", which
        // prepareTeaserText skips.
        return time.replaceAll("\\D", "");
    }

}
