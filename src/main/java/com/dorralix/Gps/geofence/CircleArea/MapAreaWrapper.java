/*
 * Owns one map Circle and its two Markers, creating them in the constructor and removing all three
 * in remove. Every path that sets the radius goes through keepInRange. The resize marker is placed
 * with edgeOf, a flat east offset from the centre, while distance measures the true surface
 * distance through Location.
 */
package com.dorralix.Gps.geofence.CircleArea;

import android.location.Location;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * One circle on the map with its two draggable markers: the move marker at the centre and the
 * resize marker on the circle's east edge. The radius is in metres, always between MIN_RADIUS and
 * MAX_RADIUS.
 */
public class MapAreaWrapper
{
	public static final double MIN_RADIUS = 50;
	public static final double MAX_RADIUS = 25000;
	/**
	 * Mean earth radius in metres, used only by edgeOf's longitude offset.
	 */
	private static final double EARTH_RADIUS = 6371009;

	private final Circle mCircle;
	private final Marker mMoveMarker, mResizeMarker;
	private LatLng mCenter;
	private double mRadius;

	MapAreaWrapper(GoogleMap map, LatLng center, double radius, int strokeWidth, int strokeColor, int fillColor,
			BitmapDescriptor moveIcon, BitmapDescriptor resizeIcon, float moveU, float moveV, float resizeU, float resizeV)
	{
		mCenter = center;
		// The radius is clamped before the circle is added, so a pixel size that converts to 10 m
		// still draws at 50 m.
		mRadius = keepInRange(radius);
		mCircle = map.addCircle(new CircleOptions().center(center).radius(mRadius)
				.strokeWidth(strokeWidth).strokeColor(strokeColor).fillColor(fillColor));
		mMoveMarker = map.addMarker(new MarkerOptions().position(center).draggable(true).icon(moveIcon).anchor(moveU, moveV));
		mResizeMarker = map.addMarker(new MarkerOptions().position(edgeOf(center, mRadius)).draggable(true).icon(resizeIcon).anchor(resizeU, resizeV));
	}

	public LatLng getCenter()
	{
		return mCenter;
	}

	public double getRadius()
	{
		return mRadius;
	}

	/** Moves the circle and both markers; the radius stays. */
	public void setCenter(LatLng center)
	{
		moveTo(center);
		// moveTo leaves the move marker alone because during a drag the map moves it; setCenter
		// places the marker explicitly.
		mMoveMarker.setPosition(center);
	}

	/** A radius out of range is taken as the nearest bound. The resize marker goes to the new edge. */
	public void setRadius(double radius)
	{
		mRadius = keepInRange(radius);
		mCircle.setRadius(mRadius);
		mResizeMarker.setPosition(edgeOf(mCenter, mRadius));
	}

	/** The move marker is being dragged to center: the circle and the resize marker follow it. */
	void moveTo(LatLng center)
	{
		mCenter = center;
		mCircle.setCenter(center);
		mResizeMarker.setPosition(edgeOf(center, mRadius));
	}

	/**
	 * The resize marker is being dragged to point: the radius becomes its distance from the centre,
	 * kept in range. Returns -1 when the point is inside MIN_RADIUS, 1 beyond MAX_RADIUS, else 0.
	 */
	int resizeTo(LatLng point)
	{
		double distance = distance(mCenter, point);
		mRadius = keepInRange(distance);
		// The resize marker is not moved here, so during a drag it can sit inside or beyond the
		// drawn edge until setRadius places it.
		mCircle.setRadius(mRadius);
		// For example, a point 30 m away sets the radius to 50 and returns -1, and a point 30 km
		// away sets 25000 and returns 1.
		return distance < MIN_RADIUS ? -1 : distance > MAX_RADIUS ? 1 : 0;
	}

	boolean isMoveMarker(Marker marker)
	{
		return mMoveMarker.equals(marker);
	}

	boolean isResizeMarker(Marker marker)
	{
		return mResizeMarker.equals(marker);
	}

	void remove()
	{
		mCircle.remove();
		mMoveMarker.remove();
		mResizeMarker.remove();
	}

	static double keepInRange(double radius)
	{
		// For example, 10 gives 50 and 30000 gives 25000.
		return Math.max(MIN_RADIUS, Math.min(MAX_RADIUS, radius));
	}

	/** Distance in metres over the earth's surface. */
	static double distance(LatLng from, LatLng to)
	{
		float[] result = new float[1];
		Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, result);
		// distanceBetween writes the distance as a float into result[0].
		return result[0];
	}

	/** The point radius metres east of center. */
	static LatLng edgeOf(LatLng center, double radius)
	{
		// Metres become degrees of longitude, which shrink with cos(latitude): 1000 m is about
		// 0.009° at the equator and about 0.018° at 60°.
		double lngOffset = Math.toDegrees(radius / (EARTH_RADIUS * Math.cos(Math.toRadians(center.latitude))));
		return new LatLng(center.latitude, center.longitude + lngOffset);
	}
}
