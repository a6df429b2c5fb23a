/*
 * Wraps a Brigitte main activity to run in-app billing for the shopping card product and to start
 * the e-magazine downloader when the navigation drawer holds a BSC entry. The public entry points
 * isPurchased, purchase and consumePurchase reuse the one IabHelper once its setup is done.
 * Otherwise they create it, run startSetup and continue inside the setup callback. Results reach
 * callers through PurchaseListener callbacks, broadcasts that carry EXTRAS_MESSAGE, AppContext
 * preferences and ShoppingUtil. The hosting activity must forward onActivityResult so purchase
 * flows can complete, and must forward onDestroy so the billing helper is disposed.
 */
package de.qualatra.base.brigitte;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.widget.Toast;

import de.qualatra.android.generic.MainActivityAbstract;
import de.qualatra.android.generic.model.GujMenuItem;
import de.qualatra.android.generic.search.AbstractSearchFragment;
import de.qualatra.base.brigitte.context.AppContext;
import de.qualatra.base.brigitte.inAppPurchase.IabHelper;
import de.qualatra.base.brigitte.inAppPurchase.IabResult;
import de.qualatra.base.brigitte.inAppPurchase.Inventory;
import de.qualatra.base.brigitte.inAppPurchase.Purchase;
import de.qualatra.base.brigitte.inAppPurchase.SkuDetails;
import de.qualatra.base.brigitte.interfaces.BrigitteMainActivityBaseInterface;
import de.qualatra.base.brigitte.shoppingCard.EMagDownloader;
import de.qualatra.base.brigitte.shoppingCard.ShoppingUtil;
import de.velbefen.android.generic.util.Log;

import java.util.Collections;
import java.util.List;

/**
 * Extends ContextWrapper around the activity, so unregisterReceiver in onDestroy runs against it.
 * The type bound lets the helper call methods from both MainActivityAbstract and
 * BrigitteMainActivityBaseInterface on the same object.
 */
public class BrigitteMainActivityHelper<ACTIVITY extends MainActivityAbstract & BrigitteMainActivityBaseInterface> extends ContextWrapper 
{
	/**
	 * Request code passed to launchPurchaseFlow; onActivityResult claims only results that carry
	 * this code.
	 */
	private static final int BSC_PURCHASE_REQUEST_CODE = 234;
	/**
	 * Product id looked up in every queried inventory; when a purchase exists under it, the
	 * listener is told this id rather than the productId that was asked for.
	 */
	private static final String BSC_SKU = "de.brigitte.shoppingcard.20170917";
	/**
	 * Broadcast actions are sent through the activity; all but this first one carry the IabResult
	 * or purchase message under EXTRAS_MESSAGE.
	 */
	private static final String BROADCAST_CANNOT_HANDLE_ACTIVITY_RESULT = "de.brigitte.mobile.android.inAppPurchase.BROADCAST_CANNOT_HANDLE_ACTIVITY_RESULT";
	private static final String BROADCAST_INIT_PURCHASE_SERVICE_FAILED = "de.brigitte.mobile.android.inAppPurchase.BROADCAST_INIT_PURCHASE_SERVICE_FAILED";
	private static final String BROADCAST_INIT_PURCHASE_SERVICE_SUCCESS = "de.brigitte.mobile.android.inAppPurchase.BROADCAST_INIT_PURCHASE_SERVICE_SUCCESS";
	private static final String BROADCAST_PURCHASE_FAILED = "de.brigitte.mobile.android.inAppPurchase.BROADCAST_PURCHASE_FAILED";
	private static final String EXTRAS_MESSAGE = "EXTRAS_MESSAGE";
	// second part of the billing public key, the first part comes from the string resources
	private static final String IAP_KEY_SUFFIX = "IN_APP_BILLING_KEY_PLACEHOLDER";

	private final ACTIVITY activity;
	
	/**
	 * Created lazily by either initialize method and shared by all billing calls. onDestroy
	 * disposes it and sets it to null, so a later call builds a new helper.
	 */
	private IabHelper iabHelper;
	/**
	 * Built once and added again to the UI component context on each initEmagDownloader call.
	 */
	private BroadcastReceiver networkFoundReceiver;
	private BroadcastReceiver customLogoShownReceiver;
	
	public BrigitteMainActivityHelper(ACTIVITY activity)
	{
		super(activity);
		this.activity = activity;
	}
	
	/**
	 * Opens the search fragment as a recipe search. A non-empty query parameter, e.g.
	 * query=kuchen, becomes the prefilled search text; otherwise only the search type is set.
	 * menuItem is not used.
	 */
	public void handleMenuDeepLink(GujMenuItem menuItem, Uri url)
	{
		Bundle arguments = new Bundle();
		String query = url.getQueryParameter("query");
		if(!TextUtils.isEmpty(query))
		arguments.putString("AbstractSearchFragment.EXTRAS_SEARCH_QUERY", query);
		arguments.putSerializable("AbstractSearchFragment.EXTRAS_SEARCH_TYPE", AbstractSearchFragment.SearchType.RECIPE);
		activity.showSearchFragment(null, arguments);
	}

	/**
	 * Returns true for every result with BSC_PURCHASE_REQUEST_CODE, even when no IabHelper exists
	 * to handle it, so the activity skips its own handling. Every other code returns false.
	 */
	protected boolean onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		boolean handled = false;
		if (requestCode == BSC_PURCHASE_REQUEST_CODE)
		{
    		Log.debug("IAP onActivityResult req: " + requestCode + ", res:" + resultCode);
    		if (iabHelper == null)
    		{
    			// With no helper, for example after onDestroy, the purchase result is dropped and
    			// only this broadcast reports it.
    			activity.sendBroadcast(new Intent(BROADCAST_CANNOT_HANDLE_ACTIVITY_RESULT));
    		}
    		else
    		{
    			iabHelper.handleActivityResult(requestCode, resultCode, data);
    		}
    		handled = true;
		}
		return handled;
	}
	
	/**
	 * Returns the cached answer at once: true when prefs list the product or hold a valid magazine
	 * code, and then no listener call happens. When false, an inventory query starts and the real
	 * answer arrives later through purchaseListener.
	 */
	public boolean isPurchased(final String productId, final PurchaseListener purchaseListener)
	{
		boolean purchased = AppContext.prefs().isInAppPurchasePurchased(productId) || AppContext.prefs().hasValidMagazineCode();
		if (purchased)
		{
			Log.debug("Already purchased, from prefs.");
		}
		else if (iabHelper != null && iabHelper.setupDone())
		{
			purchaseQueryInventory(productId, purchaseListener, true);
		}
		else
		{
			initializeIabHelperAndQueryPurchase(productId, purchaseListener, true);
		}
		return purchased;
	}
	
	/**
	 * queryDetails is passed on as the SKU-details flag of the inventory query. When setup fails,
	 * the listener gets false with no details.
	 */
	private void initializeIabHelperAndQueryPurchase(final String productId, final PurchaseListener purchaseListener, final boolean queryDetails)
	{
		if(iabHelper == null)
		{
			iabHelper = new IabHelper(activity, activity.getString(R.string.in_app_purchase_api_key) + IAP_KEY_SUFFIX);
			iabHelper.enableDebugLogging(true);
		}
		
		// startSetup also runs when a helper already exists but its setup is not done.
		iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

			@Override
			public void onIabSetupFinished(
					de.qualatra.base.brigitte.inAppPurchase.IabResult result) {

				if(!result.isSuccess())
				{
					Log.debug("IAP not working");
					broadcastSetupFail(activity, result.getMessage());
					if (purchaseListener != null)
					{
						purchaseListener.onIsPurchasedResult(false, productId, null);
					}
				}
				else
				{
					broadcastSetupSuccess(activity, result.getMessage());
					Log.debug("IAP working");
					purchaseQueryInventory(productId, purchaseListener, queryDetails);
				}
			}
		});
	}
	
	/**
	 * Asynchronous query limited to productId. If BSC_SKU is owned, it is stored in prefs, the
	 * subscription is tracked and the downloader starts. A failed query, a missing purchase or a
	 * null inventory all end in a false result for productId.
	 */
	private void purchaseQueryInventory(final String productId, final PurchaseListener purchaseListener, final boolean querySkuDetails)
	{
		iabHelper.queryInventoryAsync(
			querySkuDetails,
			new IabHelper.QueryInventoryFinishedListener() {
					
				@Override
				public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
					Log.debug("IAP inventory queried.");
					if(result.isSuccess())
					{
						Purchase purchase = inventory.getPurchase(BSC_SKU);
						if (purchase != null)
						{
							Log.debug("IAP owned product: " + purchase.getSku());
							// Only the first detection records and tracks the purchase, so
							// repeated checks send no duplicate tracking events.
							if (!AppContext.prefs().isInAppPurchasePurchased(BSC_SKU))
							{
								AppContext.prefs().addInAppPurchase(BSC_SKU);
								AppContext.ga().bscSubscription(true);
							}
							EMagDownloader.INSTANCE.init();
							if (purchaseListener != null)
							{
								purchaseListener.onIsPurchasedResult(true, BSC_SKU, inventory.getSkuDetails(BSC_SKU));
							}
							// Returning here skips the false callback below.
							return;
						}
					}

					if (purchaseListener != null)
					{
						purchaseListener.onIsPurchasedResult(false, productId, inventory == null ? null : inventory.getSkuDetails(productId));
					}
				}
			},
			Collections.singletonList(productId));
	}

	/**
	 * Launches the purchase flow, setting up billing first if needed. Outcomes are reported
	 * through ShoppingUtil or broadcasts, not through a return value.
	 */
	public void purchase(final String productID)
	{
		if(iabHelper != null && iabHelper.setupDone())
		{
			purchaseProduct(productID);
		}
		else
		{
			initializeIabHelperAndPurchaseProduct(productID);
		}
	}

	private void initializeIabHelperAndPurchaseProduct(final String productID)
	{
		if(iabHelper == null)
		{
			iabHelper = new IabHelper(activity, activity.getString(R.string.in_app_purchase_api_key) + IAP_KEY_SUFFIX);
			iabHelper.enableDebugLogging(true);
		}

		iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

			@Override
			public void onIabSetupFinished(
				de.qualatra.base.brigitte.inAppPurchase.IabResult result) {

				if(!result.isSuccess())
				{
					Log.debug("IAP not working");
					// 3: billing unavailable
					if(result.getResponse() == 3) {
						Toast.makeText(AppContext.context(), R.string.shopping_in_app_service_setup_failed, Toast.LENGTH_LONG).show();
					}
					// Every failed setup broadcasts, with or without the toast, and no purchase
					// flow starts.
					broadcastSetupFail(activity, result.getMessage());
				}
				else
				{
					Log.debug("IAP working");
					broadcastSetupSuccess(activity, result.getMessage());
					purchaseProduct(productID);
				}
			}
		});
	}

	/**
	 * The message passed in is the IabResult text, sent with the activity as sender.
	 */
	private static void broadcastSetupSuccess(Activity activity, String result) 
	{
		Intent broadcast = new Intent(BROADCAST_INIT_PURCHASE_SERVICE_SUCCESS);
		broadcast.putExtra(EXTRAS_MESSAGE, result);
		activity.sendBroadcast(broadcast);
	}

	private static void broadcastSetupFail(Activity activity, String result) 
	{
		Intent broadcast = new Intent(BROADCAST_INIT_PURCHASE_SERVICE_FAILED);
		broadcast.putExtra(EXTRAS_MESSAGE, result);
		activity.sendBroadcast(broadcast);
	}

	/**
	 * Call only after setup has succeeded. The result comes back through onActivityResult, which
	 * the activity must forward for BSC_PURCHASE_REQUEST_CODE.
	 */
	private void purchaseProduct(final String productID) 
	{
		iabHelper.launchPurchaseFlow(
			activity,
			productID,
			BSC_PURCHASE_REQUEST_CODE,
			new IabHelper.OnIabPurchaseFinishedListener() {

				@Override
				public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

					if(result.isSuccess())
					{
						ShoppingUtil.onPurchaseSuccessful(activity, purchase.getSku());
					}
					else if(result.getResponse() == 7 && iabHelper != null)
					{
						// item already owned: even though the result is not a success
						// we must mark it as purchased again, once the inventory confirms the purchase.
						final String message = result.getMessage();
						// Queries without SKU details and only checks whether productID shows up
						// as owned. The original purchase message is kept for the failure
						// broadcast.
						iabHelper.queryInventoryAsync(
							false,
							new IabHelper.QueryInventoryFinishedListener()
							{
								@Override public void onQueryInventoryFinished(IabResult inventoryResult, Inventory inventory)
								{
									if(inventoryResult.isSuccess() && inventory != null && inventory.getPurchase(productID) != null)
									{
										ShoppingUtil.onPurchaseSuccessful(activity, productID);
									}
									else
									{
										broadcastPurchaseFailed(message);
									}
								}
							},
							Collections.singletonList(productID));
					}
					else
					{
						broadcastPurchaseFailed(result.getMessage());
					}
					// Logged after every branch, possibly before the nested inventory query has
					// finished.
					Log.debug("IAP result: " + result.getMessage());			
						
				}
			},
			"");
	}

	private void broadcastPurchaseFailed(String message)
	{
		Intent broadcast = new Intent(BROADCAST_PURCHASE_FAILED);
		broadcast.putExtra(EXTRAS_MESSAGE, message);
		activity.sendBroadcast(broadcast);
	}

	/**
	 * Removes the local prefs entry for this id and tracks the cancellation before any store call,
	 * so both happen even if consuming fails later.
	 */
	public void consumePurchase(final String productID)
	{
		AppContext.prefs().removeInAppPurchase(productID);
		AppContext.ga().bscSubscription(false);
		if(iabHelper != null && iabHelper.setupDone())
		{
			consume(productID);
		}
		else
		{
			// Sets up billing through the query path with details off. The listener ignores its
			// isPurchased flag and calls consume on every callback.
			this.initializeIabHelperAndQueryPurchase(productID, new PurchaseListener()
			{
				@Override
				public void onIsPurchasedResult(boolean isPurchased, String productID, SkuDetails skuDetails)
				{
					consume(productID);
				}
			}, false);
		}
	}

	/**
	 * Consumes only when the inventory holds a purchase for productID; otherwise nothing happens
	 * and no toast appears. consumeAsync gets no finish listener.
	 */
	private void consume(final String productID)
	{
		iabHelper.queryInventoryAsync(
			false,
			new IabHelper.QueryInventoryFinishedListener()
			{
				@Override public void onQueryInventoryFinished(IabResult result, Inventory inventory)
				{
					if(result.isSuccess())
					{
						Purchase purchase = inventory.getPurchase(productID);
						if(purchase != null)
						{
							iabHelper.consumeAsync(purchase, null);
							Toast.makeText(AppContext.context(), "BSC purchase consumed!", Toast.LENGTH_SHORT).show();
						}
					}
				}
			},
			Collections.singletonList(productID));
	}
	
	public void onCreateOptionsMenu(Menu menu) 
	{
		// nothing to do here
	}
	
	public void onPrepareOptionsMenu(Menu menu) 
	{
		// nothing to do here
	}
	
	/**
	 * Starts the downloader once if any primary or secondary item has type BSC. Primary items are
	 * scanned first, the first match returns, and null lists are skipped.
	 */
	public void onNavigationDrawerFinishedLoading(List<GujMenuItem> primaryItems, List<GujMenuItem> secondaryItems)
	{
		if (primaryItems != null)
		{
			for (int i = 0; i < primaryItems.size(); i++)
			{
				if (primaryItems.get(i).type == GujMenuItem.Type.BSC)
				{
					initEmagDownloader();
					return;
				}
			}
		}
		if (secondaryItems != null)
		{
			for (int i = 0; i < secondaryItems.size(); i++)
			{
				if (secondaryItems.get(i).type == GujMenuItem.Type.BSC)
				{
					initEmagDownloader();
					return;
				}
			}
		}
	}

	/**
	 * Starts the downloader now and again each time the connection receiver fires, reusing one
	 * receiver instance.
	 */
	private void initEmagDownloader()
	{
		EMagDownloader.INSTANCE.init();
		if (networkFoundReceiver == null)
		{
			networkFoundReceiver = new BroadcastReceiver()
			{
				@Override public void onReceive(Context context, Intent intent)
				{
					EMagDownloader.INSTANCE.init();
				}
			};
		}
		// Without a UI component context the receiver is not registered.
		if (activity.getUiComponentContext() != null)
		{
			activity.getUiComponentContext().addConnectionReceiver(networkFoundReceiver);
		}
	}

	/**
	 * Unregisters through the ContextWrapper base and disposes billing. Setting iabHelper to null
	 * makes later billing calls create a fresh helper and makes onActivityResult broadcast
	 * instead.
	 */
	public void onDestroy() 
	{
		if (customLogoShownReceiver != null)
		{
			unregisterReceiver(customLogoShownReceiver);
			customLogoShownReceiver = null;
		}
		if (iabHelper != null)
		{
			iabHelper.dispose();
			iabHelper = null;
		}
	}
	
	public void onBackPressed()
	{
		// no special treatment needed here
	}
	
	protected void onViewPagerPageChanged(int position, int positionOffsetPixels)
	{
		//nothing special here
	}
	
	/**
	 * Callback for isPurchased and the setup paths. productID may be BSC_SKU instead of the id
	 * that was asked for, and skuDetails may be null.
	 */
	public interface PurchaseListener
	{
		void onIsPurchasedResult(boolean isPurchased, String productID, SkuDetails skuDetails);
	}
}
