/*
 * Holds one page of a paged response: total pages, this page's number and size, and the items as a
 * raw JSONArray for the caller to parse.
 */
package com.jalnonex.Snow2day.info;

import org.json.JSONArray;

public class PagedResult {
	
	private int totalPages,pageNumber,pageSize;
	/**
	 * Stays null until setItems is called.
	 */
	private JSONArray items;
	
	
	public int getTotalPages() {
		return totalPages;
	}
	public int getPageNumber() {
		return pageNumber;
	}
	public int getPageSize() {
		return pageSize;
	}
	public JSONArray getItems() {
		return items;
	}
	
	
	
	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}
	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	
	public void setItems(JSONArray items) {
		this.items = items;
	}

}
