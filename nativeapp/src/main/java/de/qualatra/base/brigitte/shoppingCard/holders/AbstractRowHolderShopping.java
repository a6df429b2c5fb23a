/*
 * Base row holder for shopping brand rows. createView looks up the headline, discount and unit
 * text views under root and sets the discount text to white. bindData fills those views from the
 * first entry of the items list, cast to ShoppingBrand. A click anywhere on the row reports the
 * section index with item index 0 to the click listener. Subclasses either extend both steps
 * through super calls or replace them entirely, and the background colour and state refresh hooks
 * are left empty.
 */
package de.qualatra.base.brigitte.shoppingCard.holders;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.qualatra.android.generic.adapters.SectionAdapter;
import de.qualatra.android.generic.adapters.sectionHolders.AbstractRowHolder;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.base.brigitte.R;
import de.qualatra.base.brigitte.context.AppContext;
import de.qualatra.base.brigitte.shoppingCard.model.ShoppingBrand;

import java.util.List;

public abstract class AbstractRowHolderShopping extends AbstractRowHolder {

    protected TextView headline;
    protected TextView discount;
    protected TextView unit;

    public AbstractRowHolderShopping(View view) {
        super(view);
    }

    @Override
    protected void createView(ViewGroup viewGroup) {
        this.headline = root.findViewById(R.id.headline);
        this.discount = root.findViewById(R.id.discount);
        this.unit = root.findViewById(R.id.unit);

        discount.setTextColor(Color.parseColor("#ffffff"));
    }

    @Override
    public void bindData(Activity activity, GlideRequests glide, List<GujSectionEntry> items, SectionAdapter.RowHelper rowHelper, final SectionAdapter.OnSectionItemClickListener itemClickLst, final int sec) {
        // Only the first entry is read, so an empty list throws here and an entry of another type
        // fails the cast.
        ShoppingBrand data = (ShoppingBrand) items.get(0);

        headline.setText(AppContext.link().fromHtml(data.name));

        setTextOrHide(unit, data.getDiscountUnit());

        String discount = data.getDiscountAmount();
        setTextOrHide(this.discount, discount);

        root.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The item index is fixed at 0 because the row binds only items.get(0).
                itemClickLst.onSectionItemClick(sec, 0);
            }
        });
    }

    @Override
    protected void setBackgroundColor(SectionAdapter.RowHelper rowHelper) {
    }

    @Override
    protected void refreshState() {

    }
}
