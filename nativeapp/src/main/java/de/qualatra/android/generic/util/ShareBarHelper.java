/*
 * Animates a floating share button into a horizontal bar of share targets and back again. A FAB
 * click slides the button toward the screen middle while the bar widens from zero to the display
 * width. The bar is then filled with one icon per default share service plus a "more" icon. Hiding
 * empties the bar, shrinks it and slides the button back. Atomic flags coordinate the two
 * animations, and a hide requested mid-animation is parked until the sequence finishes. Scrolling,
 * going back, returning from a share, closing the share dialog and fullscreen video all lead into
 * hiding.
 */
package de.qualatra.android.generic.util;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.VerticalScrollFragmentHelper;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.interfaces.OnPageScrollEventListener;
import de.qualatra.android.generic.interfaces.VerticalScrollItemInterface;
import de.qualatra.android.generic.tracking.GA;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ShareBarHelper {

    /**
     * Each animation phase lasts 200 ms; show and hide chain two phases by delaying the second by
     * this amount, so each direction takes about 400 ms.
     */
    private static final long ANIMATION_DURATION = 200;

    private FloatingActionButton fab;

    private LinearLayout shareBar;

    private RelativeLayout fabParent;

    private IntentUtil.OnSharingDialogResultListener listener;

    /**
     * Weak, so this helper does not keep the scroll helper alive; sharing silently does nothing
     * once it has been collected.
     */
    private WeakReference<VerticalScrollFragmentHelper> fragHelper;

    /**
     * Created on the first FAB click and reused for every later show and hide, as is the animator
     * below.
     */
    private TranslateFABAnimation translateFABAnimation;

    private ScaleShareBarAnimator scaleShareBarAnimator;

    /**
     * True while the button may open the bar; cleared when a show starts and set again only when a
     * hide's slide back ends or fullscreen video ends.
     */
    private AtomicBoolean acceptClicksOnFAB = new AtomicBoolean(true);

    /**
     * Guards animate against overlapping runs; cleared when the bar is filled after a show or when
     * the button's slide back ends after a hide.
     */
    private AtomicBoolean animationOngoing = new AtomicBoolean(false);

    /**
     * Set once the bar is filled; hideShareBar acts only when it can flip this from true to false,
     * so repeated hide calls do nothing.
     */
    private AtomicBoolean shareBarVisible = new AtomicBoolean(false);

    /**
     * Set during fullscreen video; each visibility change consults it so that the bar and the
     * button stay gone.
     */
    private AtomicBoolean hideEverything = new AtomicBoolean(false);

    /**
     * A hide requested while animating; only the latest is kept, and onAnimationEnd runs and
     * clears it.
     */
    private Runnable hideOnAnimationEnd;

    /**
     * Marks that a share was launched, so the next fragment resume hides the bar.
     */
    private boolean shareIntentCalled;

    public ShareBarHelper(FloatingActionButton fab, LinearLayout shareBar,
            VerticalScrollFragmentHelper articleFragmentHelper) {
        this.fab = fab;
        this.shareBar = shareBar;
        // The cast requires the FAB to sit directly inside a RelativeLayout; this parent is what
        // gets translated, hidden and shown.
        this.fabParent = (RelativeLayout) fab.getParent();
        this.fragHelper = new WeakReference<>(articleFragmentHelper);

        // Touches and flings on the page hide the bar; the listener holds this helper only weakly.
        articleFragmentHelper.addOnPageScrollEventListener(new OnPageScrolledListener(this));

        init();
    }

    private void onScroll() {
        hideNowOrWhenPossible();
    }

    public void onGoBack() {
        hideNowOrWhenPossible();
    }

    public void onVideoToFullscreen() {
        // Views are hidden at once and clicks are blocked; the following hide call still resets
        // the flags, while hideEverything keeps every view gone.
        hideEverything.set(true);
        acceptClicksOnFAB.set(false);

        shareBar.setVisibility(View.GONE);
        fabParent.setVisibility(View.GONE);
        fab.hide();

        hideNowOrWhenPossible();
    }

    public void onVideoFromFullscreen() {
        fab.show();

        // During an animation the animation callbacks decide the parent's visibility, so it is
        // left alone.
        if (!animationOngoing.get()) {
            fabParent.setVisibility(View.VISIBLE);
        }

        acceptClicksOnFAB.set(true);
        hideEverything.set(false);
    }

    public void onFragmentResume() {
        // Set after the share dialog or an app was opened from the bar, so coming back to the
        // fragment closes the bar.
        if (shareIntentCalled) {
            shareIntentCalled = false;
            hideNowOrWhenPossible();
        }
    }

    public void hideNowOrWhenPossible() {
        // Example: a scroll during the 400 ms show stores this runnable, which runs when
        // inflateShareBar finishes; a second scroll before then only replaces it.
        if (animationOngoing.get()) {
            hideOnAnimationEnd = new Runnable() {
                @Override
                public void run() {
                    hideShareBar();
                }
            };
        }
        else {
            hideShareBar();
        }
    }

    private void init() {
        // An empty listener makes the bar clickable, so taps on its gaps are consumed by the bar
        // instead of reaching the views beneath.
        shareBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Closing or cancelling the share dialog closes the bar; picking a service leaves it open
        // until onFragmentResume.
        listener = new IntentUtil.OnSharingDialogResultListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                hideShareBar();
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
                hideShareBar();
            }

            @Override
            public void onShareServiceSelected(ResolveInfo resolveInfo) {

            }
        };

        // mutate gives this FAB its own drawable state, so the white filter does not tint other
        // uses of the same resource.
        Drawable drawable = ResourcesCompat.getDrawable(fab.getResources(), R
                .drawable.ic_actionbar_share, null).mutate();
        drawable.setColorFilter(Color.WHITE, PorterDuff
                .Mode.SRC_ATOP);
        fab.setImageDrawable(drawable);

        // HTC devices reporting OS version 26 get a plain background color; all others get the
        // selector as a tint list.
        if (Build.MANUFACTURER.contains("HTC") && AppContext.getOsVersion() == 26) {
            fab.setBackgroundColor(fab.getResources().getColor(R.color
                    .shareBarAndFloatingButtonColor));
        }
        else {
            fab.setBackgroundTintList(fab.getResources().getColorStateList(R.color.fab_selector));
        }

        // Used by the translation to place the button relative to the screen edge.
        int margin = AppContext.context().getResources().getDimensionPixelSize(R.dimen
                .fab_margin);

        setClickListener(margin);
    }

    private void inflateShareBar() {
        // A hide was parked during the show, so no items are inflated; the flags are set as if the
        // bar were shown so that hideShareBar passes its visibility check and runs the reverse
        // animation. Posting defers this until the current animator callback has returned.
        if (hideOnAnimationEnd != null) {
            fab.post(new Runnable() {
                @Override
                public void run() {
                    animationOngoing.set(false);
                    shareBarVisible.set(true);
                    onAnimationEnd();
                }
            });

            return;
        }

        // Keeps the button hidden while the bar occupies its place.
        fabParent.setVisibility(View.GONE);

        List<ShareUtil.ShareService> services = ShareUtil.INSTANCE.getDefaultServices(4);
        ViewGroup parent = shareBar;

        // With no services nothing is inflated, but the bar is still marked visible so that a
        // later dialog close or resume hides it; the share dialog opens directly.
        if (services.size() == 0) {
            animationOngoing.set(false);
            shareBarVisible.set(true);
            shareWithIntent(listener);
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        PackageManager packageManager = AppContext.context().getPackageManager();

        // Each service icon shares straight to that app.
        for (final ShareUtil.ShareService app : services) {
            inflateShareBarItem(inflater, parent, app, packageManager).setOnClickListener(new
                    View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            shareTo3rdPartyAppDirectly(app.resolveInfo, app.isEmail());
                        }
                    });
        }

        // The last item opens the general share dialog.
        int iconId = R.drawable.ic_share_more;
        Drawable drawable;

        drawable = AppContext.context().getResources().getDrawable(iconId);
        inflateShareBarItem(inflater, parent, drawable).setOnClickListener(new View.OnClickListener
                () {
            @Override
            public void onClick(View v) {
                shareWithIntent(listener);
            }
        });

        // If fullscreen video started during the show, the bar stays gone.
        shareBar.setVisibility(hideEverything.get() ? View.GONE : View.VISIBLE);

        // The show sequence is complete: the animation flag is cleared and any hide parked
        // meanwhile runs now.
        animationOngoing.set(false);
        shareBarVisible.set(true);

        onAnimationEnd();
    }

    private ImageView inflateShareBarItem(LayoutInflater inflater, ViewGroup parent,
            ShareUtil.ShareService shareService, PackageManager pm) {
        int iconResId = shareService.customIconResId;

        // A nonzero custom id wins; otherwise the activity icon is loaded, which is null when the
        // package manager cannot find it, leaving the image empty.
        Drawable drawableFromPackageManager = (iconResId != 0 ?
                parent.getResources().getDrawable(iconResId) : getApplicationIcon(pm,
                shareService.resolveInfo));

        return inflateShareBarItem(inflater, parent, drawableFromPackageManager);
    }

    private Drawable getApplicationIcon(PackageManager pm, ResolveInfo resolveInfo) {
        try {
            return pm.getActivityIcon(new ComponentName(resolveInfo.activityInfo.packageName,
                    resolveInfo.activityInfo.name));
        }
        catch (PackageManager.NameNotFoundException ex) {
            return null;
        }
    }

    private ImageView inflateShareBarItem(LayoutInflater inflater, ViewGroup parent,
            Drawable drawableFromPackageManager) {
        // Inflated unattached and then added explicitly; the item layout's first child must be the
        // ImageView.
        ViewGroup imageContainerViewGroup = (ViewGroup) inflater.inflate(R.layout.share_bar_item,
                parent, false);

        parent.addView(imageContainerViewGroup);

        ImageView imageView = (ImageView) imageContainerViewGroup.getChildAt(0);
        imageView.setImageDrawable(drawableFromPackageManager);
        return imageView;
    }

    private void showShareBar() {
        // getAndSet lets only one click through until a hide's slide back re-enables clicks.
        if (acceptClicksOnFAB.getAndSet(false)) {
            animate(true);
        }
    }

    private void hideShareBar() {
        if (shareBarVisible.getAndSet(false)) {
            // Items are removed before the shrink, and the button's parent is made visible again
            // so its slide back is seen, unless fullscreen video hides everything.
            shareBar.removeAllViews();
            fabParent.setVisibility(hideEverything.get() ? View.GONE : View.VISIBLE);
            animate(false);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void animate(final boolean showShareBar) {
        // A call made while animating is dropped, which is why callers go through
        // hideNowOrWhenPossible.
        if (animationOngoing.getAndSet(true)) {
            return;
        }

        fab.setClickable(!showShareBar);

        // Show: the button slides at once and the bar widens after 200 ms. Hide: the bar shrinks
        // at once and the button slides back after a 200 ms offset.
        translateFABAnimation.setAnimateToCenter(showShareBar);
        translateFABAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // On show the parent is hidden once the button arrives and the bar replaces it; on
                // hide the slide back is the last phase, so it unlocks clicks, clears the flag and
                // runs any parked hide.
                if (showShareBar) {
                    fabParent.setVisibility(View.GONE);
                }
                else {
                    acceptClicksOnFAB.set(true);
                    animationOngoing.set(false);
                    ShareBarHelper.this.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        scaleShareBarAnimator.setAnimateToShow(showShareBar);

        translateFABAnimation.start();
        scaleShareBarAnimator.start();
    }

    private void onAnimationEnd() {
        // The parked hide runs after animationOngoing has been cleared, so its animate call is not
        // dropped.
        if (hideOnAnimationEnd != null) {
            hideOnAnimationEnd.run();
            hideOnAnimationEnd = null;
        }
    }

    private void shareWithIntent(IntentUtil.OnSharingDialogResultListener listener) {
        VerticalScrollFragmentHelper helper = fragHelper.get();

        // Nothing happens when the scroll helper is gone or has no current item; otherwise the
        // item's URL, kicker and headline go to the share dialog.
        if (helper == null) {
            return;
        }

        VerticalScrollItemInterface article = helper.getCurrentItem();

        if (article != null) {
            shareIntentCalled = true;

            IntentUtil.share(shareBar.getContext(), article
                            .getSharingUrl(), article.getKicker(), article.getHeadline(),
                    shareSource, listener);
        }
    }

    private void shareTo3rdPartyAppDirectly(ResolveInfo resolveInfo, boolean isEmail) {
        // The bar is closed before the item is handed to the chosen app.
        hideShareBar();

        VerticalScrollFragmentHelper helper = fragHelper.get();
        if (helper == null) {
            return;
        }

        final VerticalScrollItemInterface article = helper.getCurrentItem();

        if (article != null) {
            shareIntentCalled = true;

            IntentUtil.shareDirectlyTo3rdPartyApp(shareBar.getContext(), resolveInfo, article,
                    article.getSharingUrl(), shareSource, isEmail);
        }
    }

    /**
     * Tracking source passed with every share started from this bar.
     */
    private static final GA.ShareSource shareSource = GA.ShareSource.SOCIAL_BAR;

    private void setClickListener(final int margin) {
        fab.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onClick(View v) {
                final FloatingActionButton fab = ShareBarHelper.this.fab;
                final LinearLayout shareBar = ShareBarHelper.this.shareBar;

                // Built on the first click rather than in init, because they read the FAB's
                // measured size; every later click reuses them.
                if (translateFABAnimation == null) {
                    translateFABAnimation = new TranslateFABAnimation(margin,
                            fabParent, fab);
                }

                if (scaleShareBarAnimator == null) {
                    scaleShareBarAnimator = new ScaleShareBarAnimator(shareBar);
                }

                showShareBar();
            }
        });
    }

    /**
     * Holds the helper weakly so a registered listener does not keep it alive; isInvalid reports
     * true once it has been collected.
     */
    private static class OnPageScrolledListener implements OnPageScrollEventListener {

        private WeakReference<ShareBarHelper> helper;

        OnPageScrolledListener(ShareBarHelper helper) {
            this.helper = new WeakReference<>(helper);
        }

        @Override
        public void onTouch(MotionEvent ev) {
            ShareBarHelper shareBarHelper = helper.get();

            if (shareBarHelper != null) {
                shareBarHelper.onScroll();
            }
        }

        @Override
        public void onFlingOngoing() {
            ShareBarHelper shareBarHelper = helper.get();

            if (shareBarHelper != null) {
                shareBarHelper.onScroll();
            }
        }

        @Override
        public boolean isInvalid() {
            return helper.get() == null;
        }
    }

    /**
     * Example with AccelerateInterpolator, which squares its input: input 0.5 gives 0.25 normally
     * and 0.75 reverted, and input 0 gives 1, so a reverted animation runs from its end state back
     * to its start.
     */
    private static class ReversibleInterpolator implements Interpolator {
        private final Interpolator interpolator;

        private boolean reverted;

        ReversibleInterpolator(Interpolator interpolator) {
            this.interpolator = interpolator;
        }

        void setReverted(boolean reverted) {
            this.reverted = reverted;
        }

        @Override
        public float getInterpolation(float input) {
            return (reverted ? 1 - interpolator.getInterpolation(input)
                    : interpolator.getInterpolation(input));
        }
    }

    private class TranslateFABAnimation extends TranslateAnimation {
        private final View viewToTranslate;

        TranslateFABAnimation(int margin, View viewToTranslate,
                FloatingActionButton fab) {
            // Example: display width 1080, margin 48, FAB 168 px square and bar height 144 give an
            // X delta of -(540 - 48 - 84) = -408 and a Y delta of 84 + 48 - 72 = 60, using integer
            // division.
            super(0f, -(AppContext.getDisplayWidth() / 2 - margin -
                            fab.getMeasuredWidth() / 2), 0f,
                    fab.getMeasuredHeight() / 2 + margin -
                            fab.getResources().getDimensionPixelSize(R.dimen.share_bar_height) / 2);

            this.viewToTranslate = viewToTranslate;

            // fillAfter keeps the button at its target after the show, and the reverted
            // interpolation later moves it from there back to zero.
            setInterpolator(new ReversibleInterpolator(new AccelerateInterpolator()));
            setDuration(ANIMATION_DURATION);
            setFillAfter(true);
        }

        void setAnimateToCenter(boolean animateToCenter) {
            ((ReversibleInterpolator) getInterpolator()).setReverted(!animateToCenter);
            setStartOffset(animateToCenter ? 0 : ANIMATION_DURATION);
        }

        @Override
        public void start() {
            viewToTranslate.startAnimation(this);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private class ScaleShareBarAnimator extends ValueAnimator implements Animator.AnimatorListener {
        private final View viewToAnimate;
        private boolean animateToShow = true;

        ScaleShareBarAnimator(View viewToAnimate) {
            this.viewToAnimate = viewToAnimate;

            // Bar width runs from 0 to the display width; with the reverted interpolator it runs
            // from the display width down to 0.
            setIntValues(0, AppContext.getDisplayWidth());

            setInterpolator(new ReversibleInterpolator(new DecelerateInterpolator()));
            setDuration(ANIMATION_DURATION);
            setStartDelay(ANIMATION_DURATION);

            addListener(this);

            addUpdateListener(new AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame writes the width in pixels into the bar's layout params and
                    // requests a relayout.
                    ScaleShareBarAnimator.this.viewToAnimate.getLayoutParams().width =
                                                    (Integer) animation.getAnimatedValue();
                    ScaleShareBarAnimator.this.viewToAnimate.requestLayout();
                }
            });
        }

        void setAnimateToShow(boolean animateToShow) {
            this.animateToShow = animateToShow;
            ((ReversibleInterpolator) getInterpolator()).setReverted(!animateToShow);
            setStartDelay(animateToShow ? ANIMATION_DURATION : 0);
        }

        @Override
        public void onAnimationStart(Animator animation) {
            // After the start delay the bar begins at zero width and becomes visible unless
            // fullscreen video is on.
            if (animateToShow) {
                viewToAnimate.getLayoutParams().width = 0;
                viewToAnimate.requestLayout();
                viewToAnimate.setVisibility(hideEverything.get() ? View.GONE :
                        View.VISIBLE);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // A show ends by filling the bar, and a hide ends by removing the shrunk bar from the
            // layout.
            if (animateToShow) {
                inflateShareBar();
            }

            else {
                viewToAnimate.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }
}
