package de.qualatra.base.brigitte.shoppingCard;

import static de.qualatra.base.brigitte.shoppingCard.ShoppingCardTest.openShoppingCard;
import static de.qualatra.base.brigitte.shoppingCard.ShoppingCardTest.report;
import static de.qualatra.base.brigitte.shoppingCard.ShoppingCardTest.run;
import static de.qualatra.base.brigitte.shoppingCard.ShoppingCardTest.tap;
import static de.qualatra.base.brigitte.shoppingCard.ShoppingCardTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.test.core.app.ActivityScenario;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import de.qualatra.base.brigitte.AppRule;
import de.qualatra.base.brigitte.BrigitteMainActivity;
import de.qualatra.base.brigitte.R;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;

/** The store map from the shopping card (served stores as clustered markers, cluster and marker taps). */
@RunWith(AndroidJUnit4.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1400dp")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StoreMapTest {
    private static final LatLng BERLIN = new LatLng(52.517, 13.3889);
    private static final LatLng HAMBURG = new LatLng(53.5503, 9.9937);
    private static final LatLng MUSTERSCHUH_HAMBURG = new LatLng(53.5511, 9.999);

    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void storesAreClusteredMarkersThatOpenTheirInfoWindow() throws Exception {
        try (ActivityScenario<BrigitteMainActivity> main = openShoppingCard()) {
            try (ActivityScenario<Activity> map = ActivityScenario.launch(tap(main, "Karte", true))) {
                // a single store: its marker opens name and address, and the map centres on it
                List<String> texts = tapUntilShown(map, BERLIN, "Beispiel Mode Berlin");
                assertTrue(texts.toString(), texts.contains("Beispielallee 12\nim Einkaufszentrum\nBerlin\n10117"));
                assertEquals(new CameraPosition(BERLIN, 5.15292453f, 0, 0), googleMap(map).getCameraPosition());
                // five stores in Hamburg are one cluster: a tap zooms in by 3 on it
                tapAt(map, HAMBURG);
                run(5);
                assertEquals(new CameraPosition(HAMBURG, 5.15292453f + 3, 0, 0), googleMap(map).getCameraPosition());
                assertFalse(report(map, "map-cluster").contains("Beispiel Mode Hamburg"));
                // the map asks for the location; granted, it starts the location client, which finds no Play services
                // here, so "shops around" is disabled
                map.onActivity(activity -> {
                    ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
                    assertEquals(List.of(Manifest.permission.ACCESS_FINE_LOCATION), List.of(request.requestedPermissions));
                    assertTrue(activity.findViewById(R.id.shops_around).findViewById(R.id.text).isEnabled());
                    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
                    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                            new int[]{PackageManager.PERMISSION_GRANTED});
                });
                run(5);
                map.onActivity(activity -> assertFalse(activity.findViewById(R.id.shops_around).findViewById(R.id.text).isEnabled()));
            }
            // a brand's map has only its stores
            try (ActivityScenario<Activity> detail = ActivityScenario.launch(tap(main, "Musterschuh", true))) {
                waitFor(detail, "Zum E-Shop");
                tap(detail, "Karte", false);
                tapUntilShown(detail, MUSTERSCHUH_HAMBURG, "Musterschuh Hamburg");
                tapAt(detail, BERLIN);
                run(2);
                assertFalse(report(detail, "map-brand").contains("Beispiel Mode Berlin"));
            }
        }
    }

    /** Taps the position on the map until the text shows (the stores load and render in the background). */
    private static List<String> tapUntilShown(ActivityScenario<Activity> scenario, LatLng position, String text) throws Exception {
        List<String> texts = List.of();
        for (int i = 0; i < 30 && !texts.contains(text); i++) {
            run(5);
            tapAt(scenario, position);
            run(1);
            texts = report(scenario, "map");
        }
        assertTrue(text + " not in " + texts, texts.contains(text));
        return texts;
    }

    private static GoogleMap googleMap(ActivityScenario<Activity> scenario) throws Exception {
        GoogleMap[] map = new GoogleMap[1];
        scenario.onActivity(activity -> ((MapView) activity.findViewById(R.id.map)).getMapAsync(ready -> map[0] = ready));
        run(1);
        return map[0];
    }

    /** A tap on the map view where the position shows. */
    private static void tapAt(ActivityScenario<Activity> scenario, LatLng position) throws Exception {
        GoogleMap googleMap = googleMap(scenario);
        scenario.onActivity(activity -> {
            View view = activity.findViewById(R.id.map);
            Point point = googleMap.getProjection().toScreenLocation(position);
            long now = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, point.x, point.y, 0));
        });
    }
}
