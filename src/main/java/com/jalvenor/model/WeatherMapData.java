/*
 * Pairs a weather name with a photo, and loadWeatherMappingData fills instances from weather XML
 * elements.
 */
package com.jalvenor.model;

public class WeatherMapData {
	private String name;
	private String photo;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
}
