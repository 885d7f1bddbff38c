/*
 * Plain data with public fields that Gson reads and writes by name; GeoController compares entries
 * by id alone.
 */
package com.dorralix.Gps.geofence.Geofence;

import java.io.Serializable;

/**
 * A named place: centre, radius in metres, its address and the work it belongs to. Passed between
 * screens as a Serializable extra and stored by GeoController as Gson JSON.
 */
public class ModelGsonNamedGeofence implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String id;
	public String placeName;
	public String workName;
	public double latitude;
	public double longitude;
	public float radius;
}
