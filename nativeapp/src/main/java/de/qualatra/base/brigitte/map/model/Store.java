/*
 * Holds one store location read from JSON by Jackson and offers it to the Maps clustering library
 * as a ClusterItem. Parsing fills lat and lng, but getPosition returns a separate LatLng that
 * exists only after createLatLng has been called; before that it returns null.
 */
package de.qualatra.base.brigitte.map.model;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class Store implements ClusterItem {

	private String id;

	private String zip;

	@SuppressWarnings("unused")
	@JsonProperty("brand_ids")
	private int[] brandIds;

	private String name;

	private String street;

	private String city;

	@SuppressWarnings("unused")
	private String address_add;

	private double lat;

	private double lng;

	private LatLng latLng;

	public String getId() {
		return id;
	}

	public String getZip() {
		return zip;
	}

	public int[] getBrandIds() {
		return brandIds;
	}

	public String getName() {
		return name;
	}

	public String getStreet() {
		return street;
	}

	public String getCity() {
		return city;
	}

	public String getAddress_add() {
		return address_add;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public void createLatLng() {
		latLng = new LatLng(lat, lng);
	}

	@Override
	public LatLng getPosition() {
		return latLng;
	}

	/**
	 * Takes any JSON key with no matching field and drops it, so unknown keys do not stop parsing.
	 */
	@JsonAnySetter
	public void handleUnknown(final String key, final Object value) {
	}

}
