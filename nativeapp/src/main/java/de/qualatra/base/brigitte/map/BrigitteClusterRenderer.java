/*
 * Draws each store on the clustered map with one fixed marker drawable and puts the store id into
 * the marker title. BrigitteInfoWindow later matches that title to find the store.
 */
package de.qualatra.base.brigitte.map;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import de.qualatra.base.brigitte.R;
import de.qualatra.base.brigitte.map.model.Store;

class BrigitteClusterRenderer extends DefaultClusterRenderer<Store> {
	private final BitmapDescriptor itemIcon;

	BrigitteClusterRenderer(Context context, GoogleMap googleMap, ClusterManager<Store> clusterManager) {
		super(context, googleMap, clusterManager);
		// Loaded once here and shared by every store marker.
		itemIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_marker_ic);
	}

	@Override
	protected void onBeforeClusterItemRendered(Store item, MarkerOptions markerOptions) {
		markerOptions.icon(itemIcon);
		// The id goes in the title rather than the name because the info window looks the store up
		// by it.
		markerOptions.title(item.getId());

		super.onBeforeClusterItemRendered(item, markerOptions);
	}
}
