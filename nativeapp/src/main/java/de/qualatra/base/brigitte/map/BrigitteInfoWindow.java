/*
 * Builds the info-window content for a store marker. The marker's title holds a store id, which is
 * looked up in the store list supplied by GetMarkersDataListener, and the store's name and address
 * are filled into an inflated layout.
 */
package de.qualatra.base.brigitte.map;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import de.qualatra.base.brigitte.R;
import de.qualatra.base.brigitte.map.model.Store;
import de.velbefen.android.generic.util.Log;

import java.util.List;

class BrigitteInfoWindow implements GoogleMap.InfoWindowAdapter {
	private final Context context;
	private final GetMarkersDataListener getMarkersDataListener;

	BrigitteInfoWindow(Context context, GetMarkersDataListener getMarkersDataListener) {
		this.context = context;
		this.getMarkersDataListener = getMarkersDataListener;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// Returning null keeps the map's default window frame, so the map asks getInfoContents for
		// the inner view.
		return null;
	}

	@Override
	public View getInfoContents(Marker marker) {
		Log.debug("map getInfoContents()");
		ViewGroup marker_view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.map_marker_window, null);

		Store selectedStore = null;
		// Linear scan in which the first store whose id equals the title wins; with no match, the
		// layout is returned without text.
		for (Store store : getMarkersDataListener.getMarkersData()) {
			if (store.getId().equals(marker.getTitle())) {
				selectedStore = store;
				break;
			}
		}

		// Address lines are street, then the address addition only when it is not empty, then
		// city, then zip; for example, an empty addition gives three lines.
		if (selectedStore != null) {
			((TextView) marker_view.findViewById(R.id.title)).setText(selectedStore.getName());
			((TextView) marker_view.findViewById(R.id.address)).setText(selectedStore.getStreet() + "\n" + (TextUtils.isEmpty(selectedStore.getAddress_add()) ? "" : (selectedStore.getAddress_add() + "\n")) + selectedStore.getCity() + "\n" + selectedStore.getZip());
		}

		return marker_view;
	}

	interface GetMarkersDataListener {
		List<Store> getMarkersData();
	}
}
