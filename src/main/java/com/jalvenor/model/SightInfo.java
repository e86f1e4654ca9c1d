/*
 * Data record for one sight: text, audio file, images and coordinates.
 */
package com.jalvenor.model;

public class SightInfo
{
	public String name;
	public String introduce;
	public String voicefile;
	public String[] logoimagefile;
	
	//坐标
	public double latitude;
	public double longitude;
}
