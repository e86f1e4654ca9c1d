/*
 * Plain data: two public string fields and no logic.
 */
package com.jalvenor.model;

/**
 * Filled by XStream from point elements of recommend.xml; field names must match the XML tags.
 */
public class RecommandInfo
{
	public String name;
	public String info;
}
