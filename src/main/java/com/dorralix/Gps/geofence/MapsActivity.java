/*
 * Lets the user choose a geofence centre and radius on a map and hands the result back to the
 * caller. onCreate builds the views and a LocateMe, and setViews requests the map. onMapReady
 * wires the listeners, creates PlacesName and the CircleArea, and in edit mode (intent extra
 * "last") preloads the stored geofence. A location fix, a place picked by name and a moved or
 * resized circle all end in setMarkerAndCameraAtPosition, which updates mPickedLatLag, the radius
 * label, the camera and the circle. The toolbar action runs popupAlert and then save.
 */
package com.dorralix.Gps.geofence;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dorralix.Analytics.AnnaCategory;
import com.dorralix.Analytics.App;
import com.dorralix.CustomViews.TextViewFade;
import com.dorralix.Dialog.PopupYesNoDialog;
import com.dorralix.Gps.geofence.CircleArea.CircleArea;
import com.dorralix.Gps.geofence.CircleArea.CircleManagerListener;
import com.dorralix.Gps.geofence.CircleArea.MapAreaMeasure;
import com.dorralix.Gps.geofence.CircleArea.MapAreaWrapper;
import com.dorralix.Gps.geofence.Geofence.GeoController;
import com.dorralix.Gps.geofence.Geofence.ModelGsonNamedGeofence;
import com.dorralix.Gps.geofence.Location.LocateMe;
import com.dorralix.Gps.geofence.Places.PlacesName;
import com.dorralix.ui_helper.MyStyle;
import com.dorralix.ui_helper.Utils;
import com.dorralix.worksclocks.R;
import com.dorralix.worksclocks.absActivity;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MapsActivity extends absActivity implements View.OnClickListener, LocateMe.OnLocateMeFound, PlacesName.OnPickPlaceByNameListener, OnMapReadyCallback
{
	/**
	 * Extra key under which saveCurrentMapData returns the ModelGsonNamedGeofence with RESULT_OK.
	 */
	public static final String K_GEOFENCE_MAP_RESULT = "K_GEOFENCE_MAP_RESULT";
	public static final int REQ_CODE_MAP_RESULT = 32111;
    private SupportMapFragment mapFragment;
	private GoogleMap mMap;

	private ModelGsonNamedGeofence fromEdit;
	private LocateMe myLocation;
	private PlacesName mPlaces;
	private CircleArea circleManager;
	private TextViewFade mExplainFooter;
	private ImageButton mBtnLocateMe;
	private AutoCompleteTextView mEdSearchPlaces;
	private TextView mTxRadius;
	/**
	 * Holds the chosen centre. It stays null until a location or place is picked, and save does
	 * nothing while it is null.
	 */
	private LatLng mPickedLatLag;
	private CameraUpdate mCameraOpt;
	private Marker marker;
	/**
	 * Radius in meters, as the label's unit shows. It starts at 100 and is overwritten from the
	 * circle after a resize or move, and from the stored geofence in edit mode.
	 */
	private double mRadius = 100;
	/**
	 * Makes sure the default circle is created only on the first location fix that has a position.
	 */
	private boolean isStarted = false;
	/**
	 * A non-null lastId marks edit mode; it is set from the edited geofence's id.
	 */
	private String lastId = null,
			mLastPlaceName = "";

	private void initCircleArea() 
	{

		// The CircleArea must be built after mMap exists, so it runs only from onMapReady.
		circleManager = new CircleArea(
				mMap,
				1,
				Color.TRANSPARENT,
				MyStyle.getBaseColorWithAlpha(),
				R.drawable.icn_move,
				R.drawable.icn_resize,
				0.5f, // Marker anchor dx 
				0.5f, // Marker anchor dy
				.5f, // Range offset anchor dx
				.5f,// Range offset anchor dy
				new MapAreaMeasure(100, MapAreaMeasure.Unit.pixels),                                  
				new CircleManagerListener() 
		{
			@Override
			public void onCreateCircle(MapAreaWrapper mapArea) 
			{
				// Every circle callback passes the circle centre to the PlacesName listener, as if
				// that place had been picked.
				mPlaces.mListener.omPlaceChosen(mapArea.getCenter());
			}

			@Override
			public void onResizeCircleStart(MapAreaWrapper mapArea) 
			{
				// Both the start and the end of a resize copy the circle's radius, so mRadius
				// follows the circle.
				mRadius = mapArea.getRadius();
			}

			@Override
			public void onResizeCircleEnd(MapAreaWrapper mapArea) 
			{
				mRadius = mapArea.getRadius();
				mPlaces.mListener.omPlaceChosen(mapArea.getCenter());
			}

			@Override
			public void onMoveCircleStart(MapAreaWrapper mapArea) {
			}

			@Override
			public void onMoveCircleEnd(MapAreaWrapper mapArea) 
			{
				mRadius = mapArea.getRadius();
				mPlaces.mListener.omPlaceChosen(mapArea.getCenter());
			}

			@Override
			public void onMinRadius(MapAreaWrapper mapArea) {}

			@Override
			public void onMaxRadius(MapAreaWrapper mapArea) {}

			@Override
			public void onTouchAreaChanged(Marker marker) 
			{
				// Only records the touched marker's position. Unlike the other callbacks, it does
				// not move the camera or the label.
				mPickedLatLag = marker.getPosition();
			}
		});
	}


	private void popupAlert()
	{
		// A new geofence is saved directly. An edited one asks for confirmation only when its
		// position or radius differs; "No" closes without saving, and an unchanged edit just
		// closes.
		if(lastId == null) 
			save();
		else 
			if(positionHasChanged())
				PopupYesNoDialog.build(this, 
						getResources().getString(R.string.saveChanges), 
						getResources().getString(R.string.yes),
						getResources().getString(R.string.no),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								save();
							}
						},
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						});
			else finish();

	}

	private void save() 
	{
		// With no picked point, the activity stays open and nothing is returned.
		if (mPickedLatLag != null) 
		{
			if(lastId != null) 
				// edit mode: replace the existing named location
				editCurrentMapData();
			else 
			{
				// location picked by user    
				saveCurrentMapData();
			}		
		}
	}

	private void setMarkerAndCameraAtPosition(LatLng latLng) 
	{
		// Stored before the null checks, so save can use the point even if the map or circle is
		// not ready yet.
		mPickedLatLag = latLng;

		if (circleManager != null && mMap != null) 
		{
			// The old radius label is removed so that only one is shown.
			if (marker != null) 
				marker.remove();

			marker = mMap.addMarker(getMarkerOptions(latLng));
			// The zoom follows the radius; for example, 250 m gives zoom 16 from zoomValue.
			mCameraOpt = CameraUpdateFactory.newLatLngZoom(latLng,zoomValue(mRadius)); 

			mMap.animateCamera(mCameraOpt);

			// Only the first circle is moved to the new centre.
			if (circleManager.getCircles().isEmpty() == false) 
				circleManager.getCircles().get(0).setCenter(latLng);
			// Rounds the radius to two decimals: 123.456 → round(12345.6) = 12346 → 123.46.
			mTxRadius.setText(getResources().getString(R.string.radius) + ": " + (double)(Math.round(mRadius * 100)) /100 + getResources().getString(R.string.meter));
		}
	}

	private void setViews() {
		enableToolbar(getResources().getString(R.string.geofenceMap), 
				true, 
				null, 
				new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving is allowed only when Utils.geofenceValidNetwork passes; otherwise a short
				// toast shows and the activity stays open.
				if (Utils.geofenceValidNetwork(MapsActivity.this)){
					popupAlert();
				}else {
					Toast.makeText(MapsActivity.this, getResources().getString(R.string.error_gps_off), Toast.LENGTH_SHORT).show();  
				}
			}
		});

		mExplainFooter = findViewById(R.id.geogence_map_explain);
		mExplainFooter.setVisibility(View.GONE);
		mEdSearchPlaces = findViewById(R.id.searchPlaces);
		mTxRadius = findViewById(R.id.map_radius_text);
		findViewById(R.id.container).setBackgroundColor(MyStyle.getBaseColorWithAlpha());
		mTxRadius.setBackgroundColor(MyStyle.baseColor);


		mBtnLocateMe = findViewById(R.id.currentPlace);			
		Utils.setShadow     (this, mBtnLocateMe, 6f);
		MyStyle.drawCircleIcon(this, mBtnLocateMe, R.drawable.icn_locate_me, MyStyle.baseColor, Color.WHITE);

		mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

	}


	@Override
	public void onClick(View v) {
		// locate me on map
		if(v.getId() == R.id.currentPlace){ // current place button
			// Each tap replaces the LocateMe and starts it at once, because the activity's onStart
			// has already run.
			myLocation = new LocateMe(this, this);	
			myLocation.onStart();
		}	
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_geofence);
		App.getInstance().trackEvent(AnnaCategory.LOCATION, "Set notification geofence location map", "");
		setViews();

		// Created here so that onStart can forward to it. It is only started by the activity's
		// onStart.
		myLocation = new LocateMe(this, this);
		// the rest of the setup happens in onMapReady

	}

	@Override
	public void onLocateMeFound(final LatLng latLng, String locationName) 
	{
		// new Handler() binds to the calling thread's looper, so the circle and marker work runs
		// as a later message on that thread.
		new Handler().post(new Runnable() 
		{
			@Override
			public void run() 
			{
				if(circleManager != null) 
				{
					// The first usable fix creates the default circle at myLocation.getLatLng()
					// with the current mRadius. Later fixes only move the marker and the camera.
					if(isStarted == false && myLocation != null && myLocation.getLatLng() != null) 
					{
						// set default Geofence circle area on the map
						circleManager.onMapLongClick(myLocation.getLatLng());  
						if (circleManager.getCircles().isEmpty() == false) 
							circleManager.getCircles().get(0).setRadius(mRadius);
						isStarted = true;
					}
					setMarkerAndCameraAtPosition(latLng);
				}

			}
		});




	}

	/**
	 * When the map is ready
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) 
	{
		mMap = googleMap;
		mMap.setIndoorEnabled(true);
		mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() 
		{
			@Override
			public boolean onMyLocationButtonClick() 
			{
				myLocation = new LocateMe(MapsActivity.this, MapsActivity.this);
				myLocation.onStart();
				// Returning false lets the map also run its default my-location camera move.
				return false;
			}
		});

		mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() 
		{
			@Override
			public boolean onMarkerClick(Marker marker) 
			{
				mExplainFooter.makeToast(8000, getContext().getResources().getString(R.string.map_explain_dragger));
				// Returning false keeps the map's default marker-click behaviour after the hint is
				// shown.
				return false;
			}
		});

		mBtnLocateMe.setOnClickListener(this);	
		mPlaces = new PlacesName(this, this, mEdSearchPlaces);
		initCircleArea();

		// edit current location map mode
		if(getIntent().getExtras() != null) 
		{
			// The "last" extra carries the geofence being edited; when it is present the screen
			// switches to edit mode.
			fromEdit       = (ModelGsonNamedGeofence)getIntent().getExtras().get("last");
			if(fromEdit != null) 
			{
				LatLng latLng  =  new LatLng(fromEdit.latitude, fromEdit.longitude);
				lastId         =  fromEdit.id;
				mRadius        =  fromEdit.radius;
				mLastPlaceName = fromEdit.placeName;
				myLocation.isEditMode(true, latLng);
				myLocation.getLocationName(latLng);
				mPlaces.setPlaceName(mLastPlaceName);
				// A simulated long press creates the circle at the stored centre, just as a real
				// one would.
				circleManager.onMapLongClick(latLng);
				// The new circle takes the stored radius, as onLocateMeFound does.
				if (circleManager.getCircles().isEmpty() == false)
					circleManager.getCircles().get(0).setRadius(mRadius);
			}
			
		}

	}

	@Override
	protected void onStart()
	{
		super.onStart();
		if (myLocation != null)
			myLocation.onStart();
	}

	@Override
	protected void onStop()
	{
		if(myLocation != null)
			myLocation.onStop();

		super.onStop();
	}

	public boolean positionHasChanged()
	{
		// Compares with exact double equality, so any drag or resize counts as a change. Both
		// fromEdit and mPickedLatLag must be non-null, which holds on the edit path that calls it.
		return !(fromEdit.latitude == mPickedLatLag.latitude && 
				fromEdit.longitude == mPickedLatLag.longitude && 
				fromEdit.radius == mRadius);
	}

	public void saveCurrentMapData() 
	{
		Intent intent 				= new Intent();
		ModelGsonNamedGeofence geofence = new ModelGsonNamedGeofence();

		// Every save gets a fresh random id, including edits, whose old geofence is removed first.
		geofence.id        		        = UUID.randomUUID().toString();
		geofence.placeName 				= myLocation.getLocationName(mPickedLatLag);
		geofence.latitude  				= mPickedLatLag.latitude;
		geofence.longitude 				= mPickedLatLag.longitude;
		geofence.workName               = pref.getCurrentWorkName();
		// Enforces a 100 m minimum: 60 becomes 100f, while 250.7 stays 250.7f.
		geofence.radius                 = mRadius < 100d ? 100f : (float)mRadius;

		intent.putExtra(K_GEOFENCE_MAP_RESULT, geofence);
		setResult(RESULT_OK, intent);
		finish();        
	}
	
	public void editCurrentMapData() 
    {
    	// The edited geofence is wrapped in a one-element list for GeoController.
    	List<ModelGsonNamedGeofence> list = new ArrayList<ModelGsonNamedGeofence>();
    	list.add(fromEdit);
    	// saveCurrentMapData runs only after onGeofencesUpdated. If onError is called instead,
    	// nothing is returned and the activity stays open.
    	GeoController.getInstance().removeCurrentGeofencesForReplace(list, new GeoController.GeofenceControllerListener() {
			
			@Override
			public void onGeofencesUpdated() 
			{
				// actual save
				saveCurrentMapData();
			}
			
			@Override
			public void onError() {}
		});
    }

	@Override
	public void omPlaceChosen(LatLng latLng) 
	{
		setMarkerAndCameraAtPosition(latLng);	
	}

	// helpers
	public MarkerOptions getMarkerOptions(LatLng latLng) 
	{
		String radiusText = (double)(Math.round(mRadius * 100)) /100 + " " +  getResources().getString(R.string.meter);
		Rect bounds = new Rect();
		Paint textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setShadowLayer(4.0f, 3.0f, 3.0f, Color.GRAY);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		textPaint.setTextSize(55);

		// The bitmap is sized to the measured text bounds, and the text is drawn centred with its
		// baseline on the bitmap's bottom edge.
		textPaint.getTextBounds(radiusText, 0, radiusText.length(), bounds);
		Bitmap bitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawText(radiusText, canvas.getWidth() / 2, canvas.getHeight(), textPaint);

		// An anchor y of 3.5 places the label image 3.5 of its own heights above the position, so
		// it sits clear of the circle's centre.
		return new MarkerOptions()
		.position(latLng)
		.icon(BitmapDescriptorFactory.fromBitmap(bitmap))
		.anchor(.5f, 3.5f);
	}

	
	/**
	 * Maps the radius to a zoom level by fixed bands: up to 100 m gives 17, up to 300 m 16, up to
	 * 600 m 15, up to 1800 m 14 (so 1000 m gives 14), up to 2200 m 13, up to 3900 m 12, up to
	 * 20000 m 11, and beyond that 10.
	 */
	public int zoomValue(double radius) {
		if (radius <= 100) 
			return 17;
		if (radius <= 300) 
			return 16;
		if (radius <= 600) 
			return 15;
		else if (radius <= 1800) 
			return 14;
		else if (radius <= 2200)
			return 13;
		else if (radius <= 3900)
			return 12;
		else if (radius <= 20000)
			return 11;
		else
			return 10;
	}

}
