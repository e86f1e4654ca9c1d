package com.jalvenor.utils;

/**
 * Holds the calculator for the guide map of the garden, built from two surveyed reference points.
 */
public class CalculateBeautySportPoint {
	
	static MapCalculateBase pCalculator = null;
	
	/**
	 * Builds a new calculator each call and also stores it in the shared static field.
	 */
	public MapCalculateBase initPoint(){
		myMapPoint p1 = new myMapPoint();
		myMapPoint p2 = new myMapPoint();
		p1.X = 1387;
		p1.Y = 1611;
		p1.X_Longitude = 113.022635;
		p1.Y_Latitude = 28.104142;
		p2.X = 1780;
		p2.Y = 833;
		p2.X_Longitude = 113.026398;
		p2.Y_Latitude = 28.110950;
		pCalculator = new MapCalculateBase(p1,p2);
		return pCalculator;
	}

}
