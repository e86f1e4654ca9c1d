/*
 * Holds one plant-calendar entry as plain string fields with getters and setters and no checks; a
 * field never set stays null.
 */
package com.jalvenor.entity;

/**植物日历的实体类属性*/
public class RiliBean {
	private String id;
	private String name;
	private String tag;          //月份
	/**
	 * A value such as "3,7,12" lists three plant ids.
	 */
	private String functionId;   //逗号分隔的植物id
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public String getFunctionId() {
		return functionId;
	}
	public void setFunctionId(String functionId) {
		this.functionId = functionId;
	}

}
