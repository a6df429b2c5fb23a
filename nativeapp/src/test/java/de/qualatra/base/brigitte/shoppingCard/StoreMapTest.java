package de.qualatra.base.brigitte.shoppingCard;

import static de.qualatra.base.brigitte.JobScreens.pump;
import static de.qualatra.base.brigitte.JobScreens.texts;
import static de.qualatra.base.brigitte.UserSteps.await;
import static de.qualatra.base.brigitte.UserSteps.next;
import static de.qualatra.base.brigitte.UserSteps.tap;
import static de.qualatra.base.brigitte.shoppingCard.ShoppingCardTest.openShoppingCard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import de.qualatra.base.brigitte.AppRule;
import de.qualatra.base.brigitte.R;
import de.qualatra.base.brigitte.Screen;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The store map from the shopping card (served stores as clustered markers, cluster and marker taps). */
@RunWith(AndroidJUnit4.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1400dp")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StoreMapTest {
    private static final LatLng BERLIN = new LatLng(52.517, 13.3889);
    private static final LatLng HAMBURG = new LatLng(53.5503, 9.9937);
    private static final LatLng MUSTERSCHUH_HAMBURG = new LatLng(53.5511, 9.999);
    private static final LatLng LEIPZIG = new LatLng(51.34, 12.37);

    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void storesAreClusteredMarkersThatOpenTheirInfoWindow() throws Exception {
        Activity main = openShoppingCard();
        tap(main, "Karte");
        Activity map = next(main);
        // a single store: its marker opens name and address, and the map centres on it
        List<String> texts = tapUntilShown(map, BERLIN, "Beispiel Mode Berlin");
        assertTrue(texts.toString(), texts.contains("Beispielallee 12\nim Einkaufszentrum\nBerlin\n10117"));
        assertEquals(new CameraPosition(BERLIN, 5.15292453f, 0, 0), googleMap(map).getCameraPosition());
        // five stores in Hamburg are one cluster: a tap zooms in by 3 on it
        tapAt(map, HAMBURG);
        pump(5);
        assertEquals(new CameraPosition(HAMBURG, 5.15292453f + 3, 0, 0), googleMap(map).getCameraPosition());
        assertFalse(Screen.report(map, new File("target/screens/map-cluster.png")).contains("Beispiel Mode Hamburg"));
        // the map asks for the location; granted, it starts the location client, which finds no Play services
        // here, so "shops around" is disabled
        ShadowActivity.PermissionsRequest request = shadowOf(map).getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.ACCESS_FINE_LOCATION), List.of(request.requestedPermissions));
        assertTrue(map.findViewById(R.id.shops_around).findViewById(R.id.text).isEnabled());
        shadowOf(map.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        map.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        pump(5);
        assertFalse(map.findViewById(R.id.shops_around).findViewById(R.id.text).isEnabled());

        // a brand's map has only its stores (a list takes one tap a second)
        Thread.sleep(1100);
        tap(main, "Musterschuh");
        Activity detail = next(main);
        await(detail, "Zum E-Shop", "map-brand-detail");
        tap(detail, "Karte");
        tapUntilShown(detail, MUSTERSCHUH_HAMBURG, "Musterschuh Hamburg");
        tapAt(detail, BERLIN);
        pump(2);
        assertFalse(Screen.report(detail, new File("target/screens/map-brand.png")).contains("Beispiel Mode Berlin"));
    }

    @Test
    public void storesLoadedAgainWhenTheConnectionReturnsReplaceTheShownOnes() throws Exception {
        Activity main = openShoppingCard();
        tap(main, "Karte");
        Activity map = next(main);
        tapUntilShown(map, BERLIN, "Beispiel Mode Berlin");
        // meanwhile the server has one store, in Leipzig; the connection drops and returns, and the map loads again
        app.server.replace("/native/bsc/api/stores/", "[{\"id\": \"103\", \"name\": \"Beispiel Mode Leipzig\", "
                + "\"street\": \"Probeweg 3\", \"address_add\": \"\", \"city\": \"Leipzig\", \"zip\": \"04109\", "
                + "\"lat\": 51.34, \"lng\": 12.37, \"brand_ids\": [1]}]");
        setConnected(map, false);
        setConnected(map, true);
        tapUntilShown(map, LEIPZIG, "Beispiel Mode Leipzig");
        // Berlin has no marker any more: a tap there leaves the map where it is
        tapAt(map, BERLIN);
        pump(5);
        assertEquals(LEIPZIG, googleMap(map).getCameraPosition().target);
    }

    /** The phone loses or gets back its Wi-Fi, as the system reports it. */
    private static void setConnected(Activity activity, boolean connected) throws Exception {
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED) : null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        pump(2);
    }

    /** Taps the position on the map until the text shows (the stores load and render in the background). */
    private static List<String> tapUntilShown(Activity activity, LatLng position, String text) throws Exception {
        for (int i = 0; i < 30 && !texts(activity.getWindow().getDecorView()).contains(text); i++) {
            pump(5);
            tapAt(activity, position);
            pump(1);
        }
        return await(activity, text, "map");
    }

    private static GoogleMap googleMap(Activity activity) throws Exception {
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) activity.findViewById(R.id.map)).getMapAsync(ready -> map[0] = ready);
        pump(1);
        return map[0];
    }

    /** A tap on the map view where the position shows. */
    private static void tapAt(Activity activity, LatLng position) throws Exception {
        Point point = googleMap(activity).getProjection().toScreenLocation(position);
        View view = activity.findViewById(R.id.map);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, point.x, point.y, 0));
    }
}
