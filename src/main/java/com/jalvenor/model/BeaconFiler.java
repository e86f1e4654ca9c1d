/*
 * Filter record: uuid, with optional major and minor as numeric strings.
 */
package com.jalvenor.model;

//信标过滤器
public class BeaconFiler {
	public String  uuid = null;
	public String  major = null;
	public String  minor = null;
}
