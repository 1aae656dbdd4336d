/*
 * Holds a list title that setTitle stores and getTitle returns; the constructor and the other
 * setters keep no state.
 */
package com.jalnonex.Snow2day.info;

import java.util.ArrayList;

public class ItemList {
	
	private String title;
	
	public ItemList(){
		// the list is created but not kept
		new ArrayList<String>();
	}
	
	public void setSubtitle(String subtitle){
		
	}
	
	public void setLevel(int level){
		
	}
	
	public void setPriority(int priority){
		
	}
	
	public void setTitle(String title){
		this.title =title;
	}
	
	public String getTitle(){
		return title;
	}

}
