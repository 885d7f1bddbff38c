/*
 * Callback interface for the screen that hosts a CircleArea. Start and end callbacks bracket each
 * drag, while onMinRadius and onMaxRadius may fire many times during one resize drag.
 */
package com.dorralix.Gps.geofence.CircleArea;

import com.google.android.gms.maps.model.Marker;

/**
 * Told by CircleArea when a circle is created, moved or resized through its markers.
 */
public interface CircleManagerListener
{
	/**
	 * Called once per long click, after the circle and its markers are on the map.
	 */
	void onCreateCircle(MapAreaWrapper mapArea);

	void onResizeCircleStart(MapAreaWrapper mapArea);

	void onResizeCircleEnd(MapAreaWrapper mapArea);

	void onMoveCircleStart(MapAreaWrapper mapArea);

	void onMoveCircleEnd(MapAreaWrapper mapArea);

	/** The resize marker was dragged inside the smallest radius; the circle stays at it. */
	void onMinRadius(MapAreaWrapper mapArea);

	/** The resize marker was dragged beyond the largest radius; the circle stays at it. */
	void onMaxRadius(MapAreaWrapper mapArea);

	/** The move marker is being dragged; it is at the circle's new centre. */
	void onTouchAreaChanged(Marker marker);
}
