/*
 * Immutable pair of a number and its unit; CircleArea.toMeters uses the value directly when the
 * unit is meters.
 */
package com.dorralix.Gps.geofence.CircleArea;

/**
 * A circle's size as given by the caller: a value in metres, or in screen pixels that CircleArea
 * turns into metres at the circle's centre when the circle is created.
 */
public class MapAreaMeasure
{
	public enum Unit { pixels, meters }

	public final double value;
	public final Unit unit;

	public MapAreaMeasure(double value, Unit unit)
	{
		this.value = value;
		this.unit = unit;
	}
}
