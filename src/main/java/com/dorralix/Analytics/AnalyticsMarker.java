package com.dorralix.Analytics;

/** Empty abstract marker class. */
public abstract class AnalyticsMarker { }
