package com.jalnonex.Snow2day.info;

/**
 * Holds min, max and name. setLabel stores nothing, and nothing here checks that min does not
 * exceed max.
 */
public class ValueRange {
	
	private int min;
	private String name;
	private int max;
	// Social reports of a resort in the last 24 hours
	private Integer resortId;
	private int messagesCounter;
	private String imageLast;
	private int usersValueAverage = -1;
	
	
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
	
	/**
	 * @param resortId the resort id as text; text that is not a number leaves no id
	 */
	public void setResortId(String resortId) {
		try {
			this.resortId = Integer.valueOf(resortId);
		} catch (NumberFormatException e) {
			this.resortId = null;
		}
	}

	public Integer getResortId() {
		return resortId;
	}

	public void setMessagesCounter(int messagesCounter) {
		this.messagesCounter = messagesCounter;
	}

	/**
	 * @return the number of reports
	 */
	public int getReportCount() {
		return messagesCounter;
	}

	public void setImageLast(String imageLast) {
		this.imageLast = imageLast;
	}

	public void setUsersValueAverage(int usersValueAverage) {
		this.usersValueAverage = usersValueAverage;
	}

	/**
	 * @return the users' average value, -1 when there is none
	 */
	public int getRating() {
		return usersValueAverage;
	}

}
