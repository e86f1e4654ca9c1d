/*
 * One list entry for MoreDiscoveryPlantAdapter, pairing a type string that selects title or body
 * styling with the text to show.
 */
package com.jalvenor.entity;

/**按标题和内容分条显示的实体类属性*/
public class MoreDiscoveryPlantBean {
	private String ShowType;          //0为标题      1为内容
	private String ShowContent;
	public String getShowType() {
		return ShowType;
	}
	public void setShowType(String showType) {
		ShowType = showType;
	}
	public String getShowContent() {
		return ShowContent;
	}
	public void setShowContent(String showContent) {
		ShowContent = showContent;
	}

}
