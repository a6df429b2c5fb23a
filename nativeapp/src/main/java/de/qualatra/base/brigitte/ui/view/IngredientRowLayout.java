/*
 * One ingredient line of a recipe, showing an amount with its unit plus a label, scaled to the
 * current portion count. setIngredients fixes the base count and first renders the row. Later
 * onPortionCountChanged calls from a RecipeCalculator change only the current count and re-render.
 * Amounts are scaled proportionally, quarter fractions are drawn as HTML fraction entities, and
 * known metric unit names are shortened.
 */
package de.qualatra.base.brigitte.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.qualatra.base.brigitte.R;
import de.qualatra.base.brigitte.model.RecipeArticleDetail;

import java.util.Locale;

public class IngredientRowLayout extends LinearLayout implements RecipeCalculator.OnPortionCountChangedListener {

    /**
     * The portion count the ingredient amount was given for; it stays fixed until setIngredients
     * is called again.
     */
    private int basePortionCount;
    private int currentPortionCount;
    private RecipeArticleDetail.Content.IngredientsList ingredient;

    private TextView name;
    private TextView amount;

    public IngredientRowLayout(Context context) {
        super(context);
        init();
    }

    public IngredientRowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IngredientRowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public IngredientRowLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        inflate(getContext(), R.layout.ingredient_row, this);

        amount = (TextView) findViewById(R.id.amount);
        name = (TextView) findViewById(R.id.name);
    }

    public void setIngredients(RecipeArticleDetail.Content.IngredientsList ingredient, int portionCount) {
        // A zero portion count becomes 1 so that getCurrentAmount never divides by zero.
        if (portionCount == 0)
            portionCount = 1;
        currentPortionCount = portionCount;
        // Both counts start equal, so the first render shows the amount unscaled.
        basePortionCount = currentPortionCount;
        this.ingredient = ingredient;
        displayAmountAndLabel();
    }

    private void displayAmountAndLabel() {
        StringBuilder sb = new StringBuilder("");
        // A zero amount shows no number, and the unit is then written without a leading space.
        if (ingredient.amount != 0) {
            sb.append(convertAmountValue(getCurrentAmount()));
            sb.append(" ");
        }
        // getUnit is only reached with a non-null unit, which the Unit comparison needs.
        if (ingredient.unit != null) {
            sb.append(getUnit());
        }
        amount.setText(sb);
        name.setText(ingredient.label);
    }

    private String getUnit() {
        String u = ingredient.unit;

        // Known full unit names are replaced by their short form whatever the amount is. For
        // example, "Gramm" becomes "g" and never reaches the plural or singular choice.
        Unit[] values = Unit.values();
        for (Unit val : values) {
            // This calls the enum's own equals(String) overload, which compares case-insensitively
            // under the German locale, not Object.equals.
            if (val.equals(u)) {
                u = val.shortName;
                return u;
            }
        }

        // Both branches fall back to the raw unit when the matching form is null. The plural form
        // is used only for scaled amounts above 1.
        if (getCurrentAmount() > 1) {
            return (ingredient.unitPlural != null) ? ingredient.unitPlural : u;
        } else {
            return (ingredient.unitSingular != null) ? ingredient.unitSingular : u;
        }
    }

    private float getCurrentAmount() {
        // The amount is scaled by current over base portions. For example, 200 at base 4 and
        // current 6 gives 300.
        return ingredient.amount * currentPortionCount / basePortionCount;
    }

    private static CharSequence convertAmountValue(float value) {
        String a = null;
        //divide in fraction and round value
        float r = value % 1, p = value;
        // value % 1 yields the fractional part. 0.25, 0.5 and 0.75 are exact in float, so 1.5
        // gives r = 0.5.
        if (r == 0.25f) {
            a = "&frac14;";
        } else if (r == 0.5f) {
            a = "&frac12";
        } else if (r == 0.75f) {
            a = "&frac34;";
        }

        if (a != null) {
            int v = (int) p;

            // The whole part is omitted when zero. For example, 0.75 renders as just the fraction
            // and 2.25 as "2" followed by the quarter.
            CharSequence c = (v != 0) ? v + " " + a : a;
            Spanned t = Html.fromHtml(c.toString());
            return t;
        }

        // Values whose fraction is not a quarter step are printed as numbers instead.
        return formatFloat(p);
    }

    private static String formatFloat(float value) {
        String v;
        int v2 = (int) value;
        // Whole values print without decimals. Others get one decimal in the default locale, so
        // 1.3333 prints as "1.3" or "1,3".
        if (value == v2) {
            v = v2 + "";
        } else
            v = String.format("%.1f", value);
        return v;
    }

    @Override
    public void onPortionCountChanged(int count) {
        // The base count is untouched, so scaling always starts from the original amount, not the
        // previously shown one.
        currentPortionCount = count;
        displayAmountAndLabel();
    }

    private enum Unit {
        /**
         * Full names are lowercase so that they match the lower-cased unit in equals.
         */
        ML("milliliter", "ml"),
        L("liter", "l"),
        KG("kilogramm", "kg"),
        G("gramm", "g"),
        CM("centimeter", "cm");

        public String shortName;
        public String fullName;

        Unit(String fullName, String shortName) {
            this.fullName = fullName;
            this.shortName = shortName;
        }

        /**
         * Throws if other is null.
         */
        public boolean equals(String other) {
            return (other.toLowerCase(Locale.GERMAN).equals(fullName));
        }
    }
}
