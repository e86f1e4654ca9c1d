/*
 * Holds one map marker: its drawable, position, title and an arbitrary payload, all set only in
 * the constructor and read back through getters, with no checks for null.
 */
package com.jalvenor.map;

import android.graphics.drawable.Drawable;

/**
 * A marker on the map; data is handed back to the tap listener.
 */
public class OverlayItem {
	private Drawable marker;
	private GeoPoint point;
	private String title;
	private Object data;

	public OverlayItem(Drawable marker, GeoPoint point, String title, Object data) {
		this.marker = marker;
		this.point = point;
		this.title = title;
		this.data = data;
	}

	public Drawable getMarker() {
		return marker;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	public Object getData() {
		return data;
	}
}
