/*
 * Holds one weather report as strings: day, temperature, conditions, wind, icon and weekday, plus
 * current temperature, humidity and advice. Each field is a plain string with a getter and setter
 * that do no validation or conversion. Units and formats are therefore whatever the code that
 * fills it supplies, and nothing here enforces that any field is set.
 */
package com.jalvenor.model;

public class Weather {
	private String sDay;
	private String sTemp; // 气温
	private String sWeather; // 天气
	private String sWind; // 风
	private String sImgs; // 天气图标
	private String sWeek; // 星期
	private String sCurTemp; // 实时气温
	private String sCurHumidity; // 实时相对湿度 54%
	private String sCurAdvice; // 实时天气建议:适宜大部分户外运动

	public String getsDay() {
		return sDay;
	}

	public void setsDay(String sDay) {
		this.sDay = sDay;
	}

	public String getsTemp() {
		return sTemp;
	}

	public void setsTemp(String sTemp) {
		this.sTemp = sTemp;
	}

	public String getsWeather() {
		return sWeather;
	}

	public void setsWeather(String sWeather) {
		this.sWeather = sWeather;
	}

	public String getsWind() {
		return sWind;
	}

	public void setsWind(String sWind) {
		this.sWind = sWind;
	}

	public String getsImgs() {
		return sImgs;
	}

	public void setsImgs(String sImgs) {
		this.sImgs = sImgs;
	}

	public String getsWeek() {
		return sWeek;
	}

	public void setsWeek(String sWeek) {
		this.sWeek = sWeek;
	}

	public String getsCurTemp() {
		return sCurTemp;
	}

	public void setsCurTemp(String sCurTemp) {
		this.sCurTemp = sCurTemp;
	}

	public String getsCurHumidity() {
		return sCurHumidity;
	}

	public void setsCurHumidity(String sCurHumidity) {
		this.sCurHumidity = sCurHumidity;
	}

	public String getsCurAdvice() {
		return sCurAdvice;
	}

	public void setsCurAdvice(String sCurAdvice) {
		this.sCurAdvice = sCurAdvice;
	}

}
