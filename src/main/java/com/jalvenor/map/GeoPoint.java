/*
 * Holds a fixed pair of integer microdegree coordinates; with no setters, a point never changes
 * after construction.
 */
package com.jalvenor.map;

/**
 * A point in microdegrees, longitude first: GeoPoint(113023717, 28108434) is 113.023717 E,
 * 28.108434 N.
 */
public class GeoPoint {
	private int longitudeE6;
	private int latitudeE6;

	public GeoPoint(int longitudeE6, int latitudeE6) {
		this.longitudeE6 = longitudeE6;
		this.latitudeE6 = latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}
}
