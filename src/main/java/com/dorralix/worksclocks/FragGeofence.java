/*
 * Shows the geofence list screen: a RecyclerView, an empty-state group and a round add button.
 * onCreateView inflates the layout, then setViews looks up the views and attaches listeners, then
 * refresh runs. A click on the add button only checks the network and shows an error toast when
 * the check fails. On every resume the fragment checks Google Play services and shows the
 * library's error dialog for the three recoverable failure codes.
 */
package com.dorralix.worksclocks;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorralix.ui_helper.MyStyle;
import com.dorralix.ui_helper.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class FragGeofence extends Fragment implements View.OnClickListener {


	private View mRootView;
	private RecyclerView geofenceRecyclerView;
	private ViewGroup container;
	private ViewGroup emptyState;
	private ImageButton actionButton;
	private LinearLayoutManager layoutManager;
	public static final String Geofences = "SHARED_PREFS_GEOFENCES";

	/**
	 * Shows the message only while the fragment has an activity; any exception is swallowed, so a
	 * failed toast cannot crash the click handler.
	 */
	private void showErrorToast() {
		try {
			if (getActivity() != null && getResources() != null)
				Utils.showToast(getActivity(), getActivity().getResources().getString(R.string.error_gps_off));
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		// Only the add button is handled; when the network check passes, the switch ends with no
		// further action.
		switch(v.getId()) {
			case R.id.fragment_all_geofences_actionButton:
				if (!Utils.geofenceValidNetwork(getActivity())) {
					showErrorToast();
					return;
				}
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is not attached to the container because the fragment manager adds the
		// returned view. setViews must run after this line, since every lookup goes through
		// mRootView.
		mRootView = inflater.inflate(R.layout.fragment_geofences, container, false);
		setViews();
		refresh();
		return mRootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// This runs on every resume, so the dialog can show again each time the user returns while
		// the problem remains.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());

		// status codes 1 to 3 get an error dialog
		switch (resultCode) {
			case ConnectionResult.SERVICE_MISSING:
			case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
			case ConnectionResult.SERVICE_DISABLED:
				final int REQUEST_CODE_GOOGLE_PLAY_SERVICE_ERROR = 0;
				GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(), REQUEST_CODE_GOOGLE_PLAY_SERVICE_ERROR).show();
		}
	}

	private void refresh() {
	}

	public void setViews()
	{
		layoutManager = new LinearLayoutManager(getActivity());

		geofenceRecyclerView = mRootView.findViewById(R.id.fragment_all_geofences_geofenceRecyclerView);
		// Fixed size lets the list skip re-measuring itself when only its items change.
		geofenceRecyclerView.setHasFixedSize(true);
		geofenceRecyclerView.setLayoutManager(layoutManager);
		geofenceRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
			@Override
			public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
				// During a drag the parent is told not to intercept, so a scrolling parent does
				// not take the gesture from the list; returning false still leaves normal handling
				// to the RecyclerView.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					recyclerView.getParent().requestDisallowInterceptTouchEvent(true);
				}
				return false;
			}

			@Override
			public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
			}

			@Override
			public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
			}
		});

		container = mRootView.findViewById(R.id.fragment_all_geofences_container);
		emptyState = mRootView.findViewById(R.id.fragment_all_geofences_emptyState);
		actionButton = mRootView.findViewById(R.id.fragment_all_geofences_actionButton);
		// Gives the button an elevation of 6 and draws it as a circle in the app's base color with
		// a white plus icon.
		Utils.setShadow(getActivity(), actionButton, 6);
		MyStyle.drawCircleIcon(getActivity(), actionButton, R.drawable.icn_plus, MyStyle.baseColor, Color.WHITE);
		actionButton.setOnClickListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

}
