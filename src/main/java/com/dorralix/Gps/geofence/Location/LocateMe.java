/*
 * Wraps LocationManager for a single lookup. onStart either answers from a cached position or
 * registers this object for updates. onLocationChanged unregisters it, reverse-geocodes the point
 * and calls the listener. mEditMode, set by isEditMode, decides whether a new position replaces
 * mLatLng or only triggers a report of the edited place. onStop must run when the screen stops, or
 * updates stay registered until a position arrives.
 */
package com.dorralix.Gps.geofence.Location;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;

/**
 * Finds the device's place once per onStart through the platform's LocationManager (GPS and
 * network providers), names it with the Geocoder and reports both to the listener. In edit mode it
 * reports the place being edited instead of the device's place.
 */
public class LocateMe implements LocationListener
{
	public interface OnLocateMeFound
	{
		void onLocateMeFound(LatLng latLng, String locationName);
	}

	private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
	// The minimum time between updates in milliseconds
	private static final long MIN_TIME_BW_UPDATES = 10;

	private final Activity mActivity;
	private final OnLocateMeFound mListener;
	private final LocationManager mLocationManager;
	private LatLng mLatLng;
	private boolean mEditMode = false;

	public LocateMe(Activity activity, OnLocateMeFound listener)
	{
		mActivity = activity;
		mListener = listener;
		mLocationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * A last known fix of an enabled provider answers at once; otherwise the enabled providers are
	 * asked for updates until the first fix. Without location permission nothing is reported.
	 */
	public void onStart()
	{
		try
		{
			// GPS is tried before network, so a cached GPS position wins even when the network one
			// is newer.
			for (String provider : PROVIDERS)
			{
				Location last = mLocationManager.isProviderEnabled(provider) ? mLocationManager.getLastKnownLocation(provider) : null;
				if (last != null)
				{
					onLocationChanged(last);
					return;
				}
			}
			// Both enabled providers are registered. The first position from either ends the
			// lookup for both, since onStop removes this listener from every provider.
			for (String provider : PROVIDERS)
				if (mLocationManager.isProviderEnabled(provider))
					mLocationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES, 0.0F, this);
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
		}
	}

	public void onStop()
	{
		mLocationManager.removeUpdates(this);
	}

	/** The last place found (or, in edit mode, the place being edited); null before any fix. */
	public LatLng getLatLng()
	{
		return mLatLng;
	}

	public void isEditMode(boolean editMode, LatLng latLng)
	{
		mEditMode = editMode;
		// Leaving edit mode keeps the edited place in mLatLng until the next position replaces it.
		if (editMode)
			mLatLng = latLng;
	}

	/**
	 * "locality, address" of the point, as the Geocoder gives it. This blocks the calling thread; an
	 * empty answer or an IOException gives "".
	 */
	public String getLocationName(LatLng latLng)
	{
		String placeName = "";
		try
		{
			// maxResults is 1, so only the best match is used.
			List<Address> addresses = new Geocoder(mActivity).getFromLocation(latLng.latitude, latLng.longitude, 1);
			if (addresses != null && addresses.size() > 0)
				placeName = addresses.get(0).getLocality() + ", " + addresses.get(0).getAddressLine(0);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return placeName;
	}

	@Override
	public void onLocationChanged(Location location)
	{
		// One fix per onStart.
		onStop();
		// In edit mode the new position is ignored, and the edited place is reported with its name
		// looked up again.
		if (!mEditMode)
			mLatLng = new LatLng(location.getLatitude(), location.getLongitude());
		mListener.onLocateMeFound(mLatLng, getLocationName(mLatLng));
	}

	/**
	 * Provider changes are ignored; they neither restart nor cancel a lookup in progress.
	 */
	@Override
	public void onProviderDisabled(String provider)
	{
	}

	@Override
	public void onProviderEnabled(String provider)
	{
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}
}
