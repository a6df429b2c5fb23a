/*
 * Base RecyclerView holder for image-slider rows that splits setup into two steps. newView
 * attaches the inflated root and lets a subclass find its child views, and bindData records the
 * adapter position and lets the subclass fill in content. It also gives subclasses helpers that
 * show or hide text, make a row span every column of a staggered grid, and ask a
 * ListScrollToListener to scroll back when a caption has moved above the window.
 */
package de.qualatra.android.generic.adapters.imageSliderHolders;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import de.qualatra.android.generic.adapters.ImageSliderAdapter;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.model.itemDetail.ArticleDetailContent;
import de.qualatra.android.generic.ui.GuJOnTextWithLinksListener;
import de.qualatra.android.generic.ui.view.EnhancedRecyclerView;
import de.velbefen.android.generic.util.ViewUtil;

import java.util.List;

public abstract class AbstractHolder extends RecyclerView.ViewHolder implements EnhancedRecyclerView.EnhancedRecyclerViewHolderInterface {
    public ViewGroup root;
    private int position;
    protected ListScrollToListener listScrollToListener;

    public AbstractHolder(View itemView) {
        super(itemView);
    }

    /**
     * @param onTextViewWithLinksTouchListener text might contain links which we need to handle
     */
    public final void newView(View view, GuJOnTextWithLinksListener onTextViewWithLinksTouchListener) {
        // root must be assigned before the subclass hook runs, because subclasses find their child
        // views through it.
        root = (ViewGroup) view;
        newView(onTextViewWithLinksTouchListener);
    }

    protected abstract void newView(GuJOnTextWithLinksListener onTextViewWithLinksTouchListener);

    @Override
    public int getAbsoluteViewPositionWithinRecycler() {
        // Returns the position stored by the last bindData call, or 0 if the holder was never
        // bound.
        return position;
    }

    // region - fillData
    public void bindData(GlideRequests glideRequests, @NonNull List<? extends ArticleDetailContent> data,
                         ImageSliderAdapter.RowHelperImageSlide helper, final int pos, @Nullable final ImageSliderAdapter.OnImageSlideClickedListener listener) {
        // Stored before fillData so the position is already current while the subclass binds.
        this.position = pos;
        fillData(glideRequests, data, helper, pos, listener);
    }

    public abstract void fillData(GlideRequests glideRequests, @NonNull List<? extends ArticleDetailContent> data,
                                  ImageSliderAdapter.RowHelperImageSlide helper, int pos, @Nullable ImageSliderAdapter.OnImageSlideClickedListener listener);

    protected boolean setText(TextView textView, String text, boolean fromHtml) {
        // Null or empty text hides the view and returns false; otherwise the text is set, parsed
        // as HTML when fromHtml is true, and the view is shown.
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
            return false;
        } else {
            textView.setText(fromHtml ? AppContext.link().fromHtml(text, true) : text);
            textView.setVisibility(View.VISIBLE);
            return true;
        }
    }
    // endregion

    protected void setFullSpanWithStaggeredGrid() {
        // New full-span params with matching width and wrapping height replace whatever params the
        // root had before.
        StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT, StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT);
        layoutParams.setFullSpan(true);
        root.setLayoutParams(layoutParams);
    }

    protected void scrollToTopOfCollapsedView(@NonNull ImageSliderAdapter.RowHelperImageSlide rowHelper, @NonNull View caption, boolean isInPhonePortraitDesign){
        int[] captionLocation = ViewUtil.getLocationInWindow(caption);
        // Index 1 is the window y coordinate; a negative value means the caption's top lies above
        // the window, and only then is the listener asked to scroll to the helper's position. The
        // subclass must have set listScrollToListener.
        if (captionLocation[1] < 0) listScrollToListener.scrollToPosition(rowHelper.position, isInPhonePortraitDesign);
    }

    public interface ListScrollToListener {
        void scrollToPosition(int pos, boolean isInPhonePortraitDesign);
    }
}
