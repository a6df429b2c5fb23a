/*
 * Adapts the generic menu list: article items report view type 5, and the category and web view
 * types are served by local holders that add a sponsor subtitle and a sponsor image. All of these
 * holders share the adapter's BrigitteMenuAdapterHolderHelper, which fills the sponsor views after
 * the superclass has bound the rest of the row.
 */
package de.qualatra.base.brigitte.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import de.qualatra.android.generic.adapters.MenuAdapter;
import de.qualatra.android.generic.adapters.MenuAdapterHolderHelper;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.model.GujMenuItem;
import de.qualatra.base.brigitte.R;
import de.velbefen.android.generic.ui.view.PresetSizeImageView;

public class BrigitteMenuAdapter extends MenuAdapter {


    public BrigitteMenuAdapter(Activity pActivity, final OnMenuItemSelectedListener listener) {
        super(pActivity, listener);
    }

    /**
     * getHolderByItemViewType casts holderHelper to BrigitteMenuAdapterHolderHelper, so it depends
     * on the helper type built here; changing one means changing the other.
     */
    @Override
    protected MenuAdapterHolderHelper initHolderHelper() {
        return new BrigitteMenuAdapterHolderHelper();
    }

    @Override
    protected Holder getHolderByItemViewType(int position) {
        // The cast runs before the switch, so it also runs for types that fall through to the
        // superclass.
        BrigitteMenuAdapterHolderHelper helper = (BrigitteMenuAdapterHolderHelper) holderHelper;
        switch (getItemViewType(position)) {
            // The category types build category holders and the web types web holders. The boolean
            // is the sponsored flag handed to each holder.
            case HOLDER_TYPE_CATEGORY:
                return new BrigitteCategoryHolder(helper, false);
            case HOLDER_TYPE_CATEGORY_FIRST:
                return new BrigitteCategoryHolder(helper, true);
            case HOLDER_TYPE_WEB:
                return new BrigitteWebHolder(helper, false);
            case HOLDER_TYPE_BOTTOM_WEB:
                return new BrigitteWebHolder(helper, true);
            default:
                return super.getHolderByItemViewType(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // When items is null or the position is past the end, the method returns type 0 instead of
        // failing on the lookup below.
        if (items == null || position >= items.size()) {
            return 0;
        }

        GujMenuItem item = items.get(position);

        switch (item.type) {
            // An ARTICLE item reports 5 at any position, while every other item type keeps the
            // superclass's view type.
            case ARTICLE:
                return 5;
            default:
                return super.getItemViewType(position);
        }
    }

    /**
     * Web row whose createView finds the sponsor views; fillData lets the superclass bind first,
     * and the helper finishes the row.
     */
    public static class BrigitteWebHolder extends WebHolder {
        private final BrigitteMenuAdapterHolderHelper helper;
        private PresetSizeImageView sponsorImage;
        private TextView subtitle;

        public BrigitteWebHolder(BrigitteMenuAdapterHolderHelper helper, boolean sponsored) {
            super(sponsored);
            this.helper = helper;
        }

        @Override
        public View createView(LayoutInflater inflater) {
            View v = super.createView(inflater);
            // If the layout lacks either view, the lookup yields null and the helper then leaves
            // the sponsor area untouched, because it requires both views.
            subtitle = (TextView) v.findViewById(R.id.sponsor_subtitle);
            sponsorImage = (PresetSizeImageView) v.findViewById(R.id.sponsor_image);
            return v;
        }

        @Override
        public void fillData(GujMenuItem item, MenuAdapter adapter, int pos, GlideRequests imageLoader) {
            super.fillData(item, adapter, pos, imageLoader);
            helper.filLData(item, subtitle, sponsorImage, imageLoader);
        }
    }

    /**
     * Category row with the same sponsor views as BrigitteWebHolder; it passes its sponsored flag
     * together with true to CategoryHolder.
     */
    public static class BrigitteCategoryHolder extends CategoryHolder {
        private final BrigitteMenuAdapterHolderHelper helper;
        private TextView subtitle;
        private PresetSizeImageView sponsorImage;

        public BrigitteCategoryHolder(BrigitteMenuAdapterHolderHelper helper, boolean sponsored) {
            super(sponsored, true);
            this.helper = helper;
        }

        @Override
        public View createView(LayoutInflater inflater) {
            View v = super.createView(inflater);
            subtitle = (TextView) v.findViewById(R.id.sponsor_subtitle);
            sponsorImage = (PresetSizeImageView) v.findViewById(R.id.sponsor_image);
            return v;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void fillData(GujMenuItem item, MenuAdapter adapter, int pos, GlideRequests imageLoader) {
            // The superclass binds first, so the helper's visibility settings for the subtitle and
            // the sponsor image are what the row finally shows.
            super.fillData(item, adapter, pos, imageLoader);
            helper.filLData(item, subtitle, sponsorImage, imageLoader);
        }
    }
}
