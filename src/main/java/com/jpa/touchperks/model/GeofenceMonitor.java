package com.jpa.touchperks.model;

import com.google.gson.annotations.SerializedName;

/**
 * Defines a Geofence monitor JSON response block.
 *
 */
public class GeofenceMonitor {

	/** Geofence ID. */
	@SerializedName("geofence_id")
	private int geofenceId;

	/** Latitude of the geofence's centre. */
	@SerializedName("lat")
	private double lat;

	/** Longitude of the geofence's centre. */
	@SerializedName("lng")
	private double lng;

	/** The tag a notification for this geofence opens. */
	@SerializedName("tag_id")
	private String tagId;

	/**
	 * Get geofenceId.
	 * 
	 * @return  the geofenceId
	 */
	public int getGeofenceId() {
		return geofenceId;
	}

	/**
	 * Get lat.
	 * 
	 * @return  the lat
	 */
	public double getLat() {
		return lat;
	}

	/**
	 * Get lng.
	 * 
	 * @return  the lng
	 */
	public double getLng() {
		return lng;
	}

	/**
	 * Get tagId.
	 * 
	 * @return  the tagId
	 */
	public String getTagId() {
		return tagId;
	}
}
