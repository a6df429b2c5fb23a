package de.qualatra.base.brigitte.shoppingCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import de.qualatra.base.brigitte.AppRule;
import de.qualatra.base.brigitte.BrigitteMainActivity;
import de.qualatra.base.brigitte.Screen;
import de.qualatra.base.brigitte.context.AppContext;
import de.qualatra.base.brigitte.map.BrigitteMapFragment;
import de.qualatra.base.brigitte.map.model.Store;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Shopping card tab, partner detail, store map, purchase and magazine code, from the app's start. */
@RunWith(AndroidJUnit4.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1400dp")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ShoppingCardTest {
    private static final String SKU = "de.brigitte.shoppingcard.20170917";
    private static final String ACTIONS = "de.brigitte.mobile.android.inAppPurchase.BROADCAST_";

    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void indexOpensPartnerDetailWithShopAndStoreMap() throws Exception {
        try (ActivityScenario<BrigitteMainActivity> main = openShoppingCard()) {
            List<String> texts = report(main, "bsc-index");
            // locked card, top partners in pairs, map teaser, store count, partner list (brand names from the feed)
            assertTrue(texts.toString(), texts.containsAll(List.of("Kaufen", "Code eingeben", "Mehr erfahren", "Karte", "6 Geschäfte")));
            for (String name : List.of("Beispiel Mode", "Musterschuh", "Naturkosmetik Probe", "Gartenglück", "Wohnidee", "Buchladen am Eck")) {
                assertTrue(name, texts.contains(name));
            }
            try (ActivityScenario<Activity> detail = ActivityScenario.launch(tap(main, "Musterschuh", true))) {
                waitFor(detail, "Zum E-Shop");
                texts = report(detail, "bsc-detail");
                assertTrue(texts.toString(), texts.containsAll(List.of("Musterschuh", "15", "%", "Kaufen", "Code eingeben", "Karte",
                        "Schuhe und Taschen in vielen Innenstädten\n15 % auf alle Schuhe")));
                Intent browser = tap(detail, "Zum E-Shop", false);
                assertEquals(Intent.ACTION_VIEW, browser.getAction());
                assertEquals("http://localhost:8765/partner/musterschuh.html", browser.getDataString());
                // the brand's store map: only its stores, as clustered items
                tap(detail, "Karte", false);
                List<Store> stores = waitForStores(detail);
                List<String> names = new ArrayList<>();
                stores.forEach(store -> names.add(store.getName()));
                assertEquals(List.of("Musterschuh München", "Musterschuh Hamburg"), names);
            }
            // without the server the map shows its failure toast
            app.server.stop();
            try (ActivityScenario<Activity> map = ActivityScenario.launch(tap(main, "Karte", true))) {
                run(30);
                assertEquals("Keine Geschäfte in der Nähe", ShadowToast.getTextOfLatestToast());
            }
        }
    }

    @Test
    public void purchaseIsRefusedByTheStoreAndASuccessfulOneUnlocksTheCard() throws Exception {
        Application context = ApplicationProvider.getApplicationContext();
        try (ActivityScenario<BrigitteMainActivity> main = openShoppingCard()) {
            tap(main, "Kaufen", false);
            run(10);
            List<String> actions = new ArrayList<>();
            shadowOf(context).getBroadcastIntents().forEach(intent -> actions.add(intent.getAction()));
            // the billing service starts (success, not failure), then the purchase is not made
            assertTrue(actions.toString(), actions.contains(ACTIONS + "INIT_PURCHASE_SERVICE_SUCCESS"));
            assertFalse(actions.toString(), actions.contains(ACTIONS + "INIT_PURCHASE_SERVICE_FAILED"));
            assertTrue(actions.toString(), actions.contains(ACTIONS + "PURCHASE_FAILED"));
            assertFalse(AppContext.prefs().isInAppPurchasePurchased(SKU));
            assertTrue(report(main, "bsc-unpaid").contains("Kaufen"));

            // what a successful purchase does: the card unlocks and shows the e-magazine state
            main.onActivity(activity -> ShoppingUtil.onPurchaseSuccessful(activity, SKU));
            waitFor(main, "Heft wird vorbereitet …");
            assertFalse(report(main, "bsc-paid").contains("Kaufen"));
        }
    }

    @Test
    public void eachAnswerOfTheCodeCheckIsShownAndAValidCodeUnlocksTheCard() throws Exception {
        try (ActivityScenario<BrigitteMainActivity> main = openShoppingCard()) {
            // the stand-in server knows no valid code
            assertEquals("Der Code ist ungültig", enterCode(main, "LESERIN2024"));
            // the other answers, as the code check would give them
            app.server.replace("/native/bsc/api/useCode", "{\"status\":\"used\"}");
            assertEquals("Der Code wurde schon benutzt", enterCode(main, "HEFT0624"));
            assertFalse(AppContext.prefs().hasValidMagazineCode());
            app.server.replace("/native/bsc/api/useCode", "{\"status\":\"valid\"}");
            assertEquals("Der Code wurde freigeschaltet", enterCode(main, "LESERIN2024"));
            assertTrue(AppContext.prefs().hasValidMagazineCode());
            waitFor(main, "Heft wird vorbereitet …");
            // the partner's discount code is unlocked and copied on tap
            try (ActivityScenario<Activity> detail = ActivityScenario.launch(tap(main, "Wohnidee", true))) {
                waitFor(detail, "WOHNEN25");
                tap(detail, "WOHNEN25", false);
                ClipboardManager clipboard = (ClipboardManager) ApplicationProvider.getApplicationContext()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                assertEquals("WOHNEN25", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            }
        }
    }

    /** Opens the code dialog from the card, submits the code and returns the toast shown. */
    private static String enterCode(ActivityScenario<BrigitteMainActivity> main, String code) throws Exception {
        // a long toast holds back the next one for six seconds
        Thread.sleep(6100);
        ShadowToast.reset();
        tap(main, "Code eingeben", false);
        run(5);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(de.qualatra.base.brigitte.R.id.code)).setText(code);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            run(1);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** Launches the app and taps the shopping card tab until the card is shown. */
    static ActivityScenario<BrigitteMainActivity> openShoppingCard() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        ActivityScenario<BrigitteMainActivity> main = ActivityScenario.launch(
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        run(20);
        tap(main, "Shopping Card", false);
        waitFor(main, "Kaufen");
        return main;
    }

    /** Taps the view showing the text (the last one if asked) and returns the activity it started, if any. */
    static <A extends Activity> Intent tap(ActivityScenario<A> scenario, String text, boolean last) throws Exception {
        // list rows take one tap a second
        Thread.sleep(1100);
        Intent[] started = new Intent[1];
        scenario.onActivity(activity -> {
            List<View> found = new ArrayList<>();
            find(activity.getWindow().getDecorView(), text, found);
            assertFalse(text, found.isEmpty());
            View view = found.get(last ? found.size() - 1 : 0);
            while (!view.isClickable()) {
                view = (View) view.getParent();
            }
            view.performClick();
            started[0] = shadowOf(activity).getNextStartedActivity();
        });
        run(2);
        return started[0];
    }

    static <A extends Activity> void waitFor(ActivityScenario<A> scenario, String text) throws Exception {
        boolean[] shown = new boolean[1];
        for (int i = 0; i < 100 && !shown[0]; i++) {
            run(1);
            scenario.onActivity(activity -> {
                List<View> found = new ArrayList<>();
                find(activity.getWindow().getDecorView(), text, found);
                shown[0] = !found.isEmpty();
            });
        }
        assertTrue(text + " " + report(scenario, "failed"), shown[0]);
    }

    private static List<Store> waitForStores(ActivityScenario<Activity> scenario) throws Exception {
        List<Store> stores = null;
        for (int i = 0; i < 100 && stores == null; i++) {
            run(1);
            List<Store>[] data = new List[1];
            scenario.onActivity(activity -> {
                for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof BrigitteMapFragment) {
                        // the detail hands the map its brand by id and name
                        assertEquals("Musterschuh", fragment.getArguments().getString(BrigitteMapFragment.EXTRAS_MAP_BRAND_NAME));
                        data[0] = ((BrigitteMapFragment) fragment).getMarkersData();
                    }
                }
            });
            stores = data[0];
        }
        assertNotNull(stores);
        return stores;
    }

    static void run(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    private static void find(View view, String text, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }

    static <A extends Activity> List<String> report(ActivityScenario<A> scenario, String name) {
        List<List<String>> texts = new ArrayList<>();
        scenario.onActivity(activity -> {
            try {
                texts.add(Screen.report(activity, new File("target/screens/" + name + ".png")));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        return texts.get(0);
    }
}
