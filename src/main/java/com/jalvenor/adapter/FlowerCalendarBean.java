/*
 * Holds one flower calendar row: a content text, a display text and an int that
 * FlowerCalenderAdapter passes to setImageResource as a drawable resource id.
 */
package com.jalvenor.adapter;

/**
 花历的实体类属性
 **/
public class FlowerCalendarBean {
	private String FlowerContent;
	private int FlowerImage;
	private String FlowerText;

	public String getFlowerContent() {
		return FlowerContent;
	}

	public void setFlowerContent(String flowerContent) {
		FlowerContent = flowerContent;
	}

	public int getFlowerImage() {
		return FlowerImage;
	}

	public void setFlowerImage(int flowerImage) {
		FlowerImage = flowerImage;
	}

	public String getFlowerText() {
		return FlowerText;
	}

	public void setFlowerText(String flowerText) {
		FlowerText = flowerText;
	}

}
