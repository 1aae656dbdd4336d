/*
 * Holds an access road's name and state text as set at construction; getState and getStatus both
 * return that same status text.
 */
package com.jalnonex.Snow2day.info;

/**
 * One access road of a resort: its name and its state text.
 */
public class AccessItem {

	private String title;
	private String status;

	public AccessItem(String title, String status) {
		this.title = title;
		this.status = status;
	}

	public String getTitle() {
		return title;
	}

	public String getState() {
		return status;
	}

	public String getStatus() {
		return status;
	}
}
