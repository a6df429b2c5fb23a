/*
 * Feeds a RecyclerView with text slides and ad banners. setData turns each content entry into a
 * row helper paired with its content, numbering rows and text slides, then lets subclasses adjust
 * the list before it is stored. View type 1 is a text row built by the subclass, and type 0 is an
 * advert row inflated here. Binding passes each holder the activity, Glide requests, the adapter's
 * shared banner set, its position and the total text slide count.
 */
package de.qualatra.android.generic.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.qualatra.android.generic.adapters.textSliderHolders.AbstractRowHolder;
import de.qualatra.android.generic.adapters.textSliderHolders.AbstractRowHolderText;
import de.qualatra.android.generic.adapters.textSliderHolders.RowHelperText;
import de.qualatra.android.generic.adapters.textSliderHolders.RowHolderAdvert;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.interfaces.GlideFragment;
import de.qualatra.android.generic.interfaces.MainActivityInterface;
import de.qualatra.android.generic.model.itemDetail.TextSliderContent;
import de.qualatra.android.generic.ui.view.EnhancedRecyclerView;

import java.util.AbstractMap;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static de.qualatra.android.generic.model.itemDetail.TextSliderContent.TextSliderContentType.BANNER;
import static de.qualatra.android.generic.model.itemDetail.TextSliderContent.TextSliderContentType.TEXT;

public abstract class TextSliderAdapter extends AbstractRecyclerViewAdapter<AbstractMap.SimpleEntry<RowHelperText, TextSliderContent>, AbstractRowHolder> {

    public enum WrapState {
        LINES_LESS_THAN_LIMIT,
        COLLAPSED,
        EXPANDED
    }

    private GlideRequests glideRequests;
    /**
     * Created once per adapter and handed to every holder on bind; setData does not reset it.
     */
    private HashSet<Integer> bannersLoaded;
    protected MainActivityInterface mainActivityInterface;
    private EnhancedRecyclerView list;
    /**
     * Counts TEXT slides of the current data. Each call to setData starts the count again from
     * zero, so slide numbers begin at 1 for every new data set.
     */
    protected int textSlidesCount;

    public TextSliderAdapter(final MainActivityInterface mainActivityInterface, final Activity activity, final GlideFragment glideFragment, final EnhancedRecyclerView list) {
        super(activity);
        this.mainActivityInterface = mainActivityInterface;
        this.list = list;
        this.glideRequests = glideFragment.getGlide();
        this.bannersLoaded = new HashSet<>();
    }

    public boolean limitTextLength() {
        return true;
    }

    public void setData(final List<TextSliderContent> data, final String adTile, final String adCategory) {

        List<SimpleEntry<RowHelperText, TextSliderContent>> items = new ArrayList<>(data.size());
        // i counts only accepted rows. Example: [TEXT, other, BANNER, TEXT] gives row indexes 0, 1
        // and 2, text slide numbers 1 and 2, and textSlidesCount ends at 2.
        int i = 0;
        // Reset before the loop because createHelper pre-increments it for each TEXT entry.
        textSlidesCount = 0;

        for (TextSliderContent content : data) {

            final RowHelperText helper = createHelper(content, i, adTile, adCategory);

            if (helper == null) {
                continue;
            } else {
                i ++;
            }

            items.add(new SimpleEntry<>(helper, content));
        }

        // Runs before setItems, so subclasses can change the list before the adapter uses it.
        onPostItemsCreated(items);
        setItems(items);
    }

    @Nullable
    protected RowHelperText createHelper(TextSliderContent content, int i, String adTile, String adCategory) {
        RowHelperText helper;

        // TEXT gets the row index and a 1-based slide number, BANNER gets the row index plus its
        // ad position, ad unit code and the tile and category from setData, and any other type
        // returns null and is skipped.
        if (content.getType() == TEXT) {
            helper = new RowHelperText(
                    i,
                    ++ textSlidesCount
            );
        } else if (content.getType() == BANNER) {
            helper = new RowHelperText(
                    i,
                    content.getAdPosition(),
                    content.getAdUnitCode(),
                    adTile,
                    adCategory
            );
        } else {
            helper = null;
        }
        return helper;
    }

    @NonNull @Override
    public AbstractRowHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        // create a new view
        return getRowHolderByType(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull final AbstractRowHolder holder, final int position) {
        // textSlidesCount is the total for the whole data set, not the number of text slides up to
        // this row.
        holder.fillView(activity, mainActivityInterface, glideRequests, items.get(position), bannersLoaded, position, textSlidesCount);
    }

    @Override
    public int getItemViewType(final int position) {
        // Returns 0 when there are no items.
        if (items == null || items.size() == 0) return 0;

        // Must agree with getRowHolderByType: 1 for TEXT, 0 for BANNER and every other type.
        switch(items.get(position).getValue().getType()) {
            case TEXT:
                return 1;
            case BANNER:
            default:
                return 0;
        }
    }

    public void onOrientationChanged() {

    }

    public EnhancedRecyclerView getList() {
        return list;
    }

    abstract protected AbstractRowHolderText getNewRowHolderText(ViewGroup parent);

    @SuppressLint("InflateParams")
    protected AbstractRowHolder getRowHolderByType(final ViewGroup parent, final int viewType) {

        AbstractRowHolder rowHolder;

        if (viewType == 1) {        // TEXT
            rowHolder = getNewRowHolderText(parent);
        } else {                    // BANNER
            // Inflated against parent with attachToRoot false, so the parent's layout params apply
            // while RecyclerView attaches the view itself.
            final View parentView = inflater.inflate(RowHolderAdvert.getLayoutResId(), parent, false);
            rowHolder = new RowHolderAdvert(parentView);
            rowHolder.createView(mainActivityInterface, parentView);
        }
        return rowHolder;
    }

    /**
     * Does nothing by default; subclasses may override it to reshape items in place.
     */
    protected void onPostItemsCreated(List<SimpleEntry<RowHelperText, TextSliderContent>> items) {
    }
}
