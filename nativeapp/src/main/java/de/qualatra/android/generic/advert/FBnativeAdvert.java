/*
 * Loads one native ad with the Facebook Audience Network SDK into a host ViewGroup and reports the
 * outcome to the owning SternAdvert. showNativeAd keeps weak references to the host and owner,
 * then starts the load. The listener, which also holds this object weakly, forwards success to
 * onAdLoaded, which inflates and binds the ad layout, and errors to onAdFailed, which hides the
 * host. If the host or owner has been collected when a callback arrives, the work that needs it is
 * skipped.
 */
package de.qualatra.android.generic.advert;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import de.qualatra.android.generic.R;
import de.velbefen.android.generic.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FBnativeAdvert {

    /**
     * Replaced on each showNativeAd call; onAdLoaded and inflate read it, so they depend on
     * showNativeAd having run first.
     */
    private NativeAd nativeAd;
    /**
     * Weak, so a pending load does not keep the host view or its owner alive.
     */
    private WeakReference<ViewGroup> root;
    private WeakReference<SternAdvert> sternAdvert;


    public void showNativeAd(final ViewGroup root, String placementId, SternAdvert sternAdvert) {

        this.root = new WeakReference<>(root);
        this.sternAdvert = new WeakReference<>(sternAdvert);

        this.nativeAd = new NativeAd(root.getContext(), placementId);
        this.nativeAd.setAdListener(new facebookNativeAdvertListener(this));

        this.nativeAd.loadAd();
    }

    private void inflate(ViewGroup root) {

        root.setVisibility(View.VISIBLE);

        View advert = LayoutInflater.from(root.getContext()).inflate(R.layout.advert_fb, root, false);

        // Inserted at index 0, ahead of any existing children; the findViewById lookups below
        // search the whole root and return the first view with each ID.
        root.addView(advert, 0);
        advert.setVisibility(View.VISIBLE);


        ImageView nativeAdIcon = (ImageView) root.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = (TextView) root.findViewById(R.id.native_ad_title);

        MediaView nativeAdMedia = (MediaView) root.findViewById(R.id.native_ad_media);

        Button nativeAdCallToAction = (Button) root.findViewById(R.id.native_ad_call_to_action);

        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

        nativeAdTitle.setText(nativeAd.getAdTitle());

        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);


        nativeAdMedia.setNativeAd(nativeAd);

        LinearLayout adChoicesContainer = (LinearLayout) root.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(root.getContext(), nativeAd, true);
        adChoicesContainer.addView(adChoicesView);

        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdMedia);
        clickableViews.add(nativeAdIcon);
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Only the media, icon, title and call-to-action views respond to clicks on the ad; root
        // is the registered container.
        nativeAd.registerViewForInteraction(root, clickableViews);

        SternAdvert sternAdvert = this.sternAdvert.get();

        if (sternAdvert != null) {
            sternAdvert.showAdvertOnSuccessResponse(advert, null, null, true);
        }

        advert.setVisibility(View.VISIBLE);

    }

    private void onAdLoaded(Ad ad) {

        // Drops any earlier view registration before the ad is bound again.
        nativeAd.unregisterView();

        ViewGroup root = this.root.get();
        if (root != null) {

            Log.debug("adverts", "Facebook Advert loaded successfully");

            inflate(root);

        } else {

            Log.debug("adverts", "Facebook Advert loaded successfully, but root is NULL");
        }

    }

    private void onAdFailed() {

        ViewGroup root = this.root.get();

        Log.debug("adverts", "Facebook Advert failed");

        if (root != null) {

            root.setVisibility(View.GONE);
        }

        SternAdvert sternAdvert = this.sternAdvert.get();

        if (sternAdvert != null) {
            sternAdvert.hideAdvertOnFailedResponse(root);
        }
    }

    /**
     * Holds the outer object weakly so the SDK's reference to this listener does not keep it
     * alive; after collection the callbacks do nothing.
     */
    private static class facebookNativeAdvertListener implements AdListener {

        private WeakReference<FBnativeAdvert> reference;

        private facebookNativeAdvertListener(FBnativeAdvert fBnativeAdvert) {
            this.reference = new WeakReference<>(fBnativeAdvert);
        }

        @Override
        public void onError(Ad ad, AdError adError) {

            FBnativeAdvert fBnativeAdvert = reference.get();

            if (fBnativeAdvert != null) {
                fBnativeAdvert.onAdFailed();
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {

            FBnativeAdvert fBnativeAdvert = reference.get();

            if (fBnativeAdvert != null) {
                fBnativeAdvert.onAdLoaded(ad);
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            // auf Anwender reagieren. Wird aufgerufen, sobald jemand auf das Facebook-Native-Advert klickt.
        }

        public void onLoggingImpression(Ad ad) {
        }
    }
}
