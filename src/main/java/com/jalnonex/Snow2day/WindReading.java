/*
 * Holds one wind reading: an hour index, a speed and a direction index, each -1 until set, with
 * the speed formatted for display in the user's unit.
 */
package com.jalnonex.Snow2day;

import android.content.Context;

import com.jalnonex.Snow2day.util.UnitConverter;

public class WindReading {
	
	
	int hourIndex=-1;
	float speed=-1;
	int directionIndex=-1;
	
	public WindReading(){
	
	}
    
	    
	public void setHourOffset(int hor){
		
		}
	
	    
	    public float getSpeed(){
	    	return this.speed;
	    }
	    
	    public String getSpeedText(Context context){
	    	// Formats with one decimal in the default locale, then swaps commas for dots, so a
	    	// converted value of 12.34 shows "12.3" followed by a space and the unit, even where
	    	// the locale would write "12,3".
	    	return String.format("%.1f", UnitConverter.convertSpeedValue(this.speed, 1, context)).replaceAll(",", ".")
	    		+" "+UnitConverter.getSpeedUnit(context);
	    }
	    
	    public int getDirectionIndex(){
	    	int res=0;
	    	res= this.directionIndex;
	    	return res;
	    }
	    
	    public int getHourIndex(){
	    	return this.hourIndex;
	    }
	    
	
	    public void setSpeed(float vel){
	    	this.speed=vel;
	    	}
	    
	    public void setDirectionIndex(int direction){
	    	this.directionIndex=direction;
	    	}
	    
	    public void setHourIndex(int info){
	    	this.hourIndex=info;
	    	}

	  
	    
	
	
}
