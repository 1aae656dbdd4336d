/*
 * Stores a resort's season start and end dates as text, plus a note and an enabled flag, and
 * formats the dates through TimestampFormatter when they are read.
 */
package com.jalnonex.Snow2day;

public class SeasonDates {
	private String startDate="31/12/1959";
	private String endDate="31/12/1959";
    private String note = "";
    private boolean enabled=false;
	
	public SeasonDates(){
		
	}
	
	
	/**
	 * Unset dates format the "31/12/1959" default.
	 */
	public String getEndDate(){
		String result=""; 
		// A null date gives an empty string and is not passed to the formatter.
		if(endDate!=null)
		result=TimestampFormatter.formatApertureDate(endDate);
		return result;
	}
	
	public String getStartDate(){
		String result="";
		if(startDate!=null)
		result=TimestampFormatter.formatApertureDate(startDate);
		return result;
	}

    public String getNote() {

        return this.note;
    }
	
	public boolean isEnabled(){
		
		return this.enabled;
	}
	
	public void setEndDate(String endDate){  this.endDate=endDate;	}
	
	public void setStartDate(String startDate){ this.startDate=startDate;	}
	
	public void setEnabled(int enabled){		
		// Only 1 enables the season; every other value disables it.
		if(enabled==1) this.enabled=true;
		else 
		this.enabled=false;	
	}
	
	public void setNote(String info){
        this.note = info;
    }
	
}
