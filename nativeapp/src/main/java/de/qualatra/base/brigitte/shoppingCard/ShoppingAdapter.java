/*
 * Adds five shopping-card row types on top of the base section adapter. getItemViewType maps each
 * shopping layout type to 20000 plus 0–4 and remembers where the card row is.
 * getHolderByItemViewType inflates the matching holder, and for the card row it asks for the
 * purchase state to choose a locked or unlocked layout. Purchase results arrive through a weakly
 * held listener at onPurchaseResult. That method either sets performUnlock and rebinds the card
 * row so fillView unlocks it, or passes price details to the card holder's listener.
 */
package de.qualatra.base.brigitte.shoppingCard;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import de.qualatra.android.generic.adapters.SectionAdapter;
import de.qualatra.android.generic.adapters.sectionHolders.AbstractRowHolder;
import de.qualatra.android.generic.advert.AdvertPageHelper;
import de.qualatra.android.generic.helpers.DeepLinkHelper;
import de.qualatra.android.generic.interfaces.GlideFragment;
import de.qualatra.android.generic.model.GujMenuItem;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.base.brigitte.BrigitteMainActivityHelper;
import de.qualatra.base.brigitte.adapters.BrigitteSectionAdapter;
import de.qualatra.base.brigitte.inAppPurchase.SkuDetails;
import de.qualatra.base.brigitte.interfaces.BrigitteMainActivityInterface;
import de.qualatra.base.brigitte.shoppingCard.holders.RowHolderCard;
import de.qualatra.base.brigitte.shoppingCard.holders.RowHolderMap;
import de.qualatra.base.brigitte.shoppingCard.holders.RowHolderPartner;
import de.qualatra.base.brigitte.shoppingCard.holders.RowHolderPartnerTop;
import de.qualatra.base.brigitte.shoppingCard.holders.RowHolderStoreCount;

import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.List;

public class ShoppingAdapter extends BrigitteSectionAdapter {

    /**
     * Offset for the five shopping view types (20000–20004), keeping them apart from the values
     * the base adapter returns.
     */
    private static final int BASE_VIEW_TYPE = 20000;

    /**
     * Holds the synchronous purchase answer only while the card holder is being created. It also
     * carries a later positive result until the card row's next bind, which clears it.
     */
    private boolean performUnlock;
    /**
     * Taken from the most recently created card holder; null until a card row has been created.
     */
    private BrigitteMainActivityHelper.PurchaseListener purchaseListener;

    public ShoppingAdapter(Activity activity, GlideFragment fragment, int viewPortWidth, int viewPortHeight, GujMenuItem item, DeepLinkHelper deepLinkHelper, int sectionIndex, AdvertPageHelper advertPageHelper, boolean hasDrawerMenu, int headerCount) {
        super(activity, fragment, viewPortWidth, viewPortHeight, item, deepLinkHelper, sectionIndex, advertPageHelper, hasDrawerMenu, headerCount);
    }

    /**
     * -1 until getItemViewType meets a BSC_CARD row; after that, the last position reported as the
     * card.
     */
    private int cardIndex = -1;

    @Override
    public AbstractRowHolder getHolderByItemViewType(ViewGroup parent, int viewType) {

        AbstractRowHolder holder;
        View row;
        switch (viewType) {
            case BASE_VIEW_TYPE:
                row = inflater.inflate(RowHolderPartnerTop.getLayoutResId(), parent, false);
                holder = new RowHolderPartnerTop(row);
                break;
            case BASE_VIEW_TYPE + 1:
                row = inflater.inflate(RowHolderPartner.getLayoutResId(), parent, false);
                holder = new RowHolderPartner(row);
                break;
            case BASE_VIEW_TYPE + 2:
                // The returned answer picks the locked or unlocked card layout now, and the
                // listener passed here is how a later result reaches onPurchaseResult.
                performUnlock = ((BrigitteMainActivityInterface) activity).isPurchased("de.brigitte.shoppingcard.20170917", new CustomOnPurchaseListener(this));
                row = inflater.inflate(RowHolderCard.getLayoutResId(performUnlock), parent, false);
                holder = new RowHolderCard(row, performUnlock);
                purchaseListener = ((RowHolderCard) holder).getPurchaseListener();
                // Reset right after use so the following fillView does not run unlock a second
                // time on a holder already built unlocked.
                performUnlock = false;
                break;
            case BASE_VIEW_TYPE + 3:
                row = inflater.inflate(RowHolderMap.getLayoutResId(), parent, false);
                holder = new RowHolderMap(row);
                break;
            case BASE_VIEW_TYPE + 4:
                row = inflater.inflate(RowHolderStoreCount.getLayoutResId(), parent, false);
                holder = new RowHolderStoreCount(row);
                break;
            default:
                // Base view types are built entirely by the superclass, which skips the viewport
                // and createView setup below.
                return super.getHolderByItemViewType(parent, viewType);
        }

        holder.setViewPortSize(viewPortWidth, viewPortHeight);
        holder.createView(row, advertPageHelper);
        return holder;
    }

    @Override
    protected void fillView(AbstractRowHolder holder, AbstractMap.SimpleEntry<SectionAdapter.RowHelper, List<GujSectionEntry>> item, int position) {
        // Only the bind that follows a positive purchase result unlocks the card. The flag is
        // cleared first, so later rebinds of the same row leave it as it is.
        if (position == cardIndex && performUnlock) {
            performUnlock = false;
            ((RowHolderCard) holder).unlock();
        }

        super.fillView(holder, item, position);
    }

    @Override
    public int getItemViewType(int position) {
        SectionAdapter.RowHelper helper = getItem(position).getKey();

        switch (helper.layoutType) {
            case BSC_TEASER_TOP:
                return BASE_VIEW_TYPE;
            case BSC_TEASER:
                return BASE_VIEW_TYPE + 1;
            case BSC_CARD:
                // This records the card position as a side effect; onPurchaseResult relies on it
                // to know which row to refresh.
                cardIndex = position;
                return BASE_VIEW_TYPE + 2;
            case BSC_MAP:
                return BASE_VIEW_TYPE + 3;
            case BSC_STORE_COUNT:
                return BASE_VIEW_TYPE + 4;
            default:
                return super.getItemViewType(position);
        }
    }

    /**
     * Asks for the purchase state again after the in-app service failed to start earlier; the
     * answer arrives through onPurchaseResult.
     */
    public void onStartWithPreviouslyFailedInAppServiceInit() {
        if (activity != null) {
            ((BrigitteMainActivityInterface) activity).isPurchased("de.brigitte.shoppingcard.20170917", new CustomOnPurchaseListener(this));
        }
    }

    /**
     * If the product is purchased and the card row is known, the row is rebound so fillView
     * unlocks it. Otherwise, when SKU details and a card listener exist, the result goes to the
     * card holder with a null sku; this also happens for a purchased result while cardIndex is
     * still -1.
     */
    public void onPurchaseResult(boolean isPurchased, SkuDetails skuDetails) {
        if (isPurchased && cardIndex >= 0) {
            performUnlock = true;
            notifyItemChanged(cardIndex);
        } else if (skuDetails != null && purchaseListener != null) {
            purchaseListener.onIsPurchasedResult(isPurchased, null, skuDetails);
        }
    }

    /**
     * Holds the adapter weakly so a pending purchase callback does not keep it alive; if it has
     * already been collected, the result is dropped.
     */
    private static class CustomOnPurchaseListener implements BrigitteMainActivityHelper.PurchaseListener {

        private WeakReference<ShoppingAdapter> reference;

        public CustomOnPurchaseListener(ShoppingAdapter adapter) {
            reference = new WeakReference<>(adapter);
        }

        @Override
        public void onIsPurchasedResult(boolean isPurchased, String sku, SkuDetails skuDetails) {
            ShoppingAdapter adapter = reference.get();
            if (adapter != null) {
                adapter.onPurchaseResult(isPurchased, skuDetails);
            }
        }
    }

}
