/*
 * Builds the rows of a sharing dialog list, each showing an item's application label and icon as
 * resolved through the PackageManager given to the constructor. getView inflates a row only when
 * no recycled view is offered, keeps the row's child views in a holder stored as the view's tag,
 * and refills that holder for every position. The constructor reads the icon size and a
 * transparent colour from resources, and the colour is kept in a static field that each row's icon
 * reads when the row is created.
 */
package de.qualatra.android.generic.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.model.SharingServiceItem;
import de.velbefen.android.generic.ui.view.PresetSizeImageView;

public class SharingDialogAdapter extends AbstractListAdapter<SharingServiceItem> {

    private PackageManager pm;
    private int iconSize;
    /**
     * Static, so each newly built adapter overwrites it for all instances; it is set in the
     * constructor before any row can be created.
     */
    private static int backgroundColor;

    public SharingDialogAdapter(PackageManager pm, Context context) {
        super(context);
        this.pm = pm;
        this.iconSize = context.getResources().getDimensionPixelSize(R.dimen.share_dialog_icon_size);
        backgroundColor = context.getResources().getColor(android.R.color.transparent);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        SharingRowHolder holder;
        final View rowView;
        // A null convertView means there is no recycled row, so a new one is inflated and its
        // holder attached as tag; otherwise the tag attached here earlier is read back.
        if (convertView == null) {
            holder = new SharingRowHolder();
            rowView = holder.createView(inflater, iconSize);
            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (SharingRowHolder) rowView.getTag();
        }
        // items.get is called without a range check, so position must lie within items.
        holder.fillData(pm, items.get(position));
        return rowView;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(final int i) {
        // Out-of-range indexes, or a null list, yield type 0, matching the single view type
        // declared above.
        int type = 0;
        if (items != null && i < items.size()) {
            final SharingServiceItem item = getItem(i);
            // all sharing types currently share the same row layout
            switch (item.type) {
                case EMAIL:
                case OTHER:
                default:
                    type = 0;
                    break;
            }
        }
        return type;
    }

    private static class SharingRowHolder {

        private PresetSizeImageView icon;
        private TextView label;
        private ViewGroup root;

        private View createView(final LayoutInflater inflater, final int iconSize) {
            this.root = (ViewGroup) inflater.inflate(R.layout.list_share_default, null);
            this.icon = (PresetSizeImageView) this.root.findViewById(R.id.image);
            this.label = (TextView) this.root.findViewById(R.id.label);
            // Fixes the icon to a square of iconSize pixels on each side.
            this.icon.presetDimensions(iconSize, iconSize);
            this.icon.setBackgroundColor(SharingDialogAdapter.backgroundColor);
            return root;
        }

        /**
         * Method to fill the cell's dynamic contents into their according positions.
         */
        private void fillData(final PackageManager pm, final SharingServiceItem item) {
            // With a null item the row keeps whatever label and icon it showed before.
            if (item == null) {
                return;
            }
            this.label.setText(item.getApplicationLabel(pm));
            this.icon.setImageDrawable(item.loadIcon(pm));
        }
    }
}
