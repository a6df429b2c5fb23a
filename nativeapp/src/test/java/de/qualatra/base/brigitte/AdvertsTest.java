/*
 * Robolectric tests that open screens through the launch activity or a deep link, let the UI
 * settle, and check where advert labels appear among the visible texts and which interstitials are
 * requested. Before each test a default ProxySelector lets only local hosts through and records
 * every other address, so SDK requests fail on this machine and can be asserted on. Helpers take
 * screen texts along with a screenshot, filter them down to the texts of interest, walk the view
 * tree for a type, and read interstitial requests from the broadcasts Robolectric records.
 */
package de.qualatra.base.brigitte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static de.qualatra.base.brigitte.JobScreens.clickUp;
import static de.qualatra.base.brigitte.JobScreens.pump;
import static de.qualatra.base.brigitte.UserSteps.find;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.test.ext.junit.runners.AndroidJUnit4;
import androidx.viewpager.widget.ViewPager;

import de.qualatra.android.generic.advert.AdContainerLayout;
import de.qualatra.android.generic.ui.view.verticalPageScroller.VerticalPageScroller;
import de.qualatra.ems.mobile.sdk.controllers.InterstitialSwitchReceiver;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/** Adverts: banners in sections, articles and sliders, the Facebook native slot, the gallery interstitial. */
@RunWith(AndroidJUnit4.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h4000dp")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AdvertsTest {
    /**
     * Label text of an advert among screen texts; each occurrence in an asserted list stands for
     * one ad slot at that position.
     */
    private static final String AD = "Anzeige";

    @Rule
    public final AppRule app = new AppRule();

    /**
     * Addresses off this machine that were asked for; they are sent to a closed port here. Left in place for the
     * rest of the test process, so that no late request of the Facebook SDK leaves the machine.
     */
    private static final List<URI> outside = new CopyOnWriteArrayList<>();

    @Before
    public void keepTrafficOnThisMachine() {
        // The default selector is JVM-wide, so it applies to every connection that consults it for
        // the rest of the process, not just this test.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Traffic to this machine keeps a direct connection.
                if ("localhost".equals(uri.getHost()) || "127.0.0.1".equals(uri.getHost())) {
                    return List.of(Proxy.NO_PROXY);
                }
                outside.add(uri);
                return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
            }

            // A failed connection is the expected outcome here, so nothing is done.
            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        // a device without the advertising-id service, as Android answers there
        shadowOf((Application) ApplicationProvider.getApplicationContext())
                .declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    @Test
    public void sectionAndArticleShowTopMiddleInFlowAndBottomAdsAndTheFacebookSlotHidesOnFailure() throws Exception {
        Activity activity = link("nativeapp://index/reise/");
        // only keeps the listed strings in screen order and drops all else, so the assertion
        // checks that a label sits before the first teaser, one between the first and second, and
        // one after the third.
        List<String> texts = only(texts(activity, "ads-section"), AD, "Familie Reisen mit Kindern: So wird die Fahrt entspannt",
                "Garten Sommer im Garten: So blüht es bis zum Herbst", "Wohnen Mut zur Farbe: Fünf Ideen für helle Räume");
        assertEquals(List.of(AD, "Familie Reisen mit Kindern: So wird die Fahrt entspannt", AD,
                "Garten Sommer im Garten: So blüht es bis zum Herbst", "Wohnen Mut zur Farbe: Fünf Ideen für helle Räume", AD), texts);

        // Opening the first teaser shows its article in the same activity, which then gets time to
        // load before its texts are read.
        clickUp(find(activity.getWindow().getDecorView(), "Familie Reisen mit Kindern"));
        pump(60);
        texts(activity, "ads-article");
        // Texts are taken from the VerticalPageScroller alone, so the section screen behind it
        // does not mix in.
        View article = find(activity.getWindow().getDecorView(), VerticalPageScroller.class);
        List<String> articleTexts = JobScreens.texts(article);
        // top banner, headline, the in-flow ad in the body, related teasers with their middle banner, bottom banner
        assertEquals(List.of(AD, "Familie: Reisen mit Kindern: So wird die Fahrt entspannt", AD, "Garten Sommer im Garten: So blüht es bis zum Herbst",
                AD, "Wohnen Mut zur Farbe: Fünf Ideen für helle Räume", AD), only(articleTexts, AD,
                "Familie: Reisen mit Kindern: So wird die Fahrt entspannt", "Garten Sommer im Garten: So blüht es bis zum Herbst",
                "Wohnen Mut zur Farbe: Fünf Ideen für helle Räume"));
        // the ad server hands the last related slot to Facebook: the SDK asks for its host, fails, and the slot is hidden
        assertTrue(outside.toString(), outside.stream().anyMatch(uri -> uri.getHost().endsWith("facebook.com")));
        // Containers are collected depth-first, in layout order; the third is the hidden one and
        // the other three stay VISIBLE.
        List<View> containers = new ArrayList<>();
        views(article, AdContainerLayout.class, containers);
        assertEquals(4, containers.size());
        assertEquals(List.of(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE),
                containers.stream().map(View::getVisibility).collect(Collectors.toList()));
    }

    @Test
    public void photoShowBannersShowAfterItsInterstitialAndTheGalleryAsksForOneEveryFivePages() throws Exception {
        Activity main = start();
        List<String> texts = texts(main, "ads-home");
        // sponsored teaser: its ad label and claim
        int teaser = texts.indexOf("Mode Die Trends des Herbstes");
        // The two texts right after the teaser headline are its label and claim; the trailing
        // space in the claim is part of the expected text.
        assertEquals(List.of(AD, "Präsentiert von Beispielmarke "), texts.subList(teaser + 1, teaser + 3));

        clickUp(find(main.getWindow().getDecorView(), "Herbstlooks in Bildern"));
        Activity slider = next(main);
        RecyclerView slides = (RecyclerView) find(slider.getWindow().getDecorView(), RecyclerView.class);
        // the start interstitial is asked for and comes back empty; the banners held back for it load then
        assertEquals(List.of("mode_interstitial"), interstitials());
        // The expected order puts a banner above the headline and one between Look 3 and Look 4.
        List<String> top = only(texts(slider, "ads-photo-show"), AD, "Mode: Herbstlooks in Bildern", "Look 3", "Look 4");
        assertEquals(List.of(AD, "Mode: Herbstlooks in Bildern", "Look 3", AD, "Look 4"), top);
        // Jumping to the last slide brings the end of the show into view, where a banner must
        // follow "Zum Rezept".
        slides.scrollToPosition(slides.getAdapter().getItemCount() - 1);
        pump(10);
        List<String> end = only(texts(slider, "ads-photo-show-end"), AD, "Look 7", "Zum Rezept");
        assertEquals(List.of(AD, "Look 7", "Zum Rezept", AD), end);

        // Returns to the first slide before the gallery trigger is looked up and clicked.
        slides.scrollToPosition(0);
        pump(10);
        slider.findViewById(R.id.ripple_trigger).performClick();
        Activity gallery = next(slider);
        ViewPager pager = (ViewPager) find(gallery.getWindow().getDecorView(), ViewPager.class);
        // Turns 1 to 4 keep the count at the single start interstitial; the fifth turn adds a
        // second request, e.g. page 5 expects 2, and the message names the failing turn.
        for (int page = 1; page <= 5; page++) {
            pager.setCurrentItem(page);
            pump(3);
            assertEquals("after page turn " + page, page < 5 ? 1 : 2, interstitials().size());
        }
        // Only the gallery screenshot is taken here; its texts are not asserted.
        texts(gallery, "ads-gallery");
    }

    @Test
    public void textSliderShowsItsTopBanner() throws Exception {
        Activity activity = link("nativeapp://article/10000002");
        clickUp(find(activity.getWindow().getDecorView(), "Fünf Ideen im Überblick"));
        pump(40);
        texts(activity, "ads-text-slider");
        List<View> lists = new ArrayList<>();
        views(activity.getWindow().getDecorView(), RecyclerView.class, lists);
        // views walks depth-first, so the last RecyclerView collected is the latest one in tree
        // order, taken here as the text slider's slides.
        List<String> slides = JobScreens.texts(lists.get(lists.size() - 1));
        // The full slide text list is the failure message, so a mismatch shows everything that was
        // on screen.
        assertEquals(slides.toString(), List.of(AD, "Fünf Ideen im Überblick", "5. Ton in Ton"),
                only(slides, AD, "Fünf Ideen im Überblick", "5. Ton in Ton"));
    }

    // ---------------------------------------------------------------------------------------

    /** Ad units of the interstitials asked for so far. */
    private static List<String> interstitials() {
        // Robolectric keeps every broadcast sent in the test, so this list only grows; keeping
        // intents addressed to the InterstitialSwitchReceiver component leaves the interstitial
        // requests, each read by its adUnitId extra.
        return shadowOf((Application) ApplicationProvider.getApplicationContext()).getBroadcastIntents().stream()
                .filter(i -> i.getComponent() != null && i.getComponent().getClassName().equals(InterstitialSwitchReceiver.class.getName()))
                .map(i -> i.getStringExtra("adUnitId")).collect(Collectors.toList());
    }

    private static List<String> only(List<String> texts, String... keep) {
        // List.of rejects null, so keep must not contain null; order and duplicates from texts are
        // kept.
        return texts.stream().filter(List.of(keep)::contains).collect(Collectors.toList());
    }

    private static Activity start() throws Exception {
        // The main activity gets the same settling time as the activities opened by next.
        Activity main = UserSteps.start();
        pump(40);
        return main;
    }

    /** Opens the deep link in the launch activity, then the no-tabs activity it starts, as Android would. */
    private static Activity link(String uri) throws Exception {
        android.content.Context context = ApplicationProvider.getApplicationContext();
        // nextStarted returns the intent the launch activity starts for the link; that intent then
        // drives the no-tabs activity through its full setup.
        Intent noTabs = JobScreens.nextStarted(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setClassName(context, BrigitteMainActivity.class.getName()));
        Activity activity = Robolectric.buildActivity(BrigitteMainActivityNoTabs.class, noTabs).setup().get();
        pump(60);
        return activity;
    }

    private static Activity next(Activity from) throws Exception {
        Activity next = UserSteps.next(from);
        pump(40);
        return next;
    }

    private static List<String> texts(Activity activity, String name) throws Exception {
        // Texts come from Screen.report, which is given a PNG path under target/screens named
        // after the step.
        return Screen.report(activity, new File("target/screens/nativeapp-" + name + ".png"));
    }

    private static void views(View view, Class<?> type, List<View> found) {
        // The root itself is checked first, then children in index order, so found ends up in
        // depth-first order.
        if (type.isInstance(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }
}
