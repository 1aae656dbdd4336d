/*
 * Holds one summary row: title, subtitle, image URL and a count shown against a total. setDetail
 * and setNote keep nothing, so only the five fields can be read back.
 */
package com.jalnonex.Snow2day.info;

public class SummaryItem {
	private String title;
	private String subtitle;
	private String imageUrl;
	/**
	 * count and total are stored independently; nothing here keeps count within total.
	 */
	private int count;
	private int total;
	
	
	public String getTitle() {
		return title;
	}
	public String getSubtitle() {
		return subtitle;
	}
	
	
	public int getCount() {
		return count;
	}
	public int getTotal() {
		return total;
	}

	public String getImageUrl() {
		return imageUrl;
	}
	
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setDetail(String detail){
		
	}
	
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	
	public void setNote(String note){
		
	}
	
	public void setImageUrl(String imageUrl){
		this.imageUrl = imageUrl;
	}
	
}
