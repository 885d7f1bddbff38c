package com.dorralix.Gps;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.dorralix.ui_helper.Utils;

import java.io.IOException;
import java.util.List;

/**
 * Service subclass that is built directly with a Context and used as a plain helper. Its listener
 * callbacks are empty, so the fields change only when getLocation runs.
 */
public class MapCurrentPlace extends Service implements LocationListener
{
	private final Context mContext;	
	boolean isGpsEnabled = false;	
	boolean isNetworkEnabled = false;	
	boolean canGetLocation = false;
	
	Location location; // location	
	double latitude; // latitude	
	double longitude; // longitude	
	String placeName = "";
	
	// The minimum distance to change Updates in meters	
	private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 2;	
	
	// The minimum time between updates in milliseconds
	private static final long MIN_TIME_BW_UPDATES = 10;	
	
	// Declaring a Location Manager	
	protected LocationManager locationManager;	
	
	public MapCurrentPlace(Context context) 
	{
		this.mContext = context;

		// The lookup runs at construction, so the getters return a fix straight away when a last
		// known location exists.
		getLocation();
	}

	public boolean canGetLocation() 
	{ 
		return canGetLocation; 
	}

	/**
	 * Function to get the user's current location
	 * @return the last known location, or null
	 */
	public Location getLocation() 
	{
		try 
		{
			locationManager = (LocationManager) mContext.getSystemService(LOCATION_SERVICE);
			// getting network status
			isNetworkEnabled = Utils.isNetworkAvailable(mContext);
			// getting GPS status
			isGpsEnabled = Utils.isGpsOn  (mContext);
			
			// canGetLocation follows only the GPS switch. With GPS off nothing is requested, and
			// location keeps its previous value, which is null on the first call.
			if (!isGpsEnabled)
			{ 
				this.canGetLocation = false; 
			} 
			else 
			{
				this.canGetLocation = true;
				// First get location from Network Provider
				if (isNetworkEnabled) 
				{	
					// This registers the object as a listener until stopUsingGPS is called.
					// onLocationChanged is empty, so only the last known fix read below fills the
					// fields.
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, 0.0F, this);
					if (locationManager != null) 
					{
						location = locationManager	.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
						if (location != null) 
						{
							latitude = location.getLatitude();
							longitude = location.getLongitude();
						}
					}
				}
							
				// if GPS Enabled get lat/long using GPS Services
				if (isGpsEnabled) 
				{ 
					// GPS is consulted only when the network provider gave no fix, so a network
					// fix takes precedence.
					if (location == null) 
					{
						locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, 0.0F, this);
						
						if (locationManager != null) 
						{
							location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);							
							if (location != null) 
							{
								latitude = location.getLatitude();
								longitude = location.getLongitude();
							}
						}
					} // end GPS enabled
				} 
			}
		} 
		catch (Exception e) 
		{
			// Any failure, such as a SecurityException when location permission is missing, is
			// printed, and the last stored location (possibly null) is returned.
			e.printStackTrace();
		}
		return location;
	}

	/**
	 * Stop using GPS listener Calling this function will stop using GPS in your app
	 */
	public void stopUsingGPS() 
	{
		if (locationManager != null) 
		{
			locationManager.removeUpdates(MapCurrentPlace.this);
		}
	}

	/**
	 * Function to get latitude
	 * */
	public double getLatitude() 
	{
		// Without a fix this returns the last stored value, which is 0.0 if none was ever read.
		if (location != null) 
		{	latitude = location.getLatitude(); }

		// return latitude
		return latitude;
	}

	/**
	 * Function to get longitude
	 * */
	public double getLongitude() 
	{
		if (location != null) 
		{	longitude = location.getLongitude(); }

		// return longitude
		return longitude;
	}

	/**
	 * Function to check if best network provider
	 * @return boolean
	 * */
	public boolean getIsNetworkEnabled() 
	{ return this.isNetworkEnabled; }
	

	public String getPlaceName()
	{
		Geocoder geocoder = new Geocoder(mContext);
		try
		{
			// This blocks the calling thread. It uses the stored coordinates, which are 0,0 if no
			// fix was read. An empty result keeps the previous placeName, while an IOException
			// resets it to "".
			List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);

			if(addresses.size() > 0)
				placeName = addresses.get(0).getLocality() + ", " + addresses.get(0).getAddressLine(0);
		}
		catch (IOException e) 
		{
			placeName = "";
			e.printStackTrace();
		}
		
		return placeName;
	}

	@Override
	public void onLocationChanged(Location location) 
	{
	}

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

	@Override
	public IBinder onBind(Intent arg0) 
	{
		return null;
	}
}
