/*
 * Shows on a full-screen map where a shift started and where it ended. onCreate reads the two time
 * strings and two coordinate pairs from the launching intent into fields, wires the close button
 * and asks for the map asynchronously. onMapReady then uses those fields to centre the camera and
 * add one marker per point.
 */
package com.dorralix.Gps;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.dorralix.Analytics.AnnaCategory;
import com.dorralix.Analytics.App;
import com.dorralix.worksclocks.R;
import com.dorralix.worksclocks.absActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapShiftsStartEnd extends absActivity implements OnMapReadyCallback
{
	private double lat, lng, lat2, lng2;
	private String enterHour, exitHour;
	
	private SupportMapFragment mapFragment;
	private GoogleMap mMap;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		App.getInstance().trackEvent(AnnaCategory.LOCATION, "Open map shift view", "");

		// requestWindowFeature has to run before setContentView, because Android refuses window
		// features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.dialog_map);
		
		Intent intent 	  = getIntent();
		enterHour 		  = intent.getStringExtra("enterMap");
		exitHour 		  = intent.getStringExtra("exitMap");		
		// Any coordinate missing from the intent defaults to 0.0, so its marker is placed at
		// latitude 0, longitude 0.
		lat 			  = intent.getDoubleExtra("lat", 0.0);
		lng 		  	  = intent.getDoubleExtra("lng", 0.0);
		lat2 			  = intent.getDoubleExtra("lat2", 0.0);
		lng2 		  	  = intent.getDoubleExtra("lng2", 0.0);

		Button btnExit = findViewById(R.id.dialog_map_close);
		
		btnExit.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		
		mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The extras are already stored in fields at this point, which onMapReady relies on when
        // the map arrives later.
        mapFragment.getMapAsync(this);
	}


	@Override
	public void onMapReady(GoogleMap googleMap)
	{
		mMap = googleMap;

		LatLng latLng = new LatLng(lat2, lng2);

		// The camera is centred on the exit point (lat2, lng2), not the entry point. The zoom to
		// level 15 is animated after that instant move.
		mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
		mMap.animateCamera(CameraUpdateFactory.zoomTo(15));

		mMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).title(getResources().getString(R.string.enterAt) + ": " + enterHour));
		mMap.addMarker(new MarkerOptions().position(new LatLng(lat2, lng2)).title(getResources().getString(R.string.exitAt) + ": " + exitHour));
	}

}
