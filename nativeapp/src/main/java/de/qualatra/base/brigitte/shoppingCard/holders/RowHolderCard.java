/*
 * Renders the shopping section's header card in one of two layouts, chosen by the unlocked flag.
 * The locked layout has buttons that start a purchase, open a code-entry dialog or open an info
 * article; the unlocked layout has a download slot that mirrors EMagDownloader's state. createView
 * must run before bindData because it looks up the views both use, and it registers a listener
 * with the shared EMagDownloader.INSTANCE so that state changes re-render the slot. Callbacks hold
 * the activity and this holder only through weak references. setPrice fills the locked purchase
 * button, and unlock switches a locked holder to the unlocked layout in place.
 */
package de.qualatra.base.brigitte.shoppingCard.holders;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import de.qualatra.android.generic.adapters.SectionAdapter;
import de.qualatra.android.generic.builders.ArticleOpener;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.tracking.GA;
import de.qualatra.android.generic.util.FragmentUtil;
import de.qualatra.base.brigitte.BrigitteMainActivityHelper;
import de.qualatra.base.brigitte.R;
import de.qualatra.base.brigitte.context.AppContext;
import de.qualatra.base.brigitte.inAppPurchase.SkuDetails;
import de.qualatra.base.brigitte.interfaces.BrigitteMainActivityInterface;
import de.qualatra.base.brigitte.shoppingCard.EMagDownloader;
import de.qualatra.base.brigitte.shoppingCard.ShoppingCardCodeVerifyDialogFragment;

import java.lang.ref.WeakReference;
import java.util.List;

public class RowHolderCard extends AbstractRowHolderShopping {

    /**
     * Decides which view fields exist: when true only downloadLayoutRoot is set, otherwise only
     * the button fields are set, so any code touching one group must check this flag first.
     */
    private boolean unlocked;
    private View buttonPurchase, buttonInsert, buttonMore;
    private TextView buttonPurchasePrice;
    private SkuDetails skuDetails;
    private ViewGroup downloadLayoutRoot;
    /**
     * Last state rendered into the download slot. It starts as null, so the first inflateEmagPdf
     * call with a non-null state always renders.
     */
    private EMagDownloader.DownloadState lastDownloadState = null;
    /**
     * Makes sure rebinding the same locked holder assigns the button click listeners only once.
     */
    private boolean listenersAssigned;
    /**
     * Weak so that callbacks do not keep the activity reachable; the open-PDF click reads it only
     * at click time.
     */
    private WeakReference<Activity> activityReference;

    /**
     * Must agree with the unlocked flag later passed to the constructor, because createView looks
     * up ids from only one of the two layouts.
     */
    public static int getLayoutResId(boolean unlocked) {
        return unlocked ? R.layout.list_section_shopping_header : R.layout.list_section_shopping_header_locked;
    }

    public RowHolderCard(View view, boolean unlocked) {
        super(view);
        this.unlocked = unlocked;
    }

    @Override
    protected void createView(ViewGroup viewGroup) {
        if (this.unlocked) {
            findUnlockedViews();
        } else {
            this.buttonPurchase = root.findViewById(R.id.button_purchase);
            this.buttonPurchasePrice = buttonPurchase.findViewById(R.id.button_purchase_price_label);
            this.buttonInsert = root.findViewById(R.id.button_insert);
            this.buttonMore = root.findViewById(R.id.more_info);
        }

        // Each createView call adds a new listener. It holds this holder weakly and reports
        // isValid false once the holder is collected.
        EMagDownloader.INSTANCE.addOnDownloadStateChangedListener(new OnEmagDownloadStateChangedListener(this));
    }

    private void findUnlockedViews() {
        // With a 1080 px viewport width the height becomes 1080 * 187 / 320 = 631 px, because the
        // product is taken before integer division.
        View card = root.findViewById(R.id.card);

        // card height keeps a 320:187 ratio to the viewport width
        card.getLayoutParams().height = viewPortWidth * 187 / 320;

        this.downloadLayoutRoot = root.findViewById(R.id.download_layout_parent);
    }

    @Override
    public void bindData(final Activity activity, GlideRequests glide, List<GujSectionEntry> items, SectionAdapter.RowHelper rowHelper, final SectionAdapter.OnSectionItemClickListener itemClickLst, final int sec) {
        // Refreshed on every bind so that the open-PDF click uses the most recently bound
        // activity.
        activityReference = new WeakReference<Activity>(activity);
        if (unlocked) {
            onDataFilled(rowHelper, sec, itemClickLst, root);
            // Re-renders the download slot only if the downloader state changed since the last
            // render.
            inflateEmagPdf();
        } else if (!listenersAssigned) {
            listenersAssigned = true;

            // The purchase and info clicks cast the activity to BrigitteMainActivityInterface and
            // the code button casts it to FragmentActivity, so an activity of another type throws
            // ClassCastException at click time.
            buttonPurchase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BrigitteMainActivityInterface) activity).purchase("de.brigitte.shoppingcard.20170917");
                    AppContext.ga().trackBSCAction(GA.BSCAction.PURCHASE_FROM_INDEX);
                }
            });

            buttonInsert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentUtil.showDialogFragment((FragmentActivity) activity, new ShoppingCardCodeVerifyDialogFragment(), "ShoppingCardCodeVerifyDialogFragment");
                    AppContext.ga().trackBSCAction(GA.BSCAction.ACTIVATE_CODE_INDEX);
                }
            });

            buttonMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BrigitteMainActivityInterface bmai = (BrigitteMainActivityInterface) activity;
                    bmai.trackNavigation(GA.NavigationEvent.CLICKED_SHOPPING_INFO);
                    bmai.showArticle(new ArticleOpener.Builder().build("/10905162", GujSectionEntry.ArticleType.STANDARD));
                }
            });

            // Shows a price that setPrice stored before the buttons were wired; later prices go
            // straight through setPrice.
            if (skuDetails != null)
                displayPrice();
        }
    }

    private void inflateEmagPdf() {
        // The assignment inside the comparison stores the current state and compares it with the
        // previous one. Example: DOWNLOADING followed by DOWNLOADING does nothing, while
        // DOWNLOADING followed by DOWNLOADED swaps the layout.
        if (unlocked && lastDownloadState != (lastDownloadState = EMagDownloader.INSTANCE.getState())) {
            switch (lastDownloadState) {
                case WAITING:
                    inflateDownloadLayout(R.layout.shopping_card_pdf_waiting);

                    ProgressBar downloadProgressWaiting = downloadLayoutRoot.findViewById(R.id.pdf_progress_waiting);
                    downloadProgressWaiting.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                    break;
                case DOWNLOADING:
                    inflateDownloadLayout(R.layout.shopping_card_pdf_downloading);
                    final ProgressBar downloadProgress = downloadLayoutRoot.findViewById(R.id.pdf_progress_downloading);
                    // Starts from the downloader's current progress, so a holder bound
                    // mid-download does not show zero; the listener then keeps the bar updated.
                    downloadProgress.setProgress(EMagDownloader.INSTANCE.getProgress());
                    // On success or failure the listener calls inflateEmagPdf, which re-reads the
                    // state and swaps the layout only if the state changed.
                    EMagDownloader.INSTANCE.setOnProgressListener(new EMagDownloader.OnProgressListener() {
                        @Override
                        public void onProgress(int progress) {
                            downloadProgress.setProgress(progress);
                        }

                        @Override
                        public void onSuccess() {
                            inflateEmagPdf();
                        }

                        @Override
                        public void onFail() {
                            inflateEmagPdf();
                        }
                    });
                    break;
                case DOWNLOADED:
                    inflateDownloadLayout(R.layout.shopping_card_pdf_downloaded);
                    View ctaButton = downloadLayoutRoot.findViewById(R.id.button_pdf_open);
                    ctaButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // If the activity has already been collected, null is passed to
                            // openEmagIn3rdPartyApp.
                            EMagDownloader.openEmagIn3rdPartyApp(activityReference.get());
                        }
                    });
                    break;
                // Any other state leaves the previously inflated content in place.
                default:
                    break;
            }
        }
    }

    private void inflateDownloadLayout(int layoutRes) {
        // Clears the slot first so that only one state layout is shown at a time. Inflating with
        // attachToRoot false and then calling addView keeps the parent-derived layout params.
        downloadLayoutRoot.removeAllViews();
        ViewGroup childView = (ViewGroup) LayoutInflater.from(root.getContext()).inflate(layoutRes, downloadLayoutRoot,
                false);
        downloadLayoutRoot.addView(childView);
    }

    /**
     * Does nothing when already unlocked. Otherwise it replaces root's children with the unlocked
     * inner layout and finds the download slot, which is then filled on the next bindData.
     */
    public void unlock() {
        if (!this.unlocked) {
            this.unlocked = true;

            root.removeAllViews();
            View.inflate(root.getContext(), R.layout.list_section_shopping_header_inner, root);
            findUnlockedViews();
        }
    }

    /**
     * Passing null clears the stored details but leaves the label's current text unchanged.
     */
    public void setPrice(SkuDetails details) {
        skuDetails = details;
        if (skuDetails != null) {
            displayPrice();
        }
    }

    /**
     * Only valid in the locked layout, the only one where buttonPurchasePrice is set.
     */
    private void displayPrice() {
        buttonPurchasePrice.setText(skuDetails.getPrice());
    }

    public BrigitteMainActivityHelper.PurchaseListener getPurchaseListener() {
        return new OnPurchaseDownloadedListener(this);
    }

    /**
     * Forwards a price only when the item is not purchased and details are present, and drops it
     * if the holder has been collected.
     */
    private static class OnPurchaseDownloadedListener implements BrigitteMainActivityHelper.PurchaseListener {
        WeakReference<RowHolderCard> reference;

        OnPurchaseDownloadedListener(RowHolderCard rowHolderCard) {
            reference = new WeakReference<RowHolderCard>(rowHolderCard);
        }

        @Override
        public void onIsPurchasedResult(boolean isPurchased, String sku, SkuDetails details) {
            if (!isPurchased && details != null && reference.get() != null) {
                reference.get().setPrice(details);
            }
        }
    }

    /**
     * Holds the holder weakly; isValid turns false once it is collected, and state changes after
     * that are ignored.
     */
    private static class OnEmagDownloadStateChangedListener implements EMagDownloader.OnDownloadStateChangedListener {
        WeakReference<RowHolderCard> reference;

        OnEmagDownloadStateChangedListener(RowHolderCard rowHolderCard) {
            reference = new WeakReference<RowHolderCard>(rowHolderCard);
        }

        @Override
        public void onDownloadStateChanged(EMagDownloader.DownloadState state) {
            if (reference.get() != null) {
                reference.get().inflateEmagPdf();
            }
        }

        @Override
        public boolean isValid() {
            return reference.get() != null;
        }
    }
}
