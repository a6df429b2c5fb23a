package de.qualatra.android.generic.ui;

import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.interfaces.OpenExternalUrlInterface;
import de.velbefen.android.generic.util.Log;
import de.velbefen.android.generic.util.MathUtil;

/**
 * Places a shared explanation box next to a clicked sponsored link. The TextView must sit in a
 * RelativeLayout, or in a LinearLayout, where it gets wrapped in one.
 */
public class SponsoredExplanationHelper {

    /**
     * -1 means the dimension is not loaded yet; after the first read it is cached for the whole
     * process.
     */
    private static int arrowTopMargin = -1;

    /**
     * Called via {@link GuJOnTextWithLinksListener} by clicking on a sponsored link within a {@link TextView}.
     *
     * @param tv       the {@link TextView} where the sponsor link is displayed
     * @param event    the {@link MotionEvent} of the sponsor link click
     * @param listener a {@link OpenExternalUrlInterface} for opening the explanation web view activity
     * @param extraFormatting whether or not the explanation box should be formatted different than the default one
     */
    public static void showSponsoredExplanation(final TextView tv, final MotionEvent event,
                                                final OpenExternalUrlInterface listener,
                                                final boolean extraFormatting) {
        // get direct parent as RelativeLayout so the explanation box can be placed on an absolute position
        final ViewParent directParentAnyType = tv.getParent();
        // The parent is read before this call because the call may move the TextView into a new
        // RelativeLayout; the comparison below depends on that order.
        final RelativeLayout directParent = getDirectParent(tv);
        if (directParent == null) {
            return;
        }

        final ViewGroup explanationRoot = getExplanationRoot(directParent);

        // set explanation box link to sponsored link page
        setOnExplanationLinkClickListener(explanationRoot, listener);

        if (extraFormatting) {
            AppContext.modConfig().doSponsoredExplanationExtraFormatting(explanationRoot);
        }

        // set margin of explanation root and arrow tip, relative to the TextView
        final PointF p = new PointF(event.getX(), event.getY());
        // After wrapping, the parents differ and no offset is added.
        if (directParentAnyType == directParent) {
            // only if the direct parent of the TextView is the RelativeLayout
            // this step is necessary to get the correct X and Y position of the click.
            p.x += tv.getLeft();
            p.y += tv.getTop();
        }
        setExplanationRootMargins(explanationRoot, p);

        // Dismiss when the RelativeLayout starts to scroll
        // (otherwise the overlay does not move along)
        directParent.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // The box is hidden, not removed, so it stays in the parent's tag for reuse; the
                // listener unregisters itself and runs only once.
                directParent.getViewTreeObserver().removeOnScrollChangedListener(this);
                explanationRoot.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Returns null, and the box is not shown, when the parent is neither layout type or the
     * TextView is not found among its children.
     */
    private static RelativeLayout getDirectParent(final TextView tv) {
        final ViewGroup parent = (ViewGroup) tv.getParent();
        if (parent instanceof RelativeLayout) {
            return (RelativeLayout) parent;
        }

        if (parent instanceof LinearLayout) {
            // if there is a LinearLayout between this TextView and the RelativeLayout,
            // embed it in a dedicated RelativeLayout, the rest of the code assumes the direct parent is a RelativeLayout.
            // In order to get the RelativeLayout inside the LinearLayout while it still has this text size/weight,
            // manipulate its layout params to look LinearLayoutish

            // save the bottom margin of the TextView -> it is restored after moving the TextView into the RelativeLayout
            final LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) tv.getLayoutParams();
            final int bottomMargin = llParams.bottomMargin;

            final RelativeLayout rl = new RelativeLayout(tv.getContext());
            final LinearLayout.LayoutParams rlParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The wrapper takes over the weight and height so it keeps the TextView's share of the
            // LinearLayout, and the TextView then wraps its content. For example, weight 1 and
            // height 0 move to the wrapper, and the TextView gets weight 0 and WRAP_CONTENT.
            if (llParams.weight > 0) {
                rlParams.weight = llParams.weight;
                rlParams.height = llParams.height;
                llParams.weight = 0;
                llParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            rl.setLayoutParams(rlParams);

            final int idx = parent.indexOfChild(tv);
            if (idx < 0) {
                return null;
            }

            // remove TextView from LL and add RL in the same position
            parent.removeViewAt(idx);
            // Inserting at the same index keeps the order of the siblings.
            parent.addView(rl, idx);

            // add TextView to RL
            rl.addView(tv);

            // restore bottom margin
            final ViewGroup.MarginLayoutParams rParams = (ViewGroup.MarginLayoutParams) tv.getLayoutParams();
            // The margins are set on the params the TextView has after joining the RelativeLayout;
            // the bottom margin comes from before the move.
            rParams.setMargins(rParams.leftMargin, rParams.topMargin, rParams.rightMargin, bottomMargin);

            return rl;
        }

        Log.warn("SponsoredExplanationHelper: direct parent is neither RL, nor LL!");
        return null;
    }

    private static ViewGroup getExplanationRoot(final ViewGroup directParent) {
        // The tag caches one box per parent, so repeated clicks reuse and re-show it instead of
        // stacking new boxes.
        final Object saved = directParent.getTag(R.id.tag_sponsored_explanation);
        if (saved != null) {
            final ViewGroup explanationRoot = (ViewGroup) saved;
            explanationRoot.setVisibility(View.VISIBLE);
            return explanationRoot;
        }
        // add "sponsored explanation" view to parent RL once from inflating the view in xml,
        // then saving the reference in its tag.
        final LayoutInflater inflater = LayoutInflater.from(directParent.getContext());
        // Inflating against the parent without attaching gives RelativeLayout params, which the
        // margin code below casts to MarginLayoutParams.
        final ViewGroup explanationRoot = (ViewGroup) inflater.inflate(R.layout.sponsored_explanation, directParent, false);
        directParent.addView(explanationRoot);
        directParent.setTag(R.id.tag_sponsored_explanation, explanationRoot);
        return explanationRoot;
    }

    private static void setOnExplanationLinkClickListener(final ViewGroup explanationRoot, final OpenExternalUrlInterface listener) {
        final TextView sponsoredLinkTextView = (TextView) explanationRoot.findViewById(R.id.sponsored_explanation_text);
        tintQuestionMarkIcons(sponsoredLinkTextView);

        sponsoredLinkTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The URL string is resolved on each click, not when the listener is set.
                listener.showWebViewActivity(AppContext.context().getString(R.string.url_sponsored_explanation));
            }
        });
    }

    private static void tintQuestionMarkIcons(final TextView sponsoredLinkTextView) {
        final Drawable[] drawables = sponsoredLinkTextView.getCompoundDrawables();
        if (drawables.length > 0) {
            for (Drawable drawable : drawables) {
                // Compound drawable slots without an icon are null and are skipped.
                if (drawable != null) {
                    drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(sponsoredLinkTextView.getContext(), R.color.explanation_question_mark),
                            PorterDuff.Mode.SRC_ATOP));
                }
            }
        }
    }

    private static void setExplanationRootMargins(final ViewGroup explanationRoot, final PointF p) {
        final int explanationRootWidth = explanationRoot.getLayoutParams().width;
        // The box is centred on the click and kept on screen. With a width of 200, a click at x 50
        // gives -50, clamped to 0; on a 1080 wide display, a click at x 1050 gives 950, clamped to
        // 880.
        int marginLeft = (int) (p.x - explanationRootWidth / 2);
        marginLeft = MathUtil.minMaxIn(marginLeft, 0, AppContext.getDisplayWidth() - explanationRootWidth);
        final int marginTop = (int) (p.y + getArrowTopMargin());
        final ViewGroup.MarginLayoutParams lpRoot = (ViewGroup.MarginLayoutParams) explanationRoot.getLayoutParams();
        lpRoot.setMargins(marginLeft, marginTop, 0, 0);

        // The clamped left margin is passed on so the arrow still points at the click after the
        // box has been shifted.
        setArrowTipLeftMargin(p, explanationRoot, marginLeft, explanationRootWidth);

        // apply the new margins
        explanationRoot.requestLayout();
    }

    private static int getArrowTopMargin() {
        if (arrowTopMargin == -1) {
            arrowTopMargin = AppContext.context().getResources().getDimensionPixelOffset(R.dimen.explanation_arrow_top_margin);
        }
        return arrowTopMargin;
    }

    private static void setArrowTipLeftMargin(final PointF p, final ViewGroup explanationRoot,
                                              final int explanationRootMarginLeft, final int explanationRootWidth) {
        final View arrowTip = explanationRoot.findViewById(R.id.arrow_tip);
        final int arrowTipHalfWidth = arrowTip.getLayoutParams().width / 2;
        // With a click at x 50, box margin 0 and an arrow half width of 10, this gives 40. The
        // result is clamped to [half width, box width - half width].
        int arrowTipMarginLeft = (int) (p.x - explanationRootMarginLeft - arrowTipHalfWidth);
        arrowTipMarginLeft = MathUtil.minMaxIn(arrowTipMarginLeft, arrowTipHalfWidth, explanationRootWidth - arrowTipHalfWidth);
        ViewGroup.MarginLayoutParams lpArrow = (ViewGroup.MarginLayoutParams) arrowTip.getLayoutParams();
        lpArrow.setMargins(arrowTipMarginLeft, 0, 0, 0);
    }

    /**
     * Looks up the tag on the TextView's current parent, and does nothing if no box was ever shown
     * there.
     */
    public static void hideExplanationText(final TextView tv) {
        final ViewGroup vp = (ViewGroup) tv.getParent();
        if (vp != null) {
            final Object savedExplanationTextView = vp.getTag(R.id.tag_sponsored_explanation);
            if (savedExplanationTextView != null) {
                ((View) savedExplanationTextView).setVisibility(View.GONE);
            }
        }
    }

}
