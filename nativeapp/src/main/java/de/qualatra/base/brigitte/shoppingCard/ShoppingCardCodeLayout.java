/*
 * A vertical layout that shows the shopping-card discount code when the product is purchased, and
 * purchase or code-entry buttons when it is not. initialize stores the code and weak references to
 * the activity and scroll helper, then asks the activity for the purchase state to choose which
 * child layout to inflate. A later purchase result reaches onIsPurchasedResult through a weakly
 * held listener: it either unlocks the view or fills in the price label. unlock swaps out the
 * locked content once and asks the fragment helper to recompute heights.
 */
package de.qualatra.base.brigitte.shoppingCard;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import de.qualatra.android.generic.VerticalScrollFragmentHelper;
import de.qualatra.android.generic.tracking.GA;
import de.qualatra.android.generic.util.FragmentUtil;
import de.qualatra.android.generic.util.IntentUtil;
import de.qualatra.android.generic.util.SnackBarHelper;
import de.qualatra.base.brigitte.BrigitteMainActivityHelper;
import de.qualatra.base.brigitte.R;
import de.qualatra.base.brigitte.context.AppContext;
import de.qualatra.base.brigitte.inAppPurchase.SkuDetails;
import de.qualatra.base.brigitte.interfaces.BrigitteMainActivityInterface;

import java.lang.ref.WeakReference;

public class ShoppingCardCodeLayout extends LinearLayout {

    /**
     * The code that is shown and copied once the view is unlocked.
     */
    private String discountCode;
    /**
     * The weak references let the view drop the helper and activity once they are gone; each use
     * checks get() for null.
     */
    private WeakReference<VerticalScrollFragmentHelper> fragHelper;
    /**
     * Set on the first unlock so later calls return at once and do not inflate the unlocked layout
     * twice.
     */
    private boolean unlocked;
    private WeakReference<BrigitteMainActivityInterface> activity;

    public ShoppingCardCodeLayout(Context context) {
        super(context);
        init();
    }

    public ShoppingCardCodeLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShoppingCardCodeLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ShoppingCardCodeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Shared setup for all constructors: full width, content height, children stacked vertically
     * and centred horizontally.
     */
    private void init() {
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER_HORIZONTAL);
        setOrientation(VERTICAL);
    }

    /**
     * This is the entry point after construction: isUnlocked and the click handlers read the
     * activity reference set here, so they need this call first.
     */
    public void initialize(String discountCode, BrigitteMainActivityInterface activity, VerticalScrollFragmentHelper fragHelper) {
        this.discountCode = discountCode;
        this.fragHelper = new WeakReference<>(fragHelper);
        this.activity = new WeakReference<>(activity);

        if (isUnlocked()) {
            unlock();
        } else {
            lock();
        }
    }

    /**
     * Returns the answer the activity has now and passes a listener for a later result; with no
     * live activity it counts as locked.
     */
    private boolean isUnlocked() {
        BrigitteMainActivityInterface bmai = activity.get();
        if (bmai != null) {
            return bmai.isPurchased("de.brigitte.shoppingcard.20170917", new CustomPurchaseListener(this));
        } else {
            return false;
        }
    }

    /**
     * Inflates the locked layout into this view; each button checks that the activity is still
     * alive before acting.
     */
    private void lock() {
        inflate(getContext(), R.layout.shopping_card_code_layout_locked, this);
        findViewById(R.id.button_purchase).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BrigitteMainActivityInterface bmai = activity.get();
                if (bmai != null) {
                    bmai.purchase("de.brigitte.shoppingcard.20170917");
                    AppContext.ga().trackBSCAction(GA.BSCAction.PURCHASE_FROM_DETAIL);
                }
            }
        });

        findViewById(R.id.button_insert).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BrigitteMainActivityInterface bmai = activity.get();
                if (bmai != null) {
                    // The activity interface is cast to FragmentActivity, so the implementation in
                    // use has to be one for this dialog to open.
                    FragmentUtil.showDialogFragment((FragmentActivity) bmai, new ShoppingCardCodeVerifyDialogFragment(), "ShoppingCardCodeVerifyDialogFragment");
                    AppContext.ga().trackBSCAction(GA.BSCAction.ACTIVATE_CODE_DETAIL);
                }
            }
        });

    }

    /**
     * When called from initialize the view has no children and just inflates. When called after a
     * purchase it replaces the locked layout, and because the view's height changes, the scroll
     * helper recomputes heights.
     */
    public void unlock() {
        if (unlocked) {
            return;
        }
        unlocked = true;
        boolean needUpdateFrag = false;

        if (getChildCount() != 0) {
            needUpdateFrag = true;
            removeAllViews();
        }

        inflate(getContext(), R.layout.shopping_card_code_layout_unlocked, this);
        ((TextView) findViewById(R.id.button_code)).setText(discountCode);
        // After removeAllViews, index 0 is the first view of the freshly inflated unlocked layout;
        // clicking or long-clicking it copies the code.
        View viewCode = getChildAt(0);
        OnGeneralTouchListener listener = new OnGeneralTouchListener(discountCode);
        viewCode.setOnClickListener(listener);
        viewCode.setOnLongClickListener(listener);

        if (needUpdateFrag) {
            VerticalScrollFragmentHelper fragHelper = this.fragHelper.get();
            if (fragHelper != null) {
                fragHelper.updateHeights(true);
            }
        }
    }

    /**
     * The price label lives in the locked layout, so this needs that layout to be present and
     * skuDetail to be non-null.
     */
    public void setPrice(SkuDetails skuDetail) {
        ((TextView) findViewById(R.id.button_purchase_price_label)).setText(String.format(getContext().getString(R.string.shopping_purchase_codes_known_price), skuDetail.getPrice()));
    }

    /**
     * Results for any other sku are ignored. A purchased result unlocks the view; a not-purchased
     * result with details shows the price.
     */
    public void onIsPurchasedResult(boolean isPurchased, String sku, SkuDetails skuDetails) {
        if (isPurchased && "de.brigitte.shoppingcard.20170917".equals(sku)) {
            unlock();
        } else if (!isPurchased && "de.brigitte.shoppingcard.20170917".equals(sku) && skuDetails != null) {
            setPrice(skuDetails);
        }
    }

    /**
     * Holds the layout weakly so a pending purchase callback does not keep the view alive; if it
     * has already been collected, the result is dropped.
     */
    private static class CustomPurchaseListener implements BrigitteMainActivityHelper.PurchaseListener {

        private WeakReference<ShoppingCardCodeLayout> reference;

        public CustomPurchaseListener(ShoppingCardCodeLayout cardLayout) {
            reference = new WeakReference<>(cardLayout);
        }

        @Override
        public void onIsPurchasedResult(boolean isPurchased, String sku, SkuDetails skuDetails) {
            ShoppingCardCodeLayout layout = reference.get();
            if (layout != null) {
                layout.onIsPurchasedResult(isPurchased, sku, skuDetails);
            }
        }
    }

    /**
     * A click and a long click both copy the code and show the confirmation message.
     */
    private static class OnGeneralTouchListener implements OnClickListener, OnLongClickListener {

        private String code;
        private String toast;

        public OnGeneralTouchListener(String code) {
            this.code = code;
            // The message text is read once, when the listener is created.
            this.toast = AppContext.context().getString(R.string.shopping_copied_to_clipboard);
        }

        @Override
        public boolean onLongClick(View v) {
            handleClick(v);
            // Returning true consumes the long press.
            return true;
        }

        @Override
        public void onClick(View v) {
            handleClick(v);
        }

        private void handleClick(View v) {
            IntentUtil.copyToClipboard(code, false);
            SnackBarHelper.INSTANCE.makeSnackBar(v, toast, -1).show();
        }
    }

}
