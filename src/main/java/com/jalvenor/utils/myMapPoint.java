/*
 * Pairs a map pixel position with its surveyed longitude and latitude.
 */
package com.jalvenor.utils;

/**
 * 地图坐标点
 * 
 * 经纬度、地图上像素点对应，每个对应点需要实地测量2个。
 * 
 */
public class myMapPoint {
	public double X, Y, X_Longitude, Y_Latitude;
}
