package com.jalnonex.Snow2day.info;

/**
 * Holds min, max and name. setLabel stores nothing, and nothing here checks that min does not
 * exceed max.
 */
public class ValueRange {
	
	private int min;
	private String name;
	private int max;
	
	
	public int getMin() {
		return min;
	}
	
	public void setLabel(String label){
		
	}
	
	public void setMin(int min) {
		this.min = min;
	}
	
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the max
	 */
	public int getMax() {
		return max;
	}
	/**
	 * @param max the max to set
	 */
	public void setMax(int max) {
		this.max = max;
	}
	
}
