package de.qualatra.android.generic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import de.qualatra.android.generic.adapters.GalleryPagerAdapter;
import de.qualatra.android.generic.advert.AdvertUtil;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.context.GlideApp;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.context.UiComponentContext;
import de.qualatra.android.generic.model.AbstractGalleryItem;
import de.qualatra.android.generic.model.GalleryTrackingItem;
import de.qualatra.android.generic.model.OnGalleryLinkClickListener;
import de.qualatra.android.generic.model.itemDetail.ArticleDetail;
import de.qualatra.android.generic.model.itemDetail.ArticleDetailContent;
import de.qualatra.android.generic.navigation.GalleryItemHolder;
import de.qualatra.android.generic.tracking.GA;
import de.qualatra.android.generic.util.IntentUtil;
import de.velbefen.android.generic.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Full screen image gallery. Its images come from {@link GalleryItemHolder}: the images of a photo
 * show article, or a single gallery teaser. On leaving, the result carries the page shown last
 * under "GalleryActivity:currentItem" with the action "GalleryActivity:actionBack".
 */
public class GalleryActivity extends AppCompatActivity implements OnGalleryLinkClickListener {

	protected ViewPager viewPager;

	protected GalleryPagerAdapter adapter;

	protected TextView topCounter;

	private GlideRequests glideRequests;

	private UiComponentContext uiComponentContext;

	private int pagesSinceInterstitial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		glideRequests = GlideApp.with(this);

		viewPager = findViewById(R.id.pager);
		topCounter = findViewById(R.id.top_counter);

		adapter = AppContext.factory().createGalleryPagerAdapter(this);
		final int startIndex = GalleryItemHolder.imageIndex;
		// The shared image transition waits until the preview image is in place.
		if (GalleryItemHolder.firstImage != null && GalleryItemHolder.firstImageDimensions != null) {
			supportPostponeEnterTransition();
			adapter.setPreviewImage(GalleryItemHolder.firstImage, startIndex, GalleryItemHolder.firstImageDimensions);
		}
		adapter.setItems(createItems(), topCounter);
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				adapter.onPageSelected(position);
				updateTopCounter(position);
				trackAppView();
				showInterstitialEveryFewPages();
			}
		});
		if (startIndex > 0 && startIndex < adapter.getCount()) {
			viewPager.setCurrentItem(startIndex, false);
		}
		updateTopCounter(viewPager.getCurrentItem());

		// reloads the images that could not be loaded while offline
		uiComponentContext = new UiComponentContext(this);
		uiComponentContext.addConnectionReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				adapter.reloadImagesOnReconnect(viewPager.getCurrentItem());
			}
		});
		uiComponentContext.onCreate();

		trackAppView();
	}

	/**
	 * The gallery items: the single teaser item if one is set, otherwise one item for each content
	 * block of the article that has images (adverts left out), in the order of the image slider.
	 */
	protected List<AbstractGalleryItem> createItems() {
		List<AbstractGalleryItem> items = new ArrayList<>();
		if (GalleryItemHolder.singleItem != null) {
			items.add(GalleryItemHolder.singleItem);
		} else if (GalleryItemHolder.articleDetail != null && GalleryItemHolder.articleDetail.getContent() != null) {
			for (ArticleDetailContent content : GalleryItemHolder.articleDetail.getContent()) {
				if (content.type != ArticleDetailContent.Type.MIDDLE_BANNER && content.images != null && content.images.size() > 0) {
					items.add(AppContext.modConfig().createGalleryItem(content));
				}
			}
		}
		return items;
	}

	/**
	 * Every {@link de.qualatra.android.generic.advert.AbstractAdvertHelper#getGalleryInterstitialFrequency()}-th
	 * page turn asks for the interstitial of the photo show's article.
	 */
	private void showInterstitialEveryFewPages() {
		if (++pagesSinceInterstitial < AppContext.getAdvertHelper().getGalleryInterstitialFrequency()) {
			return;
		}
		pagesSinceInterstitial = 0;
		ArticleDetail detail = GalleryItemHolder.articleDetail;
		AdvertUtil.showInterstitialAd(detail != null ? detail.getAdIdsContainer().interstitial : null,
				new MainActivityAbstract.BannerResumingInterstitialHandler(), false);
	}

	private void updateTopCounter(int position) {
		if (topCounter != null && adapter.getCount() > 0) {
			topCounter.setText((position + 1) + " / " + adapter.getCount());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		uiComponentContext.onActivityStart();
	}

	@Override
	protected void onStop() {
		uiComponentContext.onActivityStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		uiComponentContext.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		AppContext.isLandscape(true);
		adapter.onConfigurationChanged(newConfig);
	}

	public GlideRequests getGlideRequests() {
		return glideRequests;
	}

	/**
	 * Called by the adapter once the page of the preview image is built.
	 */
	public void onPreviewImageLoaded() {
		supportStartPostponedEnterTransition();
	}

	public void reportEmptyItem(int position) {
		Log.warn("GalleryActivity - gallery item at position " + position + " is empty.");
	}

	/**
	 * Tracks the view of the gallery page shown.
	 */
	public void trackAppView() {
		GalleryTrackingItem tracking = GalleryItemHolder.singleItemTracking;
		ArticleDetail detail = GalleryItemHolder.articleDetail;
		String name = tracking != null ? tracking.fullHeadline : detail != null ? detail.getTrackableName() : null;
		String contentId = tracking != null ? tracking.contentId : detail != null ? detail.getContentId() : null;
		String url = tracking != null ? tracking.sharingUrl : detail != null ? detail.getSharingUrl() : null;
		AppContext.ga().trackView(GA.Type.GALLERY.getValue(), GA.Type.GALLERY.getValue(), contentId, name, url);
	}

	/**
	 * Leaves the gallery, e.g. from its back button in the layout.
	 */
	public void goBack(View view) {
		Intent result = new Intent();
		result.setAction("GalleryActivity:actionBack");
		result.putExtra("GalleryActivity:currentItem", viewPager.getCurrentItem());
		setResult(RESULT_OK, result);
		onLeave(false);
		finish();
	}

	/**
	 * Called when the gallery is left by its back button or the hardware back key.
	 */
	protected void onLeave(boolean fromHardKey) {
		AppContext.ga().clearGalleryTrackingInfo();
		AppContext.ga().navigation(fromHardKey ? GA.NavigationEvent.BUTTON_HARDKEY_BACK
				: GA.NavigationEvent.BUTTON_GALLERY_BACK, GA.Type.GALLERY.getValue());
	}

	/**
	 * Opens the article in the app's main activity through the app's deep link.
	 */
	@Override
	public void onArticleClick(String linkOrNid) {
		IntentUtil.startLaunchActivityByScheme(this, Uri.parse(getString(R.string.app_uri_scheme) + "://article/" + linkOrNid), null, false);
	}

	/**
	 * The generic gallery has no recipes.
	 */
	@Override
	public boolean onRecipeLinkClick(String linkOrNtitle) {
		return false;
	}

	@Override
	public void onSectionPageClick(String linkOrNtitle) {
		IntentUtil.startLaunchActivityByScheme(this, Uri.parse(getString(R.string.app_uri_scheme) + "://index/" + linkOrNtitle), null, false);
	}

	@Override
	public void showWebViewActivity(String menuItemUrl) {
		IntentUtil.startGenericWebViewActivity(this, menuItemUrl, false);
	}
}
