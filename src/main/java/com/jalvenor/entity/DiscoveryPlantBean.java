/*
 * Holds one plant record as a plain bean. Every field, coordinates included, is a String with a
 * matching getter and setter and no checks, so a field never set stays null and any numeric use
 * requires parsing.
 */
package com.jalvenor.entity;

/**发现植物的实体类属性*/
public class DiscoveryPlantBean {
	private String id;
	private String type;
	private String name;
	private String subtitle;
	private String images;
	private String introduction;
	/**
	 * x and y are kept as fields separate from longitude and latitude; the bean does not convert
	 * between them.
	 */
	private String x;
	private String y;
	private String longitude;
	private String latitude;
	private String countent;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSubtitle() {
		return subtitle;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public String getImages() {
		return images;
	}
	public void setImages(String images) {
		this.images = images;
	}
	public String getIntroduction() {
		return introduction;
	}
	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
	public String getX() {
		return x;
	}
	public void setX(String x) {
		this.x = x;
	}
	public String getY() {
		return y;
	}
	public void setY(String y) {
		this.y = y;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getCountent() {
		return countent;
	}
	public void setCountent(String countent) {
		this.countent = countent;
	}

}
