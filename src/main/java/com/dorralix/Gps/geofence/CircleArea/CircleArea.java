/*
 * Registers itself as the map's marker-drag and long-click listener and keeps at most one
 * MapAreaWrapper in mCircles. A long click replaces the circle, converting the initial size to
 * metres first. Drag callbacks find the circle that owns the dragged marker, then move or resize
 * it. Start, progress, bounds and end are all reported to the CircleManagerListener.
 */
package com.dorralix.Gps.geofence.CircleArea;

import android.graphics.Point;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts a circle on the map where the map is long clicked (or onMapLongClick is called), then moves
 * it by its centre marker and resizes it by its edge marker, telling the listener each step. One
 * circle at a time: a new long click takes the old circle off the map.
 */
public class CircleArea implements GoogleMap.OnMarkerDragListener, GoogleMap.OnMapLongClickListener
{
	private final GoogleMap mMap;
	private final int mStrokeWidth, mStrokeColor, mFillColor, mMoveDrawable, mResizeDrawable;
	private final float mMoveU, mMoveV, mResizeU, mResizeV;
	private final MapAreaMeasure mInitRadius;
	private final CircleManagerListener mListener;
	private final List<MapAreaWrapper> mCircles = new ArrayList<MapAreaWrapper>();

	public CircleArea(GoogleMap map, int strokeWidth, int strokeColor, int fillColor, int moveDrawable, int resizeDrawable,
			float moveU, float moveV, float resizeU, float resizeV, MapAreaMeasure initRadius, CircleManagerListener listener)
	{
		mMap = map;
		mStrokeWidth = strokeWidth;
		mStrokeColor = strokeColor;
		mFillColor = fillColor;
		mMoveDrawable = moveDrawable;
		mResizeDrawable = resizeDrawable;
		mMoveU = moveU;
		mMoveV = moveV;
		mResizeU = resizeU;
		mResizeV = resizeV;
		mInitRadius = initRadius;
		mListener = listener;
		// These setters replace any drag or long-click listener set on the map before.
		mMap.setOnMarkerDragListener(this);
		mMap.setOnMapLongClickListener(this);
	}

	public List<MapAreaWrapper> getCircles()
	{
		// The live list is returned, not a copy; changing it changes which circles the drag
		// handlers find.
		return mCircles;
	}

	@Override
	public void onMapLongClick(LatLng point)
	{
		// The old circle and its markers are taken off the map before the list is cleared, so none
		// stay drawn.
		for (MapAreaWrapper circle : mCircles)
			circle.remove();
		mCircles.clear();

		MapAreaWrapper circle = new MapAreaWrapper(mMap, point, toMeters(point, mInitRadius), mStrokeWidth, mStrokeColor, mFillColor,
				BitmapDescriptorFactory.fromResource(mMoveDrawable), BitmapDescriptorFactory.fromResource(mResizeDrawable),
				mMoveU, mMoveV, mResizeU, mResizeV);
		mCircles.add(circle);
		mListener.onCreateCircle(circle);
	}

	/** A size in pixels is measured on screen eastward from point, at the map's current zoom. */
	private double toMeters(LatLng point, MapAreaMeasure measure)
	{
		if (measure.unit == MapAreaMeasure.Unit.meters)
			return measure.value;
		Projection projection = mMap.getProjection();
		Point screenPoint = projection.toScreenLocation(point);
		// The cast drops any fraction of a pixel. The distance from point to the shifted screen
		// point becomes the radius, so the same pixel size gives more metres when the map is
		// zoomed out.
		screenPoint.offset((int) measure.value, 0);
		return MapAreaWrapper.distance(point, projection.fromScreenLocation(screenPoint));
	}

	private MapAreaWrapper circleOf(Marker marker)
	{
		for (MapAreaWrapper circle : mCircles)
			if (circle.isMoveMarker(marker) || circle.isResizeMarker(marker))
				return circle;
		// Null for markers that belong to no circle, such as other markers on the map; the
		// callbacks then ignore them.
		return null;
	}

	@Override
	public void onMarkerDragStart(Marker marker)
	{
		MapAreaWrapper circle = circleOf(marker);
		if (circle == null)
			return;
		if (circle.isMoveMarker(marker))
			mListener.onMoveCircleStart(circle);
		else
			mListener.onResizeCircleStart(circle);
	}

	@Override
	public void onMarkerDrag(Marker marker)
	{
		MapAreaWrapper circle = circleOf(marker);
		if (circle == null)
			return;
		if (circle.isMoveMarker(marker))
		{
			circle.moveTo(marker.getPosition());
			mListener.onTouchAreaChanged(marker);
			return;
		}
		// The resize marker stays under the finger and only the circle's radius follows it.
		// onMinRadius or onMaxRadius fire again on every step while the marker is out of range.
		int range = circle.resizeTo(marker.getPosition());
		if (range < 0)
			mListener.onMinRadius(circle);
		else if (range > 0)
			mListener.onMaxRadius(circle);
	}

	@Override
	public void onMarkerDragEnd(Marker marker)
	{
		MapAreaWrapper circle = circleOf(marker);
		if (circle == null)
			return;
		if (circle.isMoveMarker(marker))
		{
			// setCenter also places the move marker at its final position.
			circle.setCenter(marker.getPosition());
			mListener.onMoveCircleEnd(circle);
		}
		else
		{
			// The resize marker goes back onto the circle's edge, e.g. after a drag past the bounds.
			circle.resizeTo(marker.getPosition());
			// For example, a drag ending 30 km out sets the radius to 25000 m, and setRadius moves
			// the marker back to 25 km east of the centre.
			circle.setRadius(circle.getRadius());
			mListener.onResizeCircleEnd(circle);
		}
	}
}
