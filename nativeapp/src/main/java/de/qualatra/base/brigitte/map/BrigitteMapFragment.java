/*
 * Shows stores as clustered markers on a Google map and, once location permission is granted,
 * moves the camera to the user's position. loadData fetches the store list over HTTP, optionally
 * filtered by a brand id taken from the arguments, and keeps it in markersData. showOnMap draws
 * the list once both the list and the map are ready, whichever arrives last. Location flows from
 * the permission request through initLocationService to the GoogleApiClient callbacks, which
 * enable the shops-around button and request location updates. The MapView's lifecycle calls are
 * forwarded from the fragment's own.
 */
package de.qualatra.base.brigitte.map;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;

import de.qualatra.android.generic.advert.AdvertPageHelper;
import de.qualatra.android.generic.context.UiComponentContext;
import de.qualatra.android.generic.interfaces.MainActivityFragmentInterface;
import de.qualatra.android.generic.interfaces.TrackableFragmentInterface;
import de.qualatra.android.generic.model.GujMenuItem;
import de.qualatra.android.generic.tasks.AbstractGujHttpAsyncTask;
import de.qualatra.android.generic.tracking.GA;
import de.qualatra.base.brigitte.R;
import de.qualatra.base.brigitte.context.AppContext;
import de.qualatra.base.brigitte.map.model.Store;
import de.velbefen.android.generic.tasks.AbstractAsyncTask;
import de.velbefen.android.generic.tasks.HttpAsyncTaskConfiguration;
import de.velbefen.android.generic.util.Log;
import de.velbefen.android.generic.util.ToastQueueHandler;

import java.util.List;

public class BrigitteMapFragment extends Fragment implements MainActivityFragmentInterface,
		TrackableFragmentInterface, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, BrigitteInfoWindow.GetMarkersDataListener {
	/**
	 * Argument keys read in setArguments; a missing brand id leaves -1, which loadData treats as
	 * no filter.
	 */
	public static final String EXTRAS_MAP_BRAND_ID = "EXTRAS_MAP_BRAND_ID";
	public static final String EXTRAS_MAP_BRAND_NAME = "EXTRAS_MAP_BRAND_NAME";

	/**
	 * Header sent with every store request.
	 */
	private static final String HTTP_CONFIG_AUTHORIZATION_KEY = "Authorization";
	private static final String HTTP_CONFIG_AUTHORIZATION_VALUE = "Bearer YOUR_API_TOKEN";
	/**
	 * Request code that onRequestPermissionsResult matches to recognise the answer to the location
	 * request.
	 */
	private static final int PERMISSIONS_ACCESS_FINE_LOCATION = 119;

	private UiComponentContext uiComponentContext;
	private MapView map;
	private ViewGroup shopsAround;
	/**
	 * Set only once the map is ready and cleared when the MapView is destroyed; showOnMap does
	 * nothing while it is null.
	 */
	private GoogleMap gMap;
	/**
	 * Created in the map-ready callback, so it exists only after gMap is set.
	 */
	private ClusterManager<Store> clusterManager;
	private int brandId = -1;
	private String brandName;
	/**
	 * Built at most once, in initLocationService; onStop disconnects it and mapShowCurrentLocation
	 * reconnects it.
	 */
	private GoogleApiClient googleApiClient;
	/**
	 * URL of the latest load, reported by trackFragment.
	 */
	private String loadedUrl;
	/**
	 * Last store list that loaded; it stays null until the first load succeeds and is read by the
	 * info window through getMarkersData.
	 */
	private List<Store> markersData;

	public BrigitteMapFragment() {
		//required empty constructor
	}

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		if (args != null) {
			brandId = args.getInt(EXTRAS_MAP_BRAND_ID, -1);
			brandName = args.getString(EXTRAS_MAP_BRAND_NAME, null);
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		final ViewGroup view = (ViewGroup) inflater.inflate(R.layout.map_fragment, container, false);

		// A view recreated from the back stack brings a new MapView, so the old one is destroyed
		// and its map no longer used.
		if (map != null) {
			map.onDestroy();
			gMap = null;
		}
		map = (MapView) view.findViewById(R.id.map);
		map.onCreate(savedInstanceState);

		map.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				// The callback can run after the fragment has lost its activity, hence the early
				// return.
				if (getActivity() == null) {
					return;
				}
				Log.debug("Map ready");
				gMap = googleMap;
				gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

				mapShowGermany();

				// The cluster manager must exist before showOnMap at the end of this callback uses
				// it.
				clusterManager = new ClusterManager<>(getActivity(), gMap);
				// Info-window requests go to the cluster manager's marker manager, which forwards
				// those for store markers to the BrigitteInfoWindow set on its marker collection.
				gMap.setInfoWindowAdapter(clusterManager.getMarkerManager());

				clusterManager.getMarkerCollection().setOnInfoWindowAdapter(new BrigitteInfoWindow(getActivity(), BrigitteMapFragment.this));
				clusterManager.setRenderer(new BrigitteClusterRenderer(getActivity(), gMap, clusterManager));

				// Marker clicks and camera changes are routed to the cluster manager so it handles
				// item clicks and reclusters as the camera moves.
				gMap.setOnMarkerClickListener(clusterManager);
				gMap.setOnCameraChangeListener(clusterManager);

				clusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<Store>() {
					@Override
					public boolean onClusterClick(Cluster<Store> cluster) {
						AppContext.ga().trackBSCAction(GA.BSCAction.MAP_CLUSTER_CLICKED);

						// Zooms in three levels on the cluster; for example, a cluster tapped at
						// zoom 5.15 animates to 8.15.
						gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(cluster.getPosition(),
								gMap.getCameraPosition().zoom + 3));
						return true;
					}
				});
				clusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<Store>() {
					@Override
					public boolean onClusterItemClick(Store item) {
						AppContext.ga().trackBSCAction(GA.BSCAction.MAP_MARKER_CLICKED);
						// Returning false lets the map's default marker-click handling run, which
						// includes opening the info window.
						return false;
					}
				});

				// Without the permission, a rationale dialog comes first when Android says one
				// should be shown, and its Yes button leads to the same request; with the
				// permission, location starts at once.
				if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
						new AlertDialog.Builder(getActivity())
								.setTitle(getString(R.string.map_permission_title))
								.setMessage(getString(R.string.map_permission_description))
								.setPositiveButton(R.string.map_permission_yes, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										askForPermission();
									}
								})
								.setNegativeButton(R.string.map_permission_no, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								})
								.create()
								.show();
					} else {
						askForPermission();
					}
				} else {
					initLocationService();
				}

				// Covers data that arrived before the map was ready, since onSuccess skipped
				// drawing while gMap was null.
				showOnMap(markersData);
			}
		});

		shopsAround = (ViewGroup) view.findViewById(R.id.shops_around);
		shopsAround.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Passing false skips the marker check, so the camera moves to the user's
				// position; a disconnected client is only reconnected here, and onConnected then
				// moves the camera.
				mapShowCurrentLocation(false);
			}
		});

		// Both the connection-lost view's retry button and the receiver added here reload the
		// store list.
		uiComponentContext = new UiComponentContext(getActivity());
		uiComponentContext.setConnectionLostView(view.findViewById(R.id.connection_lost_view), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData();
			}
		});
		uiComponentContext.addConnectionReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				loadData();
			}
		});
		uiComponentContext.onCreate();

		loadData();

		return view;
	}

	/**
	 * The enabled state shows the selectable background and enables the text, while the disabled
	 * state sets a transparent background; the click listener stays attached either way.
	 */
	private void setLocalizeButtonEnabled(boolean enable) {
		View text = shopsAround.findViewById(R.id.text);
		if (enable) {
			shopsAround.setBackgroundResource(R.drawable.section_selector);
			text.setEnabled(true);
		} else {
			shopsAround.setBackgroundResource(android.R.color.transparent);
			text.setEnabled(false);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with uiComponentContext.onCreate in onCreateView.
		uiComponentContext.onDestroy();
		AppContext.refWatcher().watch(this);
	}

	private void askForPermission() {
		requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_ACCESS_FINE_LOCATION);
	}

	@Override
	public List<Store> getMarkersData() {
		return markersData;
	}

	/**
	 * The MapView needs these lifecycle events forwarded from its host fragment.
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		map.onLowMemory();
	}

	@Override
	public void onPause() {
		super.onPause();
		map.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		map.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		map.onSaveInstanceState(outState);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Location starts only for a single answer that grants ACCESS_FINE_LOCATION; a denial
		// leaves the button disabled and the map on its starting view.
		if (requestCode == PERMISSIONS_ACCESS_FINE_LOCATION) {
			if (permissions.length == 1 &&
					Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[0]) &&
					grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				initLocationService();
			}
		} else {
			Log.warn("No map permission to show user location.");
		}
	}

	private void initLocationService() {
		// Only the first call builds and connects the client; later reconnects go through
		// mapShowCurrentLocation.
		if (googleApiClient == null) {
			googleApiClient = new GoogleApiClient.Builder(getActivity())
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.addApi(LocationServices.API)
					.build();
			googleApiClient.connect();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Null when location was never started.
		if (googleApiClient != null) {
			googleApiClient.disconnect();
		}
		// The button stays disabled until onConnected runs again.
		setLocalizeButtonEnabled(false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		map.onDestroy();
		map = null;
		gMap = null;
	}

	/**
	 * For example, brandId 42 requests the stores URL with ?filter=brand_id,42 appended, while -1
	 * requests the plain URL.
	 */
	private void loadData() {
		final String url = brandId == -1 ? AppContext.context().getString(R.string.url_stores) :
				AppContext.context().getString(R.string.url_stores) + "?filter=brand_id," + brandId;
		loadedUrl = url;
		// Every load, retries included, records a view with the URL just set.
		trackFragment();
		new AbstractGujHttpAsyncTask<List<Store>>(url, new HttpAsyncTaskConfiguration.Builder()
				.addRequestProperty(HTTP_CONFIG_AUTHORIZATION_KEY, HTTP_CONFIG_AUTHORIZATION_VALUE)
				.build()) {
			@Override
			protected List<Store> extendedPostDoInBackground(byte[] bytes) {
				try {
					// The response body is parsed as a JSON array of stores; a parse error is
					// logged and yields null.
					return AppContext.getJacksonObjectMapper().readValue(bytes, new TypeReference<List<Store>>() {
					});
				} catch (Exception e) {
					Log.error("Exception while parsing Map json", e);
					return null;
				}
			}

			@Override
			public void onSuccess(List<Store> result) {
				// The task can finish after the fragment has lost its activity.
				if (getActivity() == null) {
					return;
				}
				// Kept so that a later map-ready callback and the info window can use it.
				markersData = result;
				Log.debug("map load data success stores number: " + result.size());
				showOnMap(result);
			}

			@Override
			protected void extendedOnFailed(AbstractAsyncTask<List<Store>>.FailHolder failHolder) {
				if (getActivity() == null) {
					return;
				}
				ToastQueueHandler.showToast(ToastQueueHandler.ToastType.GENERIC, getActivity(), getString(R.string.map_no_shops), Toast.LENGTH_LONG);
			}
		}.setContextListener(uiComponentContext).executeOnSeparateThread();
	}

	private void showOnMap(List<Store> res) {
		// Returns without drawing until both the list and the map exist; whichever of the two
		// arrives second triggers the drawing.
		if (res == null || gMap == null) {
			return;
		}
		uiComponentContext.hideConnectionLostView();
		// A reload replaces the stores on the map.
		clusterManager.clearItems();
		for (Store store : res) {
			// Each store builds its map position before the cluster manager reads it.
			store.createLatLng();
			clusterManager.addItem(store);
		}
		// Applies the added items to the map.
		clusterManager.cluster();
	}

	@Override
	public void onConnected(@Nullable Bundle bundle) {
		if (getActivity() == null) {
			return;
		}
		Log.debug("Map onConnected()");

		setLocalizeButtonEnabled(true);

		// Passing true asks for the marker check, but isAnyMarkerVisible returns true, so this too
		// zooms to the user's position.
		mapShowCurrentLocation(true);
	}

	private void mapShowCurrentLocation(final boolean checkMarkersVisible) {
		if (googleApiClient == null) {
			return;
		}
		// A disconnected client is reconnected unless it is already connecting, and no location is
		// requested on this call.
		if (!googleApiClient.isConnected()) {
			Log.debug("Map client not connected.");
			if (!googleApiClient.isConnecting()) {
				googleApiClient.connect();
			}
			return;
		}
		try {
			// Each update this listener receives moves the camera; a SecurityException, thrown
			// when the location permission is missing, is swallowed.
			LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, new LocationRequest(), new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					Log.debug("Map on location changed");
					mapShowCurrentLocation(location, checkMarkersVisible);
				}
			});
		} catch (SecurityException ignore) {
		}
	}

	private void mapShowCurrentLocation(Location location, boolean checkMarkersVisible) {
		LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
		// With the check on and no marker visible, the camera falls back to the fixed starting
		// view; otherwise it zooms to level 14 on the location.
		if (checkMarkersVisible && !isAnyMarkerVisible(latLng)) {
			Log.debug("Map no marker is visible.");
			mapShowGermany();
		} else {
			Log.debug("Map some markers are visible, change location.");
			gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14f));
		}
	}

	private void mapShowGermany() {
		// Fixed centre and zoom, used both as the starting view and as the fallback.
		gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(51.35, 10.5), 5.15292453f));
	}

	private boolean isAnyMarkerVisible(LatLng latLng) {
		return true;
	}

	@Override
	public void onConnectionSuspended(int i) {
		// Losing the connection disables the shops-around button until onConnected enables it
		// again.
		setLocalizeButtonEnabled(false);
		Log.debug("Map onConnectionSuspended()");
	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
		setLocalizeButtonEnabled(false);
		Log.debug("Map onConnectionFailed()");
	}

	/**
	 * Fixed answers for the main-activity fragment contract: no advert helper, not a section and
	 * no menu item, while menu and orientation changes are ignored.
	 */
	@Override
	public AdvertPageHelper getAdvertPageHelper() {
		return null;
	}

	@Override
	public boolean isSection() {
		return false;
	}

	@Override
	public GujMenuItem getMenuItem() {
		return null;
	}

	@Override
	public void setMenuItem(GujMenuItem menuItem) {

	}

	@Override
	public void onOrientationChanged(boolean isOrientationPortrait) {

	}

	/**
	 * No screen name is given here because tracking goes through trackFragment.
	 */
	@Override
	public String getScreenName() {
		return null;
	}

	@Override
	public void trackFragment() {
		// The label is "map", or "map | " followed by the brand name when one was passed, for
		// example "map | X".
		AppContext.ga().trackSectionView("Brigitte Shopping Days", String.format("map%s", brandName == null ? "" : " | " + brandName), loadedUrl, null, null, null, null, 0);
		AppContext.iol().viewAppeared("ShoppingDays//f3DBR-804Fashion/Beauty");
	}

	@Override
	public boolean onGoBack() {
		return false;
	}
}
