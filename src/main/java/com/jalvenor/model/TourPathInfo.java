/*
 * Plain data: a named path with its time, count and sights.
 */
package com.jalvenor.model;

//导游线路
public class TourPathInfo
{
	public String name;
	public String all_name;
	public String time;
	public int sight_counts;
	public SightInfo[] sight;
}
