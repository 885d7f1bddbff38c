/*
 * Turns typed place names into map points using the Android Geocoder. The constructor wires one
 * AutoCompleteTextView to this object. The field's filter calls find as text changes, and
 * PlacesAdapter lists the results in the drop-down. Tapping a row goes to onItemClick, and the
 * keyboard action goes to onEditorAction; both paths end in choose, which turns an Address into a
 * LatLng for mListener. The only changing state is the adapter's mPlaces list, which the filter
 * replaces whole on each publish.
 */
package com.dorralix.Gps.geofence.Places;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Place search by name in the given field: while the user types, the Geocoder's matches are offered
 * under the field. Picking one, or pressing the keyboard's action key (first match), reports the
 * place's point to mListener.
 */
public class PlacesName implements TextView.OnEditorActionListener, AdapterView.OnItemClickListener
{
	public interface OnPickPlaceByNameListener
	{
		void omPlaceChosen(LatLng latLng);
	}

	/**
	 * Upper bound passed to getFromLocationName, so both the drop-down and the action-key search
	 * see at most five matches.
	 */
	private static final int MAX_RESULTS = 5;

	/**
	 * choose reads this at each pick, so a caller that swaps it after construction affects the
	 * next pick.
	 */
	public OnPickPlaceByNameListener mListener;
	private final Activity mActivity;
	private final AutoCompleteTextView mSearchField;
	private final PlacesAdapter mAdapter = new PlacesAdapter();

	public PlacesName(Activity activity, OnPickPlaceByNameListener listener, AutoCompleteTextView searchField)
	{
		mActivity = activity;
		mListener = listener;
		mSearchField = searchField;
		// From here on, the field asks this adapter's filter on each text change, and a picked
		// row's text comes from convertResultToString.
		mSearchField.setAdapter(mAdapter);
		mSearchField.setOnItemClickListener(this);
		mSearchField.setOnEditorActionListener(this);
	}

	/** Shows the name in the field without searching for it. */
	public void setPlaceName(String placeName)
	{
		mSearchField.setText(placeName, false);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		// Searches the whole current text again rather than reading the drop-down's list, so it
		// works even before the filter has published; an empty result leaves the listener
		// uncalled.
		List<Address> found = find(v.getText().toString());
		if (!found.isEmpty())
			choose(found.get(0));
		// Returning true for every actionId marks the action as handled, so the field does not run
		// its own default for the action key.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// position indexes mPlaces as last published, which is the same list the drop-down shows.
		choose(mAdapter.getItem(position));
	}

	private void choose(Address address)
	{
		// Only the point leaves this class; the address text is dropped.
		mListener.omPlaceChosen(new LatLng(address.getLatitude(), address.getLongitude()));
	}

	/** Blocks the calling thread; an IOException gives no matches. */
	private List<Address> find(String name)
	{
		try
		{
			// A new Geocoder is made per call. Both a null result and an IOException end as an
			// empty list, so callers only need isEmpty.
			List<Address> found = new Geocoder(mActivity).getFromLocationName(name, MAX_RESULTS);
			if (found != null)
				return found;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return new ArrayList<Address>();
	}

	/** The matches under the field; the filter asks the Geocoder on the filter's own thread. */
	private class PlacesAdapter extends BaseAdapter implements Filterable
	{
		/**
		 * publishResults replaces this list and never edits it in place; it starts empty, so
		 * getCount is 0 before the first search.
		 */
		private List<Address> mPlaces = new ArrayList<Address>();

		@Override
		public int getCount()
		{
			return mPlaces.size();
		}

		@Override
		public Address getItem(int position)
		{
			return mPlaces.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			TextView view = convertView != null ? (TextView) convertView
					: (TextView) LayoutInflater.from(mActivity).inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
			view.setText(getItem(position).getAddressLine(0));
			return view;
		}

		@Override
		public Filter getFilter()
		{
			return new Filter()
			{
				@Override
				protected FilterResults performFiltering(CharSequence constraint)
				{
					FilterResults results = new FilterResults();
					// A null constraint leaves values null, which publishResults treats as keeping
					// the old list.
					if (constraint != null)
					{
						List<Address> found = find(constraint.toString());
						results.values = found;
						results.count = found.size();
					}
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results)
				{
					if (results.values != null)
						mPlaces = (List<Address>) results.values;
					// Runs even when values was null, so the drop-down redraws with whatever
					// mPlaces still holds.
					notifyDataSetChanged();
				}

				@Override
				public CharSequence convertResultToString(Object resultValue)
				{
					return ((Address) resultValue).getAddressLine(0);
				}
			};
		}
	}
}
