/*
 * Plain data: a named entry with a count and its paths.
 */
package com.jalvenor.model;

//导游线路入口
public class TourEntryInfo
{
	public String name;
	public int path_counts;
	public TourPathInfo[] paths;
}
