/*
 * Brigitte main activity without tabs that forwards billing, menu, back, pager, drawer and
 * activity-result events to a BrigitteMainActivityHelper. It adds map screens and drawer tracking
 * of its own. The helper is created before super.onCreate, so any helper call made during base
 * creation finds it set. Map screens go through showFragment with the MAP navigation fragment,
 * also when DataHolder requests one. The tracking overrides decide which drawer clicks reach GA
 * and when page-change tracking is switched off.
 */
package de.qualatra.base.brigitte;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;

import de.qualatra.android.generic.MainActivityNoTabs;
import de.qualatra.android.generic.builders.ArticleOpener;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.context.UiComponentContext;
import de.qualatra.android.generic.model.GujMenuItem;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.model.Sponsor;
import de.qualatra.android.generic.navigation.DataHolder;
import de.qualatra.android.generic.navigation.mainNavigationTabs.TabsFragmentPagerAdapter;
import de.qualatra.android.generic.tracking.GA;
import de.qualatra.base.brigitte.context.modConfig.BrigitteModConfig;
import de.qualatra.base.brigitte.interfaces.BrigitteMainActivityInterface;
import de.velbefen.android.generic.util.Log;

import java.util.List;

public class BrigitteMainActivityNoTabs extends MainActivityNoTabs implements BrigitteMainActivityInterface {
	/**
	 * Raw-typed helper, set in onCreate and used by every forwarding method.
	 */
	private BrigitteMainActivityHelper helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// Must come before super.onCreate, because overrides the base may call during creation
		// dereference helper.
		helper = new BrigitteMainActivityHelper<>(this);
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void handleDataHolderByType() 
	{
		// A MAP request opens the map directly and stops the drawer from selecting an item when
		// its initial load finishes. Every other type goes to the base.
		switch(DataHolder.type)
		{
		case MAP:
			mNavigationDrawerFragment.setCanSelectItemOnInitialLoadFinished(false);
			showMapFragment(DataHolder.arguments);
			break;
		default:
			super.handleDataHolderByType();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		helper.onCreateOptionsMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		helper.onPrepareOptionsMenu(menu);
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public void onBackPressed()
	{
		helper.onBackPressed();
		super.onBackPressed();
	}
	
	@Override
	protected void onViewPagerPageChanged(int position, int positionOffsetPixels)
	{
		super.onViewPagerPageChanged(position, positionOffsetPixels);
		helper.onViewPagerPageChanged(position, positionOffsetPixels);
	}
	
	@Override
	protected void showSplash() {

		// Hides the splash instead of showing it, so none is displayed.
		super.hideSplash();
	}
	
	@Override
	public void handleMenuDeepLink(GujMenuItem menuItem, Uri url) 
	{
		// Deep links with host rezepte open the recipe search through the helper. For example,
		// host rezepte with query=suppe opens a recipe search for suppe.
		if("rezepte".equals(url.getHost()))
		{
			helper.handleMenuDeepLink(menuItem, url);
		}
		else
		{
			super.handleMenuDeepLink(menuItem, url);
		}		
	}

	@Override
	protected void trackMenuNavigation(GujMenuItem menuItem) 
	{
		// Items without a title fall back to the base tracking.
		if(TextUtils.isEmpty(menuItem.title))
		{
			super.trackMenuNavigation(menuItem);
			return;
		}
			
		// don't track this with page change...
		String navigationSource = adapter.getTrackableNameOfFragment(currentIndex);
		// Sponsor items and share or system-settings deep links are not tracked, and the rate-app
		// item sends only its own event. Other listed types, and galleries or videos, turn off
		// page-change tracking and then send the drawer and extended navigation events. Unlisted
		// types send those events with page-change tracking left on.
		switch (menuItem.type) {
			case SPONSOR:
				return;
			case ARTICLE:
			case CATEGORY:
			case BSC:
			case RECO:
			case DEEPLINK:
				// filter certain deep links
				String host = Uri.parse(menuItem.dataUrl).getHost();
				if("shareapp".equals(host) || "system_app_settings".equals(host))
				{
					return;
				}
				else if("App bewerten".equals(menuItem.title))
				{
					AppContext.ga().trackMenuDeepLink(GA.MenuDeepLink.RATE_APP);
					return;
				}
				else
				{
					trackOnPageChange = false;
				}
				break;
			case GALLERY:
			case VIDEO:
				trackOnPageChange = false;
				break;
		}
		
		String target = "menu-click: " + menuItem.title;
		AppContext.ga().navigation(GA.NavigationEvent.MENU_DRAWER, navigationSource, target);
		AppContext.ga().navigationExtended(new GA.ExtendedNavEvent(GA.ExtendedNavEvent.Action.TAP, GA.ExtendedNavEvent.LinkType.MENU_CATEGORY, GA.ExtendedNavEvent.Element.MENU, GA.ExtendedNavEvent.Location.INDEXPAGE));
	}

	@Override
	protected void trackMenuSponsorNavigation(Sponsor sponsor, String sourceMenuItem, GujMenuItem targetMenuItem) 
	{
		if(TextUtils.isEmpty(targetMenuItem.title))
		{
			super.trackMenuSponsorNavigation(sponsor, sourceMenuItem, targetMenuItem);
			return;
		}
		else
		{
			// These opening types switch off page-change tracking; every titled sponsor click
			// still sends the sponsor-section event.
			switch (sponsor.openingType) {
				case QUIZ:
				case ARTICLE_STANDARD:
				case GALLERY:
				case VIDEO:
				case CATEGORY:
					trackOnPageChange = false;
			}

			String target = "menu-click: " + targetMenuItem.title;
			AppContext.ga().navigation(GA.NavigationEvent.CLICKED_SPONSOR_SECTION_IN_NAVDRAWER, sourceMenuItem, target);
		}
	}

	@Override
	protected void onArticleSelectedFromMenu(GujMenuItem menuItem, String articleId) 
	{
		// Imprint and privacy articles open directly through an ArticleOpener titled with the menu
		// title. If the type can't be mapped or the id is empty, nothing opens.
		if(BrigitteModConfig.isArticleImprintOrDataPrivacy(articleId))
		{
			GujSectionEntry.ArticleType articleType = mapMenuEntryToArticle(menuItem.type);
			if(articleType != null && !TextUtils.isEmpty(articleId))
			{
				ArticleOpener opener = new ArticleOpener.Builder().build(articleId, articleType, false, false, menuItem.title);
				showArticle(opener);
			}
		}
		else
		{
			super.onArticleSelectedFromMenu(menuItem, articleId);
		}
	}

	@Override
	public void onNavigationDrawerFinishedLoading(List<GujMenuItem> primary, List<GujMenuItem> secondary)
	{
		super.onNavigationDrawerFinishedLoading(primary, secondary);
		helper.onNavigationDrawerFinishedLoading(primary, secondary);
	}

	@Override
	public void showMapFragment() 
	{
		// Opens the map without brand extras.
		Bundle arguments = new Bundle();
		showMapFragment(arguments);
	}

	@Override
	public void showMapFragment(int brandId, String brandName)
	{
		Bundle arguments = new Bundle();
		arguments.putInt("EXTRAS_MAP_BRAND_ID", brandId);
		arguments.putString("EXTRAS_MAP_BRAND_NAME", brandName);
		showMapFragment(arguments);
	}

	public void showMapFragment(Bundle arguments)
	{
		Log.debug("BrigitteMainActivityNoTabs - showMapFragment()");
		GujMenuItem menuItem = new GujMenuItem();
		menuItem.actionBarTitle = getString(R.string.map_ab_name);
		
		// A fresh menu item carries only the action bar title, taken from R.string.map_ab_name.
		showFragment(false, false, menuItem, menuItem.actionBarTitle, TabsFragmentPagerAdapter.NavigationFragment.MAP, false, arguments);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// The helper claims the purchase request code; every other result goes to the base.
		if(!helper.onActivityResult(requestCode, resultCode, data))
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public boolean isPurchased(String productId, BrigitteMainActivityHelper.PurchaseListener purchaseListener)
	{
		return helper.isPurchased(productId, purchaseListener);
	}
	
	@Override
	public void purchase(String productId) 
	{
		helper.purchase(productId);
	}
	
	@Override
	public void consume(String productId) 
	{
		helper.consumePurchase(productId);
	}
	
	@Override 
	protected void onDestroy() 
	{
		super.onDestroy();
		// Helper cleanup runs after the base onDestroy.
		helper.onDestroy();
	}
	
	@Override
	public UiComponentContext getUiComponentContext()
	{
		// Exposes the inherited field so the helper can register its connection receiver.
		return uiComponentContext;
	}
}
