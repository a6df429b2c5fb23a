// Stand-in for the Maps renderer module, whose entry class Google Play services names CreatorImpl (see zzcc). There
// is no renderer here, so this is a plain map kept in memory behind the served library's own classes: the camera
// (target and zoom), the markers in a list, a Mercator projection over the view's size, and the listeners set on the
// map. Camera updates take effect at once and are then reported to the camera-change listener. A tap on a marker asks
// the marker-click listener; unless it consumes the tap, the camera centres on the marker and the marker's info window
// (from the info-window adapter) is shown in the middle of the view. Nothing else is drawn. The library's internal
// interfaces are served by dynamic proxies: a call not handled below does nothing and answers null, 0 or false.
package com.google.android.gms.maps.internal;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzah;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Each map view made through create() gets its own MapStandIn, which holds that map's camera,
 * markers and listeners and serves both its view delegate and its map delegate. getMapAsync hands
 * the map delegate to its callback on a later pass of the main looper. Every camera position built
 * here has bearing and tilt 0, so the projection is a flat Mercator with no rotation or tilt, and
 * newLatLngZoom is the only camera update this code can produce.
 */
final class CreatorImpl {
    private CreatorImpl() {
    }

    private interface Calls {
        Object call(String method, Object[] args);
    }

    /** The creator (ICreator): camera updates, bitmap descriptors and map views. */
    static zzf create() {
        return proxy(zzf.class, (method, args) -> {
            switch (method) {
                case "zze": // the camera-update factory: an update is the camera position it leads to
                    // Every other factory method answers null here, while the library's factory
                    // builds an update for each.
                    return proxy(ICameraUpdateFactoryDelegate.class, (m, a) -> m.equals("newLatLngZoom")
                            ? ObjectWrapper.wrap(new CameraPosition((LatLng) a[0], (Float) a[1], 0, 0)) : null);
                case "zzj": // the bitmap-descriptor factory: a descriptor keeps what it was made from
                    // A descriptor made here draws nothing. It only wraps the first argument, or
                    // the method's name when the call has no arguments.
                    return proxy(com.google.android.gms.internal.maps.zzi.class, (m, a) -> ObjectWrapper.wrap(a == null ? m : a[0]));
                case "zzg": // a map view
                    return new MapStandIn((Context) ObjectWrapper.unwrap((IObjectWrapper) args[0])).viewDelegate;
                default:
                    return null;
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Calls calls) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            Object result;
            if (method.getName().equals("equals") && method.getParameterCount() == 1) {
                result = self == args[0];
            } else if (method.getName().equals("hashCode") && method.getParameterCount() == 0) {
                result = System.identityHashCode(self);
            } else if (method.getName().equals("toString") && method.getParameterCount() == 0) {
                result = type.getSimpleName();
            } else {
                result = calls.call(method.getName(), args);
            }
            Class<?> returns = method.getReturnType();
            if (result == null && returns.isPrimitive() && returns != void.class) {
                return returns == boolean.class ? Boolean.FALSE : returns == float.class ? (Object) 0f : (Object) 0;
            }
            return result;
        });
    }

    private static final class MapStandIn extends FrameLayout {
        private final Handler main = new Handler(Looper.getMainLooper());
        private final List<MarkerStandIn> markers = new ArrayList<>();
        private final IGoogleMapDelegate map = proxy(IGoogleMapDelegate.class, this::mapCall);
        private final IMapViewDelegate viewDelegate = proxy(IMapViewDelegate.class, this::viewCall);
        private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
        private zzav markerClickListener;
        private zzn cameraChangeListener;
        private zzi infoWindowAdapter;
        private View infoWindow;
        private int nextMarkerId;

        MapStandIn(Context context) {
            super(context);
        }

        private Object viewCall(String method, Object[] args) {
            switch (method) {
                case "getView":
                    return ObjectWrapper.wrap(this);
                case "getMapAsync":
                    main.post(() -> call(() -> ((zzat) args[0]).zzb(map)));
                    return null;
                default:
                    return null;
            }
        }

        private Object mapCall(String method, Object[] args) {
            switch (method) {
                case "getCameraPosition":
                    return camera;
                case "animateCamera":
                    // The camera jumps straight to the new position, without the animation the
                    // library plays.
                    moveCamera((CameraPosition) ObjectWrapper.unwrap((IObjectWrapper) args[0]));
                    return null;
                case "getProjection":
                    return proxy(IProjectionDelegate.class, this::projectionCall);
                case "addMarker":
                    MarkerStandIn marker = new MarkerStandIn((MarkerOptions) args[0]);
                    markers.add(marker);
                    return marker.delegate;
                case "setOnMarkerClickListener":
                    markerClickListener = (zzav) args[0];
                    return null;
                case "setOnCameraChangeListener":
                    cameraChangeListener = (zzn) args[0];
                    return null;
                case "setInfoWindowAdapter":
                    infoWindowAdapter = (zzi) args[0];
                    return null;
                default:
                    return null;
            }
        }

        private void moveCamera(CameraPosition position) {
            camera = position;
            main.post(() -> {
                if (cameraChangeListener != null) {
                    call(() -> cameraChangeListener.zzb(camera));
                }
            });
        }

        private Object projectionCall(String method, Object[] args) {
            switch (method) {
                case "toScreenLocation":
                    return ObjectWrapper.wrap(toScreen((LatLng) args[0]));
                case "getVisibleRegion":
                    LatLng farLeft = fromScreen(0, 0);
                    LatLng farRight = fromScreen(getWidth(), 0);
                    LatLng nearLeft = fromScreen(0, getHeight());
                    LatLng nearRight = fromScreen(getWidth(), getHeight());
                    return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
                default:
                    return null;
            }
        }

        /** The world's width in pixels at the camera's zoom (256 dp at zoom 0). */
        private double worldSize() {
            return 256 * getResources().getDisplayMetrics().density * Math.pow(2, camera.zoom);
        }

        private double[] world(LatLng latLng) {
            double sin = Math.sin(Math.toRadians(latLng.latitude));
            return new double[]{(latLng.longitude + 180) / 360 * worldSize(),
                    (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize()};
        }

        private Point toScreen(LatLng latLng) {
            double[] point = world(latLng);
            double[] centre = world(camera.target);
            return new Point((int) Math.round(point[0] - centre[0] + getWidth() / 2.0),
                    (int) Math.round(point[1] - centre[1] + getHeight() / 2.0));
        }

        private LatLng fromScreen(double x, double y) {
            double[] centre = world(camera.target);
            double worldX = (centre[0] + x - getWidth() / 2.0) / worldSize();
            double worldY = (centre[1] + y - getHeight() / 2.0) / worldSize();
            return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY)))), worldX * 360 - 180);
        }

        /** A tap on a marker (within 24 dp of it, the last added on top); elsewhere it closes the info window. */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                MarkerStandIn hit = null;
                // A hit is judged by a 24 dp circle around the marker's position, not by the
                // bounds of the marker's icon as in the library.
                double radius = 24 * getResources().getDisplayMetrics().density;
                for (MarkerStandIn marker : markers) {
                    Point point = toScreen(marker.position);
                    if (marker.visible && Math.hypot(point.x - event.getX(), point.y - event.getY()) <= radius) {
                        hit = marker;
                    }
                }
                removeView(infoWindow);
                infoWindow = null;
                MarkerStandIn tapped = hit;
                if (tapped != null && !(markerClickListener != null && call(() -> markerClickListener.zzb(tapped.delegate)))) {
                    moveCamera(new CameraPosition(tapped.position, camera.zoom, 0, 0));
                    showInfoWindow(tapped);
                }
            }
            return true;
        }

        private void showInfoWindow(MarkerStandIn marker) {
            if (marker.title == null) {
                return;
            }
            View view = null;
            if (infoWindowAdapter != null) {
                view = (View) ObjectWrapper.unwrap(call(() -> infoWindowAdapter.zzb(marker.delegate)));
                if (view == null) {
                    view = (View) ObjectWrapper.unwrap(call(() -> infoWindowAdapter.zzc(marker.delegate)));
                }
            }
            if (view == null) {
                TextView title = new TextView(getContext());
                title.setText(marker.title);
                view = title;
            }
            infoWindow = view;
            addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }

        private final class MarkerStandIn {
            private final String id = "m" + nextMarkerId++;
            private final zzah delegate = proxy(zzah.class, this::markerCall);
            private final String title;
            private final boolean visible;
            private LatLng position;

            MarkerStandIn(MarkerOptions options) {
                position = options.getPosition();
                title = options.getTitle();
                visible = options.isVisible();
            }

            // The marker interface's methods as the library's Marker calls them.
            private Object markerCall(String method, Object[] args) {
                switch (method) {
                    case "zzj": // getPosition
                        return position;
                    case "zzw": // setPosition
                        position = (LatLng) args[0];
                        return null;
                    case "zzm": // getTitle
                        return title;
                    case "zzo": // remove
                        markers.remove(this);
                        return null;
                    case "zzg": // hashCode
                        return id.hashCode();
                    case "zzE": // equals
                        return args[0] == delegate;
                    default:
                        return null;
                }
            }
        }
    }

    private interface RemoteCall<T> {
        T call() throws android.os.RemoteException;
    }

    private static <T> T call(RemoteCall<T> call) {
        try {
            return call.call();
        } catch (android.os.RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    private interface RemoteRun {
        void run() throws android.os.RemoteException;
    }

    private static void call(RemoteRun run) {
        try {
            run.run();
        } catch (android.os.RemoteException e) {
            throw new IllegalStateException(e);
        }
    }
}
