/*
 * Lazily created singleton that rewrites the stored place list. It parses the JSON array from
 * preferences, drops entries by id, writes the rest back and tells the caller's listener the
 * outcome.
 */
package com.dorralix.Gps.geofence.Geofence;

import com.dorralix.Analytics.App;
import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.worksclocks.FragGeofence;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps the user's named places as a Gson list in the app's preferences under
 * FragGeofence.Geofences.
 */
public class GeoController
{
	public interface GeofenceControllerListener
	{
		void onGeofencesUpdated();

		void onError();
	}

	private static GeoController instance;
	private final Gson gson = new Gson();

	public static synchronized GeoController getInstance()
	{
		// synchronized keeps two threads from each creating an instance.
		if (instance == null)
			instance = new GeoController();
		return instance;
	}

	/**
	 * Takes the given places (matched by id) off the stored list, so that their edited copies can be
	 * saved in their place. The listener hears onGeofencesUpdated once the list is written, or
	 * onError if it could not be read or written.
	 */
	public void removeCurrentGeofencesForReplace(List<ModelGsonNamedGeofence> toRemove, GeofenceControllerListener listener)
	{
		try
		{
			MySharedPreferences pref = new MySharedPreferences(App.getInstance());
			ModelGsonNamedGeofence[] stored = gson.fromJson(pref.getString(FragGeofence.Geofences), ModelGsonNamedGeofence[].class);
			List<ModelGsonNamedGeofence> kept = new ArrayList<ModelGsonNamedGeofence>();
			// A null parse result leaves the list empty, and [] is written back.
			if (stored != null)
				kept.addAll(Arrays.asList(stored));
			// Walks backwards so removing an entry does not skip the next one. Every entry with a
			// matching id is removed, and stored entries without an id are never removed.
			for (ModelGsonNamedGeofence removed : toRemove)
				for (int i = kept.size() - 1; i >= 0; i--)
					if (kept.get(i).id != null && kept.get(i).id.equals(removed.id))
						kept.remove(i);
			pref.putString(FragGeofence.Geofences, gson.toJson(kept));
		}
		catch (RuntimeException e)
		{
			e.printStackTrace();
			listener.onError();
			return;
		}
		// Runs outside the try, so an exception thrown by the listener is not turned into onError.
		listener.onGeofencesUpdated();
	}
}
