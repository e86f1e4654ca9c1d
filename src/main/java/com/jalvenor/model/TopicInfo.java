/*
 * Plain data: public text fields, two file names and a coordinate pair.
 */
package com.jalvenor.model;

//专题信息
public class TopicInfo
{
	public String Name;
	public String E_name;
	public String logoFileName;
	public String infoFileName;
	public String bref_info;
	public String period;
	
	//坐标
	public double longitude;
	public double latitude;
}
