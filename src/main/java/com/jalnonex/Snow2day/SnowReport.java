/*
 * Holds the values of one resort's snow report for display, with most text fields public and
 * written directly by callers. Getters turn stored values into display text: blank or "NULL"
 * strings become "-" or an empty string, distances are converted and formatted, and snow depths go
 * through UnitConverter on the path that unitSystem selects, with the Context passed along. It
 * also maps access numbers 1 to 6 to fixed column names for AccessColumns.
 */
package com.jalnonex.Snow2day;

import android.content.Context;

import com.jalnonex.Snow2day.util.UnitConverter;

import java.io.Serializable;

/**
 * Serializable holder for one snow report of a resort. Text fields start as "NULL", which most
 * getters treat like a blank value and replace with the "-" placeholder or an empty string.
 */
public class SnowReport implements Serializable {
	/**
	 * Read by getDistanceText and getDistanceValue; the empty start value shows as "-" and parses
	 * as 0.
	 */
	public String distance = new String("");
	public String unit = new String("Km");
	/**
	 * Only stored and returned; nothing else in the class reads it.
	 */
	private boolean visible;						  
	public String liftsOpened = new String("NULL");
	/**
	 * Kept as text but read as integers by getMaxThickness and getMinThickness; the "0" start
	 * value lets a fresh report convert without error.
	 */
	public String maxThickness = new String("0");
	public String minThickness = new String("0");
	public String snowQualityDown = new String("NULL");
	public String snowQualityUp = new String("NULL");
	public String windDown = new String("NULL");
	public String windUp = new String("NULL");
	public String visibilityDown = new String("NULL");
	public String visibilityUp = new String("NULL");
	public String lowElevation = new String("NULL");
	public String highElevation = new String("NULL");
	public String temperature = new String("NULL");
	private String reportTime = new String("Null");
	/**
	 * Raw depth values, stored unconverted; every read converts them again in the getters.
	 */
	private int newSnow24h=0;
	private int newSnow48h=0;
	private int newSnow72h=0;
	/**
	 * Returned as is by getAccessName, so an unset name reads as "Null".
	 */
	private String accessName=new String("Null");
	/**
	 * placeholder is the "-" shown for missing values, and blankValue is the empty string the
	 * elevation getters use instead.
	 */
	private String placeholder= new String("-");
	private String blankValue= new String("");
	/**
	 * Chooses the conversion path in the snow depth getters. A value of 2 uses the UnitConverter
	 * metric methods, and any other value uses the default ones.
	 */
	private int unitSystem=1;
    public SnowReport(){
       
    }
    
    // Snow depth change over 72 h and 48 h (variaciones columns 7 and 6)
    public void setNewSnow72h(int level){
    	this.newSnow72h=level;
    }
    public void setNewSnow48h(int level){
    	this.newSnow48h=level;
    }
    /**
     * Any integer is accepted, but only 2 changes behavior; getUnitSystem returns the value
     * unchanged.
     */
    public void setUnitSystem(int info){
    	this.unitSystem=info;
    }
    
    public void setReportTime(String reportTime){
    	this.reportTime=reportTime;
    }
    // Accepted but not stored
    public void setTideNote(String stat){
    }
    public void setWindNote(String stat){
    }
    public void setGustNote(String stat){
    }
    public void setRainNote(String stat){
    }
    public void setSnowNote(String stat){
    }
    
    public void setIceNote(String stat){
    }
    public void setFogNote(String stat){
    }
    public void setHazeNote(String stat){
    }
    public void setDustNote(String stat){
    }
    public void setSmogNote(String stat){
    }
    public void setSleetNote(String stat){
    }
    public void setHailNote(String stat){
    }
    
    public void setUnit(String unt){
    	// The literal "NULL", in any case, is ignored, so the current unit (initially "Km") is
    	// kept.
    	if (!unt.equalsIgnoreCase("NULL")) this.unit=unt;
    	}
    
    /**
     * Stored as given, with no "NULL" filtering, unlike setUnit.
     */
    public void setAccessName(String accessName){
    	this.accessName=accessName;
    }

	// Accepted but not stored
	public void setCloudNote(String cloudNote) {
	}

	/**
	 * Maps ids 1 to 6 to fixed names. Any other id returns "field-not-found". Case 6 has no break,
	 * but it is the last case, so nothing falls through.
	 */
	public  String getFieldName(int idfield){

		// Field identifiers....
	    String icefield = "name1";
	    String rainfield = "name2";
		String snowfield = "name3";
	    String tidefield = "name4";
	    String gustfield = "name5";
	    String windfield = "name6";
		
		// Stays this value for any id outside 1 to 6, since no case matches and there is no
		// default.
		String result = "field-not-found";
		
		switch(idfield){
		   case 1:
			result = icefield;
			break;
		   case 2:
			result =  rainfield;
			break;
		   case 3:
			result =  snowfield;
			break;
		   case 4:
			result =  tidefield;
			break;
		   case 5:
			result =  gustfield;
			break;
		   case 6:
			result =  windfield;
		}

		return result;
			
	}	

	/**
	 * Same mapping as getFieldName but with "state" names. Ids outside 1 to 6 reach the default
	 * and return "field-not-found".
	 */
	public String getStateName(int idstate){
		// Every case and the default assign resultfield, so this start value is never returned.
		String resultfield= "state1";
		String resnull= "field-not-found";

		String iceName = "state1";
	    String rainState = "state2";
		String snowState = "state3";
		String tideState = "state4";
	    String gustState = "state5";
	    String windState = "state6";
	    
		switch(idstate){
		   case 1:
			resultfield=iceName;
			break;
		   case 2:
			resultfield=rainState;
			break;
		   case 3:
			resultfield=snowState;
			break;
		   case 4:
			resultfield=tideState;
			break;
		   case 5:
			resultfield=gustState;
			break;
		   case 6:
			resultfield=windState;
			break;
		   
		   default:
			resultfield=resnull;
				 
		}
		
		return resultfield;
	}
	
	
	/**
	 * False until setVisible is called, since the field has no initializer.
	 */
	public boolean isVisible(){
	
		return this.visible;
	}
	/** New snow over 24 h in the unit indicated in the preferences */
    public int getNewSnow24h(Context context){
    	
    	 // Conversion runs on every call and the stored value never changes, so a later
    	 // setUnitSystem changes what this returns.
    	 if(this.unitSystem==2)
    	    	return UnitConverter.convertToMetricLength(this.newSnow24h, context);
    	    	else	
    	return UnitConverter.convertDistanceInt(this.newSnow24h, context);
    }
    
    
    
    
    /** New snow over 48 h in the unit indicated in the preferences */
    public int getNewSnow48h(Context context){
    	if(this.unitSystem==2)
    		return UnitConverter.convertToMetricLength(this.newSnow48h, context);
    	else
    		return UnitConverter.convertDistanceInt(this.newSnow48h, context);
    }

    /** New snow over 72 h in the unit indicated in the preferences */
    public int getNewSnow72h(Context context){
    	if(this.unitSystem==2)
    		return UnitConverter.convertToMetricLength(this.newSnow72h, context);
    	else
    		return UnitConverter.convertDistanceInt(this.newSnow72h, context);
    }

    public String getSignedNewSnow24h(Context context){
    	String temp="";
    	// The sign is chosen from the raw value before conversion. Only values above 0 get a "+",
    	// while zero and negatives print exactly as getNewSnow24h returns them.
    	if(this.newSnow24h>0){
    		temp="+";
    	}
    	// Example: a raw 5 gives "+" followed by the converted number, while a raw 0 gives only
    	// the converted number.
    	return temp=temp+""+getNewSnow24h(context);
    }
    
    public String getDistanceText(Context context){
    	String result=this.placeholder;
    	// A null distance skips every check and returns "-".
    	if (this.distance!=null){
    		String plain=this.distance;
    		
    		// Blank or "NULL" distances show the "-" placeholder.
    		if (plain.trim().length()==0 || plain.equalsIgnoreCase("NULL")) result=this.placeholder;
    		else{
	    		// Only numeric text with a unit containing "km" is converted. Anything else, such
	    		// as "5 pistas", is shown as stored.
	    		if (this.unit.toLowerCase().indexOf("km")>-1 && UnitConverter.isFloat(this.distance)){

					// Values above 10, or exactly 0, are converted with 0 decimals and then
					// truncated by the int cast. Values up to 10 keep 1 decimal. For example,
					// "12.7" is shown as a whole number and "4.2" keeps one decimal.
					if(Float.parseFloat(distance)>10.0f || Float.parseFloat(distance)==0.0f)
						result=""+(int)UnitConverter.convertSpeedValue(Float.parseFloat(distance),0,context);
	    			else	
	    			result=""+UnitConverter.convertSpeedValue(Float.parseFloat(distance),1,context);
	    		}else
	    		result=plain;
    		}
    	}	
    	return result;
    }
	
    
    /**
     * Returns the stored distance as a plain integer with no unit conversion, unlike
     * getDistanceText.
     */
    public int getDistanceValue(){
    	int res=0;
    	try{
    		// Integer.valueOf rejects decimals like "4.2", blanks, "NULL" and null. All of these
    		// return 0.
    		res= Integer.valueOf(this.distance);
    	}catch(NumberFormatException ex){
    		res=0;
    	}
    	
    	return res;
    }
    
    /** Obtener el espesor mínimo en la unidad indicada en las preferencias */
public int getMinThickness(Context context ){


	// Integer.valueOf throws NumberFormatException here when minThickness is not integer text.
	// Its initial value "0" parses.
	if(this.unitSystem==2)
		return UnitConverter.convertToMetricLength(Integer.valueOf(this.minThickness), context);
	else
    return UnitConverter.convertDistanceInt(Integer.valueOf(this.minThickness), context);
}
    
    /**
     * Returns the raw setting, 1 unless setUnitSystem changed it.
     */
    public int getUnitSystem(){
    	int res=0;
    	res=this.unitSystem;
    	return res;
    }
    
    /**
     * Devolver el texto de la cota alta, o un caracter si no hay nada que mostrar
     * 
     * @return El texto de la cota alta
     */
    public String getHighElevation(){

    	String res=this.placeholder;
	        		
		if (this.highElevation!=null){
			res=this.highElevation;
			// A blank or "NULL" highElevation yields an empty string, but a null field yields "-".
			if (res.trim().length()==0 || res.equalsIgnoreCase("NULL")) res=this.blankValue;
			
		}else{
		res=this.placeholder;
		}
			
			
    	return res;	
    }
    /**
     * Devolver el texto de la cota baja, o un caracter si no hay nada que mostrar
     * 
     * @return El texto de la cota baja
     */
    public String getLowElevation(){
    	

    	String res=this.placeholder;
        		
		// Blank or "NULL" yields an empty string, and null yields "-".
		if (this.lowElevation!=null){
			res=this.lowElevation;
			if (res.trim().length()==0 || res.equalsIgnoreCase("NULL")) res=this.blankValue;
			
		}else{
		res=this.placeholder;
		}
			
	    			
		
    	return res;	
    }
    
    public int getMaxThickness(Context context){
    	
    	// Same parsing rule as getMinThickness: non-integer text throws.
    	if(this.unitSystem==2)
    	return UnitConverter.convertToMetricLength(Integer.valueOf(this.maxThickness), context);	
    	else
    	return UnitConverter.convertDistanceInt(Integer.valueOf(this.maxThickness), context);
    }
    
    public String getReportTime(){
    String res=this.placeholder;
	// reportTime is returned unchanged, so its "Null" default or a null value reaches the caller. The
	// placeholder assigned above is always overwritten.
	res=this.reportTime;
    	
    	return res;	
    }
    /**
     * Devolver el texto de remontes abiertos, o un caracter si no hay nada que mostrar
     * @return Los remontes abiertos guardados
     */
    public String getLiftsOpened(){
    	
    	String res=this.placeholder;
		if (this.liftsOpened!=null){
			res=this.liftsOpened;
			// Blank or "NULL" becomes "-", the same as a null field. The snow quality, wind
			// and visibility getters below follow the same rule.
			if (res.trim().length()==0 || res.equalsIgnoreCase("NULL")) res=this.placeholder;
			
		}
			
    	return res;	
    }
    
    /**
     * Devolver el texto de calidad de la nieve abajo, o un caracter si no hay nada que mostrar
     * 
     * @return El texto de la calidad de la nieve abajo, o un guion si no hay nada
     */
    public String getSnowQualityDown(){
    	String res=this.placeholder;	
    	
		if (this.snowQualityDown!=null){
			res=this.snowQualityDown;
			if (res.trim().length()==0 || res.equalsIgnoreCase("NULL")) res=this.placeholder;
			
		}
			
    	
    	return res;	
    }
    
    /**
     * Devolver el texto de calidad de la nieve arriba, o un caracter si no hay nada que mostrar
     * 
     * @return El texto de la calidad de la nieve arriba, o un guion si no hay nada
     */
    public String getSnowQualityUp(){
    	String res=this.placeholder;	
    	
		if (this.snowQualityUp!=null){
			res=this.snowQualityUp;
			if (res.trim().length()==0 || res.equalsIgnoreCase("NULL")) res=this.placeholder;
			
		}
		
    	return res;	
    }
    
    
    /** Obtener la unidad en la que se muestra la información*/
    public String getUnitLabel(Context context){
    	// The Context is used only to fetch the localized R.string.pistas text. Example: "Pistes."
    	// loses its dot, is lowercased to "pistes" and is then replaced by that text.
    	String lbl="km";
    	// This writes "km" back into the field, so later reads of unit, including getDistanceText,
    	// also see "km".
    	if (this.unit==null) this.unit="km";
    	lbl=this.unit;
    	
    	// Dots are removed and the text is lowercased, e.g. "Km." becomes "km".
    	lbl=lbl.replaceAll("\\.", "");
    	lbl=lbl.toLowerCase();
    	String lang=context.getString(R.string.pistas).toLowerCase();
    	// "pistas" and "pistes" are both replaced by the localized R.string.pistas text.
    	if(lbl.equalsIgnoreCase("pistas"))lbl=lang;
    	if (lbl.equalsIgnoreCase("pistes"))lbl=lang;
    	return lbl;
    }
    
    
    /**
     * Returns accessName as stored, so the default gives "Null" and a null passed to setAccessName
     * gives null.
     */
    public String getAccessName(){
    	String result= "null";
    	result=this.accessName;
    	return result;
    }
    
    /**
     * Devolver el texto de visibilidad abajo, o un caracter si no hay nada que mostrar
     * 
     * @return El texto de visibilidad abajo, o un guion si no hay nada
     */
    public String getVisibilityDown(){
      	
    	String res=this.placeholder;
        		
		if (this.visibilityDown!=null){
			res=this.visibilityDown;
			if (res.trim().length()==0 || res.equalsIgnoreCase("NULL")) res=this.placeholder;
			
		}
			
	    			
		
    	return res;	
    	
    }
    
    
    /**
     * Devolver el texto de visibilidad arriba, o un caracter si no hay nada que mostrar
     * @return El texto de visibilidad arriba, o un guion si no hay nada
     */
    public String getVisibilityUp(){
        		
    	String res=this.placeholder;
        		
		if (this.visibilityUp!=null){
			res=this.visibilityUp;
			if (res.trim().length()==0 || res.equalsIgnoreCase("NULL")) res=this.placeholder;
			
		}
			
			
    	return res;	
    }
    
    /**
     * Devolver el texto del viento abajo, o un caracter si no hay nada que mostrar
     * 
     * @return El texto del viento abajo, o un guion si no hay nada
     */
    public String getWindDown(){
        		
    	String res=this.placeholder;
        		
		if (this.windDown!=null){
			res=this.windDown;
			if (res.trim().length()==0 || res.equalsIgnoreCase("NULL")) res=this.placeholder;
			
		}
			
			
    	return res;	
    	
    }
    
    /**
     * Devolver el texto del viento arriba, o un caracter si no hay nada que mostrar
     * 
     * @return El texto del viento arriba, o un guion si no hay nada
     */
    public String getWindUp(){
        		
    	String res=this.placeholder;
        		
		if (this.windUp!=null){
			res=this.windUp;
			if (res.trim().length()==0 || res.equalsIgnoreCase("NULL")) res=this.placeholder;
			
		}
			
			
    	return res;	
    }    
    
    public void setVisible(boolean visible){
    	this.visible=visible;
    }
    
    /**
     * Stored raw like the 48 h and 72 h values; getNewSnow24h and getSignedNewSnow24h convert it
     * on read.
     */
    public void setNewSnow24h(int newSnow24h){
    	this.newSnow24h=newSnow24h;
    }
    
}
