/*
 * Shows a text slider article as a vertical list: setData turns the article's text slides into a
 * list with a top ad banner prepended and hands it to an adapter obtained from the app factory.
 * The host activity is captured in onAttach when it implements MainActivityInterface, and it
 * receives the list's scroll, overscroll and scroll-idle events. Ad banners are tied to a lazily
 * created AdvertPageHelper keyed by this fragment's toString and its view pager position, and are
 * deregistered on detach and destroy. A Glide request handle lives from onAttach until onDestroy,
 * and an attached flag gates setData.
 */
package de.qualatra.android.generic;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.qualatra.android.generic.adapters.TextSliderAdapter;
import de.qualatra.android.generic.advert.AdvertPageHelper;
import de.qualatra.android.generic.advert.AdvertUtil;
import de.qualatra.android.generic.advert.SternAdvert;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.context.GlideApp;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.context.UiComponentContext;
import de.qualatra.android.generic.interfaces.GlideFragment;
import de.qualatra.android.generic.interfaces.MainActivityFragmentInterface;
import de.qualatra.android.generic.interfaces.MainActivityInterface;
import de.qualatra.android.generic.interfaces.TextSliderDetailFragmentInterface;
import de.qualatra.android.generic.interfaces.TrackableFragmentInterface;
import de.qualatra.android.generic.model.AdIdsContainer;
import de.qualatra.android.generic.model.GujMenuItem;
import de.qualatra.android.generic.model.itemDetail.ArticleDetailContent;
import de.qualatra.android.generic.model.itemDetail.DetailInterface;
import de.qualatra.android.generic.model.itemDetail.TextSliderBanner;
import de.qualatra.android.generic.model.itemDetail.TextSliderContent;
import de.qualatra.android.generic.ui.view.EnhancedRecyclerView;
import de.velbefen.android.generic.interfaces.ViewPagerFragmentLifecycleInterface;

import java.util.ArrayList;
import java.util.List;

public class TextSliderFragment extends Fragment implements ViewPagerFragmentLifecycleInterface,
        MainActivityFragmentInterface, TextSliderDetailFragmentInterface, TrackableFragmentInterface, GlideFragment {
    /**
     * Content type sent with every article view from trackTextSlider.
     */
    private static final String CONTENT_TYPE_TEXT_SLIDER = "Short Text Gallery";

    protected TextSliderAdapter adapter;
    protected EnhancedRecyclerView list;
    protected UiComponentContext uiComponentContext;
    protected MainActivityInterface activityInterface;
    /**
     * True between onAttach and onDetach; setData ignores calls outside that window.
     */
    protected boolean isAttached;

    private GlideRequests glideRequests;
    private AdvertPageHelper advertPageHelper;
    /**
     * Kept separately so a page helper created later still starts from the last position that was
     * set.
     */
    private int viewPagerPosition;
    private GujMenuItem menuItem;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment framework attaches the returned view itself.
        ViewGroup r = (ViewGroup) inflater.inflate(R.layout.fragment_text_slider, null);
        uiComponentContext = new UiComponentContext(getActivity());
        list = r.findViewById(R.id.list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        list.setLayoutManager(layoutManager);

        // activityInterface is already set here because onAttach runs before onCreateView.
        adapter = getAdapter(activityInterface, uiComponentContext.getActivity(), list);
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                activityInterface.onFragmentScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
                // Only the idle state is reported, so the host learns once per drag or fling that
                // scrolling has stopped.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    activityInterface.onFragmentScrollFinished();
                }
            }
        });

        // Overscroll amounts are passed on as if they were scroll deltas, so the host also reacts
        // to pulls past the ends of the list.
        list.setOnOverScrollListener(new EnhancedRecyclerView.OnOverScrollListener() {
            @Override
            public void onOverScroll(final int scrollX, final int scrollY) {
                activityInterface.onFragmentScrolled(list, scrollX, scrollY);
            }
        });

        return r;
    }


    @Override
    public void onDestroy() {
        // Tears down in order: the UI context, the banners registered on the page helper, then the
        // Glide handle, which getGlide returns as null afterwards.
        uiComponentContext.unbind();
        AdvertUtil.deregisterBannersFromPage(getAdvertPageHelper(), true, false);
        glideRequests = null;

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppContext.refWatcher().watch(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // YieldLab ads are requested on every start, not only the first one.
        AdvertUtil.requestYieldLab();
    }

    @Override
    public void setData(final ArticleDetailContent articleDetailContent, final AdIdsContainer.AdUnitCode mainAdz, final String sectionNode,
                        final String country, final String id) {
        if (!isAttached) {
            return;
        }
        final List<TextSliderContent> data = createData(articleDetailContent, mainAdz, sectionNode, id);

        // A null or empty list from createData means there are no slides, so the adapter is left
        // untouched and onError is called.
        if (data == null || data.size() == 0) {
            onError();
        } else {
            adapter.setData(data, sectionNode, country);
        }
    }

    public void trackTextSlider(final DetailInterface detail) {
        // The article view uses the fixed content type plus the detail's own metadata, including
        // the tags from its head; the IOL view then records topic and channel.
        AppContext.ga()
                .trackArticleView(CONTENT_TYPE_TEXT_SLIDER, detail.getContentCategory(),
                        detail.getContentId(), detail.getTrackableName(),
                        detail.getSharingUrl(), detail.getCategoryId(),
                        detail.getAdZone(), detail.getSpecialName(),
                        detail.getTracking(), detail.getBreadcrumbs(),
                        detail.getHead().getTags());

        AppContext.iol().viewAppeared(AppContext.context(), detail.getTopic(), detail.getChannel());
    }

    @Override
    public void trackFragment() {

    }

    /**
     * Copies textSlides into a new ArrayList so the article's own list is not changed, then puts a
     * top banner at index 0: three slides give four items with the banner first. Returns null for
     * missing content, a missing slide list or an empty one.
     */
    protected List<TextSliderContent> createData(final ArticleDetailContent articleDetailContent, final AdIdsContainer.AdUnitCode mainAdz, final String country, final String id) {
        if (articleDetailContent != null && articleDetailContent.textSlides != null && articleDetailContent.textSlides.size() != 0) {
            final List<TextSliderContent> data = new ArrayList<>(articleDetailContent.textSlides);

            data.add(0, new TextSliderBanner(mainAdz, SternAdvert.AdPosition.TOP));

            return data;
        }
        return null;
    }

    @Override
    public String getScreenName() {
        return "Text slider detail view";
    }

    @Override
    public boolean isSection() {
        return false;
    }

    @Override
    public void onFragmentStart(final int position) {

    }

    @Override
    public void onFragmentStop(final int position) {

    }

    @Override
    public boolean onGoBack() {
        return false;
    }

    @Override
    public void setOpenedFromExternalIntent(final boolean openedFromExternalIntent) {

    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // activityInterface keeps its previous value when the context does not implement
        // MainActivityInterface.
        if (context instanceof MainActivityInterface) {
            activityInterface = (MainActivityInterface) context;
        }
        // The Glide handle is bound to this fragment and stays available through getGlide until
        // onDestroy clears it.
        glideRequests = GlideApp.with(this);
        isAttached = true;
    }

    @Override
    public void onDetach() {
        // Calling getAdvertPageHelper here creates a helper first if none exists yet.
        AdvertUtil.deregisterBannersFromPage(getAdvertPageHelper(), true, false);
        isAttached = false;
        super.onDetach();
    }

    @Override
    public void setViewPagerPosition(final int position) {
        viewPagerPosition = position;
        // Updates a live helper's index; if none exists yet, getAdvertPageHelper picks up the
        // stored position later, e.g. position 2 set first gives a helper created with index 2.
        if (advertPageHelper != null) {
            advertPageHelper.index = position;
        }
    }

    @Override
    public int getViewPagerPosition() {
        return viewPagerPosition;
    }

    @Override
    public void setMenuItem(final GujMenuItem menuItem) {
        this.menuItem = menuItem;
    }

    @Override
    public GujMenuItem getMenuItem() {
        return menuItem;
    }

    @Override
    public void onOrientationChanged(final boolean isLandscape) {
        // The adapter exists only after onCreateView, so an orientation change before that is
        // ignored.
        if (adapter != null) {
            adapter.onOrientationChanged();
        }
    }

    @Override
    public AdvertPageHelper getAdvertPageHelper() {
        // Created once on first use, with this fragment's toString as the page key and the current
        // view pager position as its index.
        if (advertPageHelper == null) {
            advertPageHelper = new AdvertPageHelper(toString(), getViewPagerPosition());
        }
        return advertPageHelper;
    }

    private TextSliderAdapter getAdapter(final MainActivityInterface activityRef, final Activity context, final EnhancedRecyclerView list) {
        // The adapter comes from the app factory, which receives this fragment together with the
        // host activity and the list.
        return AppContext.factory().getTextSliderAdapter(activityRef, context, this, list);
    }

    @Override
    public GlideRequests getGlide() {
        return glideRequests;
    }

    private void onError() {

    }

}
