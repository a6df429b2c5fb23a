package de.qualatra.base.brigitte.shoppingCard;

import static de.qualatra.base.brigitte.JobScreens.pump;
import static de.qualatra.base.brigitte.UserSteps.await;
import static de.qualatra.base.brigitte.UserSteps.next;
import static de.qualatra.base.brigitte.UserSteps.start;
import static de.qualatra.base.brigitte.UserSteps.tap;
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
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import de.qualatra.base.brigitte.AppRule;
import de.qualatra.base.brigitte.context.AppContext;
import de.qualatra.base.brigitte.map.BrigitteMapFragment;
import de.qualatra.base.brigitte.map.model.Store;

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
        Activity main = openShoppingCard();
        List<String> texts = await(main, "6 Geschäfte", "bsc-index");
        // locked card, top partners in pairs, map teaser, store count, partner list (brand names from the feed)
        assertTrue(texts.toString(), texts.containsAll(List.of("Kaufen", "Code eingeben", "Mehr erfahren", "Karte", "6 Geschäfte")));
        for (String name : List.of("Beispiel Mode", "Musterschuh", "Naturkosmetik Probe", "Gartenglück", "Wohnidee", "Buchladen am Eck")) {
            assertTrue(name, texts.contains(name));
        }
        tap(main, "Musterschuh");
        Activity detail = next(main);
        texts = await(detail, "Zum E-Shop", "bsc-detail");
        assertTrue(texts.toString(), texts.containsAll(List.of("Musterschuh", "15", "%", "Kaufen", "Code eingeben", "Karte",
                "Schuhe und Taschen in vielen Innenstädten\n15 % auf alle Schuhe")));
        tap(detail, "Zum E-Shop");
        Intent browser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://localhost:8765/partner/musterschuh.html", browser.getDataString());
        // the brand's store map: only its stores, as clustered items
        tap(detail, "Karte");
        List<Store> stores = waitForStores(detail);
        List<String> names = new ArrayList<>();
        stores.forEach(store -> names.add(store.getName()));
        assertEquals(List.of("Musterschuh München", "Musterschuh Hamburg"), names);
        // without the server the map shows its failure toast (a list takes one tap a second)
        app.server.stop();
        Thread.sleep(1100);
        tap(main, "Karte");
        next(main);
        pump(30);
        assertEquals("Keine Geschäfte in der Nähe", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void purchaseIsRefusedByTheStoreAndASuccessfulOneUnlocksTheCard() throws Exception {
        Application context = ApplicationProvider.getApplicationContext();
        Activity main = openShoppingCard();
        tap(main, "Kaufen");
        pump(10);
        List<String> actions = new ArrayList<>();
        shadowOf(context).getBroadcastIntents().forEach(intent -> actions.add(intent.getAction()));
        // the billing service starts (success, not failure), then the purchase is not made
        assertTrue(actions.toString(), actions.contains(ACTIONS + "INIT_PURCHASE_SERVICE_SUCCESS"));
        assertFalse(actions.toString(), actions.contains(ACTIONS + "INIT_PURCHASE_SERVICE_FAILED"));
        assertTrue(actions.toString(), actions.contains(ACTIONS + "PURCHASE_FAILED"));
        assertFalse(AppContext.prefs().isInAppPurchasePurchased(SKU));
        await(main, "Kaufen", "bsc-unpaid");

        // what a successful purchase does: the card unlocks and shows the e-magazine state
        ShoppingUtil.onPurchaseSuccessful(main, SKU);
        assertFalse(await(main, "Heft wird vorbereitet …", "bsc-paid").contains("Kaufen"));
    }

    @Test
    public void eachAnswerOfTheCodeCheckIsShownAndAValidCodeUnlocksTheCard() throws Exception {
        Activity main = openShoppingCard();
        // the stand-in server knows no valid code
        assertEquals("Der Code ist ungültig", enterCode(main, "LESERIN2024"));
        // the other answers, as the code check would give them
        app.server.replace("/native/bsc/api/useCode", "{\"status\":\"used\"}");
        assertEquals("Der Code wurde schon benutzt", enterCode(main, "HEFT0624"));
        assertFalse(AppContext.prefs().hasValidMagazineCode());
        app.server.replace("/native/bsc/api/useCode", "{\"status\":\"valid\"}");
        assertEquals("Der Code wurde freigeschaltet", enterCode(main, "LESERIN2024"));
        assertTrue(AppContext.prefs().hasValidMagazineCode());
        await(main, "Heft wird vorbereitet …", "bsc-code");
        // the partner's discount code is unlocked and copied on tap (a list takes one tap a second)
        Thread.sleep(1100);
        tap(main, "Wohnidee");
        Activity detail = next(main);
        await(detail, "WOHNEN25", "bsc-code-detail");
        tap(detail, "WOHNEN25");
        ClipboardManager clipboard = (ClipboardManager) ApplicationProvider.getApplicationContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("WOHNEN25", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** Opens the code dialog from the card, submits the code and returns the toast shown. */
    private static String enterCode(Activity main, String code) throws Exception {
        // a long toast holds back the next one for six seconds
        Thread.sleep(6100);
        ShadowToast.reset();
        tap(main, "Code eingeben");
        pump(5);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(de.qualatra.base.brigitte.R.id.code)).setText(code);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            pump(1);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** Starts the app and taps the shopping card tab until the card is shown. */
    static Activity openShoppingCard() throws Exception {
        Activity main = start();
        await(main, "Shopping Card", "bsc-start");
        tap(main, "Shopping Card");
        await(main, "Kaufen", "bsc-card");
        return main;
    }

    private static List<Store> waitForStores(Activity activity) throws Exception {
        List<Store> stores = null;
        for (int i = 0; i < 100 && stores == null; i++) {
            pump(1);
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (fragment instanceof BrigitteMapFragment) {
                    // the detail hands the map its brand by id and name
                    assertEquals("Musterschuh", fragment.getArguments().getString(BrigitteMapFragment.EXTRAS_MAP_BRAND_NAME));
                    stores = ((BrigitteMapFragment) fragment).getMarkersData();
                }
            }
        }
        assertNotNull(stores);
        return stores;
    }
}
