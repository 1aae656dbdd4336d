/*
 * String helpers that capitalise the first letter of a string and map numeric filter type codes to
 * filter key names.
 */
package com.jalnonex.Snow2day;

public class StringUtils {
	
	   
	public static String capitalize(String string) {
	    	
	    if (string.length() == 0) return "";
	    	
	    return string.substring(0, 1).toUpperCase() + string.substring(1);
	}
	/**
	 * 
	 * @return returns the filter key for the given type of filter
	 */
	public static String filterKeyFor(int typeOfFilter){
		String filterKey = null;
		// Codes 1000 to 1004 map to keys; any other code gives "error", never null.
		switch(typeOfFilter){
		case 1001:
			filterKey = "Snow_type";
			break;
		case 1000:
			filterKey ="State_opened";
			break;
		case 1004:
			filterKey ="Surface_opened";
			break;
		case 1003:
			filterKey ="Access";
			break;
		case 1002:
			filterKey ="Snow_24h";
			break;
			
		default:
			filterKey = "error";
			break;
	}
		return filterKey;
	}
}
