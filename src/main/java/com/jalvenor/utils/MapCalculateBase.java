/*
 * Converts between map pixel positions and longitude/latitude by linear scaling from two reference
 * points, with both directions measured from the first point.
 */
package com.jalvenor.utils;

/**
 * 
 * 地图坐标系转换基类
 * 
 */
public class MapCalculateBase {

	private myMapPoint basePoint_1;
	private myMapPoint basePoint_2;
	private double X_increment;
	private double Y_increment;

	public MapCalculateBase(myMapPoint p1, myMapPoint p2) {
		basePoint_1 = p1;
		basePoint_2 = p2;
		// The two points must differ in X and in Y; abs keeps both scales positive, e.g. 0.003763
		// degrees over 393 pixels is about 9.575e-6 degrees per pixel.
		X_increment = Math.abs((basePoint_1.X_Longitude - basePoint_2.X_Longitude)/(basePoint_1.X - basePoint_2.X));
		Y_increment = Math.abs((basePoint_1.Y_Latitude - basePoint_2.Y_Latitude)/(basePoint_1.Y - basePoint_2.Y));
	}
	
	/**
	 * 
	 * 根据地图坐标计算经纬度
	 * 
	 */
	public void calculateCoordinate(myMapPoint p){
		p.X_Longitude = basePoint_1.X_Longitude + (p.X - basePoint_1.X)*X_increment; 
		// Pixel Y grows downward, so latitude rises as Y falls.
		p.Y_Latitude = basePoint_1.Y_Latitude + (basePoint_1.Y - p.Y)*Y_increment; 
	}
	
	/**
	 * 
	 * 根据经纬度计算地图坐标
	 * 
	 */

	public void decalculateCoordinate(myMapPoint p){
		p.X = basePoint_1.X +  Math.round((p.X_Longitude - basePoint_1.X_Longitude)/X_increment);
		p.Y = basePoint_1.Y +  Math.round((basePoint_1.Y_Latitude - p.Y_Latitude)/Y_increment);
	}
	
	public MapCalculateBase(){};
	
	
	public double getX_increment() {
		return X_increment;
	}

	public double getY_increment() {
		return Y_increment;
	}

}
