/*
 * Shopping row that shows only a formatted store count. It replaces both base steps, so the
 * inherited headline, discount and unit views stay unset and the row sets no click listener
 * itself.
 */
package de.qualatra.base.brigitte.shoppingCard.holders;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.qualatra.android.generic.adapters.SectionAdapter;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.base.brigitte.R;
import de.qualatra.base.brigitte.shoppingCard.model.ShoppingBrand;

import java.util.List;
import java.util.Locale;

public class RowHolderStoreCount extends AbstractRowHolderShopping {

    private TextView storeCount;

    public static int getLayoutResId() {
        return R.layout.list_section_shopping_count;
    }

    public RowHolderStoreCount(View view) {
        super(view);
    }

    @Override
    protected void createView(ViewGroup viewGroup) {
        this.storeCount = root.findViewById(R.id.store_count);
    }

    @Override
    public void bindData(Activity activity, GlideRequests glide, List<GujSectionEntry> items, SectionAdapter.RowHelper rowHelper, final SectionAdapter.OnSectionItemClickListener itemClickLst, final int sec) {
        ShoppingBrand data = (ShoppingBrand) items.get(0);
        // Fills the shopping_store_count format string with data.storeCount under German locale
        // rules, and reads only the first entry of items.
        storeCount.setText(String.format(Locale.GERMAN, activity.getString(R.string.shopping_store_count), data.storeCount));
    }
}
