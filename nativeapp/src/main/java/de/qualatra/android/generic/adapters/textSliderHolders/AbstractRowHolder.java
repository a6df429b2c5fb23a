package de.qualatra.android.generic.adapters.textSliderHolders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.interfaces.MainActivityInterface;
import de.qualatra.android.generic.model.itemDetail.TextSliderContent;

import java.util.AbstractMap;
import java.util.HashSet;

/**
 * This is the base class for all row holders of the {@link TextSliderAdapter}. This class provides methods to bind
 * data to the new views and return them for the adapter to display.
 *
 */
public abstract class AbstractRowHolder extends RecyclerView.ViewHolder {

    protected ViewGroup root;

    public AbstractRowHolder(View itemView) {
        super(itemView);
    }

    /**
     * itemView must be a ViewGroup or the cast throws.
     */
    public void createView(final MainActivityInterface mainActivity, final View itemView) {
        this.root = (ViewGroup) itemView;
        // root is set on the line before, so the subclass overload can look its views up from
        // root.
        createView(mainActivity, root);
    }

    /**
     * Subclasses look up their child views here; when reached through the View overload, root is
     * already set.
     */
    public abstract void createView(final MainActivityInterface mainActivity, final ViewGroup itemView);

    /**
     * This method is called to bind data to the row holder. As soon as the row holder get visible the index and
     * element to display will be responsibly chosen.
     *
     * @param context     A {@link Context} to get resources oder build something
     * @param glide       A {@link GlideRequests} to load images
     * @param data        The data this row is responsible to display
     * @param alreadySeen A {@link HashSet} of already seen/created element declared by its position
     * @param position    The position of this row within the adapter
     * @param total       the total amount of elements the adapter consists
     */
    public abstract void fillView(final Context context,
                                  final MainActivityInterface mainActivity,
                                  final GlideRequests glide,
                                  final AbstractMap.SimpleEntry<RowHelperText, TextSliderContent> data,
                                  final HashSet<Integer> alreadySeen,
                                  final int position,
                                  final int total);
}
