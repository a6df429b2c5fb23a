/*
 * Partner brand row that extends the base shopping row with overlay copies of the discount and
 * unit, a gradient-filled discount text and a gift icon. The gift icon shows only when there is no
 * discount. bindData first lets the base class fill the headline, unit and discount, then reads
 * the same first entry again for these extras. A long press on the gift icon is attached only for
 * one brand name and only before a fixed cutoff time, and it is removed otherwise.
 */
package de.qualatra.base.brigitte.shoppingCard.holders;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import de.qualatra.android.generic.adapters.SectionAdapter;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.base.brigitte.R;
import de.qualatra.base.brigitte.context.AppContext;
import de.qualatra.base.brigitte.interfaces.BrigitteMainActivityInterface;
import de.qualatra.base.brigitte.shoppingCard.model.ShoppingBrand;
import de.velbefen.android.generic.util.IntentUtil;

import java.util.List;

public class RowHolderPartner extends AbstractRowHolderShopping {

    private View iconGift;
    private TextView discountOverlay;
    private TextView unitOverlay;

    public static int getLayoutResId() {
        return R.layout.list_section_shopping_partner;
    }

    public RowHolderPartner(View view) {
        super(view);
    }

    @Override
    protected void createView(ViewGroup viewGroup) {
        super.createView(viewGroup);

        discountOverlay = root.findViewById(R.id.discount_overlay);
        unitOverlay = root.findViewById(R.id.unit_overlay);

        iconGift = root.findViewById(R.id.gift);

        discount.setTextColor(Color.parseColor("#ffffff"));
    }

    @Override
    public void bindData(Activity activity, GlideRequests glide, List<GujSectionEntry> items, SectionAdapter.RowHelper rowHelper, final SectionAdapter.OnSectionItemClickListener itemClickLst, final int sec) {
        super.bindData(activity, glide, items, rowHelper, itemClickLst, sec);

        ShoppingBrand data = (ShoppingBrand) items.get(0);

        String discount = data.getDiscountAmount();
        // discount.length() is read inside setTextGradient, so a null discount throws
        // NullPointerException here, before the overlays are filled.
        setTextGradient(discount);
        setTextOrHide(unitOverlay, data.getDiscountUnit());
        setTextOrHide(discountOverlay, discount);

        // Example: a discount of "20" hides the gift icon, while an empty or null discount shows
        // it.
        iconGift.setVisibility(!TextUtils.isEmpty(discount) ? View.GONE : View.VISIBLE);

        addAupingResetOption(activity, data);
    }

    /**
     * The gradient runs from x = 0 to the right edge of the measured text bounds, so its four
     * colour stops stretch across the discount text itself, and CLAMP repeats the end colours
     * beyond that edge. The shader is set on the TextView's paint, so it stays until the next bind
     * replaces it.
     */
    protected void setTextGradient(String discount)  {

        Rect bounds = new Rect();

        this.discount.getPaint().getTextBounds(discount, 0, discount.length(), bounds);

        Shader g = new LinearGradient(0f, 0f, bounds.right, 0f,
                new int[]{
                        Color.parseColor("#ede534"),
                        Color.parseColor("#c2dc4c"),
                        Color.parseColor("#38c099"),
                        Color.parseColor("#00b5b8")},
                new float[]{0f, 0.33f, 0.67f, 1f},
                Shader.TileMode.CLAMP);

        this.discount.getPaint().setShader(g);

    }

    private void addAupingResetOption(final Activity activity, ShoppingBrand data) {
        // Epoch-millisecond cutoff; once it has passed, the long press is never attached.
        long endTime = 1505426400000L;
        // Both conditions must hold: a case-insensitive name match and a current time before the
        // cutoff.
        if ("Auping".equalsIgnoreCase(data.name) && System.currentTimeMillis() < endTime) {
            // The long press consumes the shopping card SKU, clears the stored magazine code,
            // shows a toast and restarts the app, then returns true to mark the event as handled.
            iconGift.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ((BrigitteMainActivityInterface)activity).consume("de.brigitte.shoppingcard.20170917");
                    AppContext.prefs().clearMagazineCode();
                    Toast.makeText(AppContext.context(), "BSC reset!", Toast.LENGTH_SHORT).show();
                    IntentUtil.restartApp(activity);
                    return true;
                }
            });
        } else {
            // Cleared explicitly so that a holder rebound to another brand does not keep the
            // listener from an earlier bind.
            iconGift.setOnLongClickListener(null);
        }
    }
}
