/*
 * Represents one brand of the shopping section, parsed by Jackson from JSON. The @JsonProperty
 * annotations map the snake_case keys, and Redeemable.fromString maps the redeemable channels. The
 * raw discount text is split into a numeric amount and a trailing unit on first access. As a
 * section entry, it builds a ShoppingBrandDetail from itself. It also sends analytics: a blind-id
 * request when cc_in has text, a GA article view with the brand detail URL, and an IOL view under
 * the same fixed topic that getTopic returns.
 */
package de.qualatra.base.brigitte.shoppingCard.model;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.qualatra.android.generic.model.itemDetail.ContentHtml;
import de.qualatra.android.generic.model.itemDetail.DetailInterface;
import de.qualatra.android.generic.tasks.BlindIdAsyncTask;
import de.qualatra.android.generic.util.LinkUtil;
import de.qualatra.base.brigitte.R;
import de.qualatra.base.brigitte.context.AppContext;
import de.qualatra.base.brigitte.model.BrigitteSectionEntry;

import java.util.List;

public class ShoppingBrand extends BrigitteSectionEntry {
    public int id;
    public String name;
    public String slug;
    public List<String> category;
    public List<Redeemable> redeemable;
    public String url;
    public String discount;
    @JsonProperty("cc_in")
    public String cc_in;
    @JsonProperty("cc_out")
    public String cc_out;

    @JsonProperty("discount_long")
    public String discountLong;
    @JsonProperty("discount_code")
    public String discountCode;
    @JsonProperty("cover_url")
    public String coverUrl;
    @JsonProperty("logo_url")
    public String logoUrl;
    @JsonProperty("top_brand")
    public boolean topBrand;

    @JsonProperty("description_add")
    public List<ContentHtml> descriptionAdd;

    public List<ContentHtml> description;

    public int storeCount;

    /**
     * Lazy cache filled by splitDiscount. A null amount means the text has not been split yet,
     * while the unit may legitimately stay null after splitting.
     */
    private String discountAmount;
    private String discountUnit;

    public String getDiscountAmount() {
        if (discountAmount == null) {
            splitDiscount();
        }
        return discountAmount;
    }

    public String getDiscountUnit() {
        // Tests the amount rather than the unit. A discount with no trailing text leaves the unit
        // null, so testing the unit would re-split on every call.
        if (discountAmount == null) {
            splitDiscount();
        }
        return discountUnit;
    }

    /**
     * Scans from the end for the last digit: everything up to and including it becomes the amount,
     * and the rest becomes the unit. For example, "20%" stops at index 1, giving amount "20" and
     * unit "%", and "ab 10 Euro" gives "ab 10" and " Euro". With no digit, the whole text becomes
     * the amount. Null or empty text yields an empty amount. In both of these cases the unit stays
     * null.
     */
    private void splitDiscount() {
        if (!TextUtils.isEmpty(discount)) {
            for (int i = discount.length() - 1; i >= 0; i--) {
                if (Character.isDigit(discount.charAt(i))) {
                    discountAmount = discount.substring(0, i + 1);

                    if (i < (discount.length() - 1)) {
                        discountUnit = discount.substring(i + 1, discount.length());
                    }
                    return;
                }
            }
            discountAmount = discount;
        } else {
            discountAmount = "";
        }
    }

    public enum Redeemable {
        STORE("store"), ONLINE("online"), DEFAULT("");

        private String value;

        Redeemable(String value) {
            this.value = value;
        }

        /**
         * Jackson calls this for each redeemable value. An unmatched or null string maps to
         * DEFAULT instead of failing.
         */
        @JsonCreator
        public static Redeemable fromString(String value) {
            for (Redeemable type : Redeemable.values()) {
                if (type.value.equals(value)) {
                    return type;
                }
            }
            return DEFAULT;
        }
    }

    @Override
    public DetailInterface createDetailFromTeaser() {
        return new ShoppingBrandDetail(this);
    }

    @Override
    public void trackGa() {
        // The blind-id task starts only when cc_in has text; the GA call happens in every case.
        if (!TextUtils.isEmpty(cc_in)) {
            new BlindIdAsyncTask(cc_in).execute();
        }
        AppContext.ga().trackArticleView("standard", "Brigitte Shopping Days",
                String.valueOf(id), "standard | " + name, getContentUrl(), null, null,
                null, null, null, null);
    }

    @Override
    public void trackIol() {
        AppContext.iol().viewAppeared("ShoppingDays//f3DBR-804Fashion/Beauty");
    }

    @Override
    public String getContentId() {
        return String.valueOf(id);
    }

    @Override
    public String getTrackableName() {
        return name;
    }

    /**
     * Besides returning the formatted detail URL, built from the section base URL and the id, it
     * stores it in the inherited contentUrl field.
     */
    private String getContentUrl() {
        return contentUrl = String.format(AppContext.context().getString(R.string.url_shopping_card_brand_detail),
                LinkUtil.getSectionBaseUrl(), id);
    }

    @Override
    public boolean canCreateDetailFromTeaser() {
        return true;
    }

    @Override
    public String getTopic() {
        return "ShoppingDays//f3DBR-804Fashion/Beauty";
    }

}
