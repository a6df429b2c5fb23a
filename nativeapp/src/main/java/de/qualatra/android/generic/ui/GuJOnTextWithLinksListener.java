/*
 * Routes taps on links inside an article TextView by the form of the URL. The sponsored-link
 * marker shows an explanation box, PDF, mailto and tel links go to chooser intents, web links are
 * tracked and passed to the app's link handler, and other URLs are first tried as in-app article
 * or section targets. Either constructor sets a MainActivityInterface or an
 * OnGalleryLinkClickListener, and in-app navigation goes to whichever is set. The Context is held
 * weakly, and enable(false) stops all touch handling.
 */
package de.qualatra.android.generic.ui;

import android.content.Context;
import android.net.MailTo;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.NonNull;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.builders.ArticleOpener;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.interfaces.MainActivityInterface;
import de.qualatra.android.generic.interfaces.MainActivityOpenInterface;
import de.qualatra.android.generic.interfaces.OpenExternalUrlInterface;
import de.qualatra.android.generic.model.OnGalleryLinkClickListener;
import de.qualatra.android.generic.tracking.GA;
import de.velbefen.android.generic.ui.VelbefenImageSpan;
import de.velbefen.android.generic.ui.OnTextViewWithLinksTouchListener;
import de.velbefen.android.generic.ui.UnderlineSpan;
import de.velbefen.android.generic.util.IntentUtil;

import java.lang.ref.WeakReference;

/**
 * Generic implementation for handling clicks on links inside article texts.
 */
public class GuJOnTextWithLinksListener extends OnTextViewWithLinksTouchListener {

    /**
     * Forced to true by the gallery constructor; it only decides whether the sponsored explanation
     * box gets extra formatting.
     */
    private boolean isPhotoshow;

    /**
     * Sent through activityInterface before in-app article or section navigation; callers can
     * replace it with setNativeContentTrackingEvent.
     */
    private GA.NavigationEvent nativeContentTrackingEvent = GA.NavigationEvent.CLICKED_LINK_IN_ARTICLE;

    private boolean enabled = true;

    /**
     * Weak, so once the Context is collected onLinkClicked returns false instead of starting
     * intents on a dead Context.
     */
    private WeakReference<Context> mContext;

    protected MainActivityInterface activityInterface;

    protected OnGalleryLinkClickListener onGalleryLinkClickListener;

    public GuJOnTextWithLinksListener(final Context context, final @NonNull MainActivityInterface activityInterface,
                                      final boolean isPhotoshow) {
        mContext = new WeakReference<>(context);
        this.activityInterface = activityInterface;
        this.isPhotoshow = isPhotoshow;
    }

    public GuJOnTextWithLinksListener(final Context context, final @NonNull OnGalleryLinkClickListener onGalleryLinkClickListener) {
        mContext = new WeakReference<>(context);
        this.onGalleryLinkClickListener = onGalleryLinkClickListener;
        this.isPhotoshow = true;
    }

    @Override
    public boolean onTouch(@NonNull View v, @NonNull MotionEvent event) {
        // Short-circuit evaluation means super.onTouch, and so link detection, never runs while
        // disabled.
        return enabled && super.onTouch(v, event);
    }

    @Override
    public boolean onLinkClicked(final String url, final MotionEvent event, final TextView view) {
        final Context c = mContext.get();
        if (c == null) {
            return false;
        }
        // custom links from our webservices
        if (UnderlineSpan.sponsoredLink.equals(url)) {
            onSponsoredLinkClicked(event, view);
        }
        // PDF file (open in any app able to display PDFs)
        else if (url.contains(".pdf")) {
            IntentUtil.pdf(c, Uri.parse(url), c.getString(R.string.app_chooser_pdf));
        }
        // Mailto
        else if (url.startsWith("mailto:")) {
            // MailTo splits the recipient, subject and body out of the mailto URL, so each can be
            // passed separately to the mail intent.
            final MailTo mailtoLink = MailTo.parse(url);
            IntentUtil.mail(c, mailtoLink.getSubject(), mailtoLink.getBody(),
                    c.getString(R.string.app_chooser_email), mailtoLink.getTo());
        }
        // Tel number
        else if (url.startsWith("tel:")) {
            IntentUtil.dial(c, url, c.getString(R.string.app_chooser_dial));
        }
        // Generic web link
        else if (url.startsWith("http://") || url.startsWith("https://")) {
            final GA ga = AppContext.ga();
            ga.externalLinkInArticle(url);
            AppContext.link().handleLinkInsideTextElement(c, url, true);
        } else if (handleUrlNatively(url)) {
            return true;
        } else {
            final GA ga = AppContext.ga();
            ga.externalLinkInArticle(url);
            AppContext.link().handleLinkInsideTextElement(c, url, true);
        }
        return true;
    }

    protected boolean handleUrlNatively(final String url) {
        // A non-null id means the link resolves to app content and opens as a native article.
        final String id = AppContext.link().parseContentIdFromLink(url);

        if (id != null) {
            // The gallery listener takes precedence when both are set, and it receives the full
            // URL instead of the parsed id.
            if (onGalleryLinkClickListener != null) {
                onGalleryLinkClickListener.onArticleClick(url);
            } else if (activityInterface != null) {
                activityInterface.trackNavigation(nativeContentTrackingEvent);

                activityInterface.showArticle(new ArticleOpener.Builder()
                        .build(id));
            }
            // True even when neither listener is set, so the click is consumed without any
            // navigation.
            return true;
        } else if (url.startsWith("/")) {
            // A relative link is opened as a section page inside the app.

            if (onGalleryLinkClickListener != null) {
                onGalleryLinkClickListener.onSectionPageClick(url);
            } else if (activityInterface != null) {
                activityInterface.trackNavigation(nativeContentTrackingEvent);

                activityInterface.showSection(url, null, false, null,
                        MainActivityOpenInterface.SectionSelectedFrom.DEFAULT);
            }
            return true;
        }

        // False makes onLinkClicked fall back to the external-link branch.
        return false;
    }

    public GuJOnTextWithLinksListener setNativeContentTrackingEvent(GA.NavigationEvent nativeContentTrackingEvent) {
        this.nativeContentTrackingEvent = nativeContentTrackingEvent;
        return this;
    }

    public GuJOnTextWithLinksListener enable(final boolean enable) {
        enabled = enable;
        return this;
    }

    /**
     * Shows the sponsored explanation box at the position of the click.
     */
    private void onSponsoredLinkClicked(final MotionEvent event, final TextView tv) {
        // activityInterface is preferred; otherwise the gallery listener serves as the
        // OpenExternalUrlInterface that opens the explanation page.
        SponsoredExplanationHelper.showSponsoredExplanation(tv, event,
                activityInterface == null ? onGalleryLinkClickListener : activityInterface,
                AppContext.modConfig().sponsoredExplanationNeedsExtraFormatting(isPhotoshow));
    }

    @Override
    protected void onSponsorSpanPressed(final TextView textView, final VelbefenImageSpan span) {
        super.onSponsorSpanPressed(textView, span);

        // as soon as the text is scrolled, the sponsor span is not pressed anymore
        textView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Removing itself first makes the listener fire only once, so repeated presses do
                // not pile up observers.
                textView.getViewTreeObserver().removeOnScrollChangedListener(this);

                // set as not pressed anymore
                span.setPressed(false);
                // Redraws the text so the span's unpressed state becomes visible.
                textView.invalidate();
            }
        });
    }
}
