/*
 * Binds the first ArticleDetailContent of a slide into an image, title, text and credits, and
 * manages a caption that folds its text to a subclass-given line limit and expands on tap. Per-row
 * state lives in the RowHelperImageSlide passed to fillData: the has-flags, parsed texts, measured
 * textLineCount and isExpanded, so a rebound row restores its fold state. Text is measured once:
 * on the first bind the line limit is lifted and a one-shot global layout listener calls
 * toggleCaption, which reads getLineCount; later binds apply the stored state directly.
 */
package de.qualatra.android.generic.adapters.imageSliderHolders;

import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.adapters.ImageSliderAdapter;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.model.GujImage;
import de.qualatra.android.generic.model.itemDetail.ArticleDetailContent;
import de.qualatra.android.generic.ui.GuJOnTextWithLinksListener;
import de.qualatra.android.generic.util.ParsingUtil;
import de.velbefen.android.generic.ui.view.CustomTypeFaceTextView;
import de.velbefen.android.generic.ui.view.PresetSizeImageView;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class AbstractHolderImage extends AbstractHolder {
    public static int getLayoutResId() {return R.layout.imageslider_image;}
    protected PresetSizeImageView image;
    protected CustomTypeFaceTextView title, text, credits;
    protected ViewGroup caption;
    protected View iconHintToMore;
    /**
     * Kept from newView so each bind can enable link handling depending on whether the text holds
     * an anchor tag.
     */
    private GuJOnTextWithLinksListener onTextViewWithLinksTouchListener;

    public AbstractHolderImage(View itemView, ListScrollToListener listScrollToListener) {
        super(itemView);
        this.listScrollToListener = listScrollToListener;
    }

    @Override
    protected void newView(GuJOnTextWithLinksListener onTextViewWithLinksTouchListener) {
        this.onTextViewWithLinksTouchListener = onTextViewWithLinksTouchListener;
        image = root.findViewById(R.id.image);
        caption = root.findViewById(R.id.caption);
        iconHintToMore = root.findViewById(R.id.icon);
        title = root.findViewById(R.id.title);
        // Text and credits are looked up inside caption, so the layout must nest them there.
        text = caption.findViewById(R.id.text);
        credits = caption.findViewById(R.id.credits);
        text.setOnTouchListener(onTextViewWithLinksTouchListener);
    }

    // region - fillData
    private ImageSliderAdapter.RowHelperImageSlide rowHelper;

    @Override
    public void fillData(GlideRequests glideRequests, @NonNull List<? extends ArticleDetailContent> data,
                         ImageSliderAdapter.RowHelperImageSlide helper, int position, @Nullable ImageSliderAdapter.OnImageSlideClickedListener listener) {
        // Stored so the parameterless toggleCaption called from the caption click listener acts on
        // the state of the current bind.
        rowHelper = helper;
        // fill it with data from the model
        ArticleDetailContent item = data.get(0);
        // title
        String fullTitle = getTitle(item);
        if (!TextUtils.isEmpty(fullTitle)) {
            Spannable fullTitleText;
            // The has-flags are only ever set to true in this method, and the visibility below
            // reads the flag from the helper rather than the local string.
            rowHelper.hasTitle = true;
            title.setText(fullTitleText = AppContext.link().fromHtml(fullTitle, true));
            rowHelper.title = fullTitleText;
        }
        title.setVisibility(rowHelper.hasTitle ? View.VISIBLE : View.GONE);
        // text
        String fullText = getHtmlMarkedUpText(item);
        if (!TextUtils.isEmpty(fullText)) {
            Spannable fullTextText;
            rowHelper.hasText = true;
            text.setText(fullTextText = AppContext.link().fromHtml(fullText, true));
            rowHelper.text = fullTextText;
            // Links are enabled only when the raw HTML contains "<a", checked before parsing.
            onTextViewWithLinksTouchListener.enable(fullText.contains("<a"));
        }
        text.setVisibility(rowHelper.hasText ? View.VISIBLE : View.GONE);
        // credits
        String fullCredits = item.getImageCredits();
        if (!TextUtils.isEmpty(fullCredits)) {
            rowHelper.hasCredits = true;
            setCreditsText(fullCredits);
        }
        // Credits show here only when there are credits and no title or text; with a title or text
        // present, showOrHideCredits decides after measuring.
        credits.setVisibility(!rowHelper.hasCredits || rowHelper.hasTitleOrText() ? View.GONE : View.VISIBLE);
        // image
        fillImage(glideRequests, item, rowHelper, listener);
        // caption
        if (!rowHelper.hasTitleOrText() && !rowHelper.hasCredits) {
            setCaptionVisible(false);
        } else {
            setCaptionVisible(true);
            // A textLineCount of 0 means the text has not been measured yet for this helper.
            if (rowHelper.hasText && rowHelper.textLineCount == 0) {
                // limit text data item has text which has not been measured
                text.removeMaxLinesLimitAndEllipsis(); // we allow infinite lines so that we can measure it below in the global listener
                // The listener holds the caption, holder and helper weakly and fires after the
                // next layout, when getLineCount reflects the unlimited text.
                caption.getViewTreeObserver().addOnGlobalLayoutListener(new CustomOnGlobalLayoutListener(caption, this, rowHelper));
            } else {
                // caption already had onGlobalLayout called
                toggleCaption(rowHelper.isExpanded, rowHelper, false);
            }
        }
    }

    protected void fillImage(GlideRequests glideRequests, @NonNull ArticleDetailContent item, ImageSliderAdapter.RowHelperImageSlide helper, @Nullable final ImageSliderAdapter.OnImageSlideClickedListener listener) {
        loadImage(glideRequests, item);
        // image click listener
        final int pos = item.imageCount;
        if (listener != null) getImageOnClickListenerTrigger().setOnClickListener(v -> listener.onImageSlideClicked(pos, helper, item, image));
    }

    protected void setCaptionVisible(boolean isVisible){
        caption.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    protected View getImageOnClickListenerTrigger() {
        return image;
    }

    private void loadImage(GlideRequests glideRequests, @NonNull ArticleDetailContent item) {
        int imageWidth = getImageWidth();
        // A null or empty image list clears any earlier Glide load into this view and presets a
        // placeholder sized to the display width.
        if (item.images == null || item.images.size() == 0) {
            onNoImageFound(glideRequests, imageWidth);
        } else {
            // there are images, load it
            GujImage fittestImage = (GujImage) item.images.get(0);
            setImageBackground(image, fittestImage.backgroundPlaceholderColor);
            AppContext.factory().getDetailImageLoader(image, imageWidth, 0, null).setPresetParentHeightAsWell(false)
                    .setPresetBackgroundColour(presetBackgroundColourFromImage()).setTagViewWithGujImage(true).setImages(item.images).displayImage(glideRequests);
        }
    }

    private void onNoImageFound(GlideRequests glideRequests, int imageWidth) {
        glideRequests.clear(image); // remove images from former bindings
        // Example: width 1080 gives height 1080 * 2 / 3 = 720, using integer division.
        int imageHeight = imageWidth * 2 / 3;
        image.presetDimensions(imageWidth, imageHeight); // keep width and adapt height to 3:2
        setImageBackground(image, null);
    }

    protected void setImageBackground(PresetSizeImageView image, String bgColor) {
        // A non-null colour string becomes the placeholder background; null falls back to the
        // configured placeholder drawable.
        if (bgColor != null) image.setBackgroundPlaceholderColor(bgColor);
        else image.presetDrawable(AppContext.modConfig().getImagePlaceholder());
    }

    protected String getTitle(@NonNull ArticleDetailContent item){return ParsingUtil.convertTags2Html(item.titleHtml);}

    protected int getImageWidth() {
        return AppContext.getDisplayWidth();
    }

    /**
     * Measures the caption text once it has been laid out and then applies the folded or expanded state.
     */
    private static class CustomOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private WeakReference<View> captionReference;
        private WeakReference<AbstractHolderImage> holderReference;
        private WeakReference<ImageSliderAdapter.RowHelperImageSlide> helperReference;

        private CustomOnGlobalLayoutListener(View caption, AbstractHolderImage holder, ImageSliderAdapter.RowHelperImageSlide helper) {
            captionReference = new WeakReference<>(caption);
            holderReference = new WeakReference<>(holder);
            helperReference = new WeakReference<>(helper);
        }

        @Override
        public void onGlobalLayout() {
            // The listener is removed first so it runs once per registration; if the holder or
            // helper has been garbage collected, nothing is toggled.
            View caption = captionReference.get(); if(caption != null)caption.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            AbstractHolderImage holderImage = holderReference.get();
            ImageSliderAdapter.RowHelperImageSlide rowHelper = helperReference.get();
            if (holderImage != null && rowHelper != null) holderImage.toggleCaption(rowHelper.isExpanded, rowHelper, false);
        }
    }

    protected void toggleCaption() {
        // Without a title or text there is no caption to fold.
        if (this.rowHelper == null || !this.rowHelper.hasTitleOrText()) return;
        // Since hasTitleOrText is true at this point, the check reduces to: the text was measured,
        // fits within the fold limit, and there are no credits, so folding would change nothing
        // and the tap is ignored. With credits the toggle still runs, and showOrHideCredits keeps
        // them visible.
        if (this.rowHelper.textLineCount != 0
                && this.rowHelper.textLineCount <= getFoldedCaptionLineCountLimit(this.rowHelper)
                && (!this.rowHelper.hasTitleOrText()
                || !this.rowHelper.hasCredits))
            return;
        toggleCaption(!this.rowHelper.isExpanded, this.rowHelper, true);
        // After collapsing, the caption's top may sit above the window, so the list is asked to
        // scroll back to the row.
        if (!this.rowHelper.isExpanded) scrollToTopOfCollapsedView(this.rowHelper, caption, isInPhonePortraitDesign());
    }

    private boolean isInPhonePortraitDesign() {
        return !AppContext.useLandscapeLayout();
    }

    protected void toggleCaption(boolean asExpanded, ImageSliderAdapter.RowHelperImageSlide helper, boolean animate) {
        // Measured lazily after layout, so getLineCount reports the full count while the line
        // limit is off. This must precede the steps below, which all compare textLineCount with
        // the fold limit.
        if (helper.hasText && helper.textLineCount == 0) helper.textLineCount = text.getLineCount();
        assignCaptionListener(helper);
        collapseOrExpandText(asExpanded, helper, animate);
        showOrHideCredits(asExpanded, helper);
        showOrHideHintToMore(asExpanded, helper);
        // Stored after applying so a later bind or tap starts from this state.
        helper.isExpanded = asExpanded;
        // The caption height changes with the line limit, so the root is laid out again.
        root.requestLayout();
    }

    protected void collapseOrExpandText(boolean asExpanded, ImageSliderAdapter.RowHelperImageSlide helper, boolean animate) {
        if (asExpanded) {
            if (helper.hasText) text.removeMaxLinesLimitAndEllipsis();
        } else if (helper.hasText) limitText(helper);
    }

    protected void showOrHideCredits(boolean asExpanded, ImageSliderAdapter.RowHelperImageSlide helper) {
        // credits present? in parallel with text
        if (helper.hasCredits) {
            // Credits hide only when folded, with a title or text, and with text longer than the
            // limit. Example with limit 3: 5 lines folded hides them, while 5 lines expanded or 2
            // lines folded shows them.
            credits.setVisibility(!asExpanded && helper.hasTitleOrText() && helper.textLineCount > getFoldedCaptionLineCountLimit(helper) ?
                    View.GONE : View.VISIBLE);
        }
    }

    private void showOrHideHintToMore(boolean asExpanded, ImageSliderAdapter.RowHelperImageSlide helper) {
        // With limit 3 and 4 measured lines the hint shows while folded and hides when expanded;
        // with 3 lines it never shows.
        getIconHintToMore().setVisibility(!asExpanded && helper.textLineCount > getFoldedCaptionLineCountLimit(helper) ? View.VISIBLE : View.GONE);
    }

    protected View getIconHintToMore() {
        return iconHintToMore;
    }

    protected boolean assignCaptionListener(ImageSliderAdapter.RowHelperImageSlide helper) {
        // toggle collapse/expand only if there are more than the number of maximum lines of text
        if (helper.textLineCount > getFoldedCaptionLineCountLimit(helper)) {
            caption.setOnClickListener(view -> toggleCaption());

            return true;
        } else {
            // Clearing matters because holders are reused: a row whose text fits must not keep a
            // tap handler from an earlier bind. An unmeasured count of 0 also lands here.
            caption.setOnClickListener(null);
            return false;
        }
    }

    protected void limitText(ImageSliderAdapter.RowHelperImageSlide helper) {
        // Folded text is cut to the subclass limit with an ellipsis at the end.
        text.setMaxLinesAndEllipsizeAtTheEnd(getFoldedCaptionLineCountLimit(helper));
    }

    protected abstract int getFoldedCaptionLineCountLimit(ImageSliderAdapter.RowHelperImageSlide helper);
    protected abstract void setCreditsText(String credits);
    protected abstract String getHtmlMarkedUpText(ArticleDetailContent item);
    /**
     * Passed to the detail image loader's setPresetBackgroundColour; subclasses may return false.
     */
    protected boolean presetBackgroundColourFromImage() {return true;}

    // endregion
}
