/*
 * Holds everything shown for one ski resort: identity, coordinates kept as text, opening status,
 * nested weather, forecast and season objects, up to six webcam photos, wind readings and a stats
 * store. Its getters turn raw stored values into display values: they pick which temperature to
 * show by time of day, apply a fallback for missing hours, convert distances through UnitConverter
 * and filter placeholder photos. Many string fields start as the text "NULL" rather than null.
 * Callers set state through public fields or setters before reading it.
 */
package com.jalnonex.Snow2day;

import android.content.Context;
import android.location.Location;

import media.webcam.model.Webcam;

import com.google.android.gms.maps.model.LatLng;
import com.jalnonex.Snow2day.info.ItemList;
import com.jalnonex.Snow2day.util.AppMessages;
import com.jalnonex.Snow2day.util.UnitConverter;

import java.util.ArrayList;

public class Resort {
	public String provider = new String("NULL");
	public String mountainRange;
	public String resortName;
	public String slug;
	public String webUrl = new String("NULL");
	public String email = new String("NULL");
	public String address = new String("NULL");
	public String description = new String("NULL");
	public String latitudeText = new String("0.000");
	public String longitudeText = new String("0.000");
	public LatLng position = new LatLng(0, 0);
	public float distance = 0;
	public int rank = 0;
	public int count = 0;
	public int rating = 0;
	public float rainfall = 0;
	public String openingHours = new String("NULL");
	public boolean opened = false;
    public ResortWeather conditions = new ResortWeather();
    public SnowReport weather = new SnowReport();
	public ForecastHours forecast = new ForecastHours();
	public SeasonDates seasonDates = new SeasonDates();
	private double elevation;
	/**
	 * Six fixed slots; empty or placeholder slots are skipped by getPhotoCount and getPhotoList.
	 */
	public Webcam[] photos = new Webcam[6];
	public String date = new String("NULL");
	public int votes = 0;
	public int reviews = 0;
	private String statusText;
	/**
	 * Returned by getOpeningHours whenever openingHours is null, blank or the text NULL.
	 */
	private String fallbackHours = new String("X");
	public int index = -1;
	private ArrayList<WindReading> records = new ArrayList<WindReading>();
	private ItemList statsStore = new ItemList();

	public Resort(){
		this.latitudeText = new String("0.00");
		this.longitudeText = new String("0.00");
	}

	public Resort(int index, String provider ){
		
		this.index = index;
		this.provider = provider;

	}

	public String getResortName(){
		return this.resortName;
	}
	
	public String getTemperatureText(Context context) {
        String result = "-";
        // Obtener la temperatura a por la tarde, si está antes del mediodía la temperatura por la mañana
        if(this.weather.temperature!=null && !this.weather.temperature.equalsIgnoreCase("NULL") &&
                !this.weather.temperature.equalsIgnoreCase("-"))
            {
            	// A reported temperature that is not an integer, such as "2.5", shows "-" and does
            	// not fall back to the min or max values.
            	if(UnitConverter.isInteger(this.weather.temperature))
            	result = "" + UnitConverter.convertTemperature(
                        Integer.parseInt(this.weather.temperature), context) +
                        UnitConverter.getTemperatureUnit(context);
            	else
            	result="-";
             }else
             if(TimestampFormatter.isBeforeNoon() && !this.conditions.getMinTempText(context).
        		equalsIgnoreCase("*")){
            	 // Before noon the minimum is used, after noon the maximum below; a value that is
            	 // "*" or not an integer leaves the result as "-".
            	 if(UnitConverter.isInteger(this.conditions.getMinTempText(context)))
            	 result = this.conditions.getMinTempText(context) +
                     UnitConverter.getTemperatureUnit(context);
             }else
             if(!TimestampFormatter.isBeforeNoon() && !this.conditions.getMaxTempText(context).
        		equalsIgnoreCase("*")){
            	 if(UnitConverter.isInteger(this.conditions.getMaxTempText(context)))
            	 result = this.conditions.getMaxTempText(context) +
                 UnitConverter.getTemperatureUnit(context);
             }
        return result;
    }

	public String getOpeningHours(){
		String res=this.fallbackHours;
		if (this.openingHours!=null){
			res=this.openingHours;	
			if (res.trim().length()==0 || res.equalsIgnoreCase("NULL")) res=this.fallbackHours;
		}	
		return res;
	}
	
	public float getDistance(android.content.Context context, int decimals) {

		// A unit without "km" returns the stored distance unchanged. Otherwise unit system 2 goes
		// through convertToMetricDistance and every other system through convertSpeedValue, both
		// given the requested decimals.
		if(this.weather.unit.toLowerCase().indexOf("km")==-1) return this.distance;

		float valorvisual=this.distance;

		if(this.weather.getUnitSystem()==2)
			valorvisual=UnitConverter.convertToMetricDistance(this.distance, decimals, context);
		else
			valorvisual=UnitConverter.convertSpeedValue(this.distance, decimals, context);

		return valorvisual;
	}

	public double getLatitude(){
	
		// Throws NumberFormatException if latitudeText is not numeric; the default constructor
		// sets "0.00".
		return Double.parseDouble(this.latitudeText);
	}
	
	/** Obtener el objeto localizacion */ 
	public Location getLocation(){

		Location result=new Location(this.provider);
		result.setLatitude(getLatitude());
		result.setLongitude(getLongitude());

		return result;
	}
	
	public double getLongitude(){
	
		return Double.parseDouble(this.longitudeText);
	}
	
	public ItemList getStatsStore(){
		return statsStore;
	}

	
	 public int getOpenedValue(){
		 int res;
		
		 try{
			// Any text that is not an integer, including the "NULL" default, yields 0.
			res=Integer.parseInt(this.openingHours);
		 }catch(Exception ex){
			res=0;
			AppMessages.log("Error ResortData>getOpenedInt() "+ex.getMessage());
		 }
		 
		 return res;
	 }
	 
	 public double getElevation(){
			return this.elevation;
		}
	public ArrayList<WindReading> getRecords(){

		// Returns the stored list itself, so changes the caller makes show up in this resort.
		return this.records;
	}
		
	public String getOpenedLabel(Context context){
		String result=context.getString(R.string.no);
		
		if (this.opened){
			 result=context.getString(R.string.yes);
		 }
			
		return result;
	}
	
	public int getPhotoCount(){
		int count=0;
		// A null first slot returns 0 at once, even if later slots hold photos.
		if (this.photos==null) return count;
		if (this.photos.length>0){
			if (this.photos[0]==null)
			return count;
		}
		
		for(int j=0; j<this.photos.length; j++){
			String image=this.photos[j]==null?null:this.photos[j].getImageUrl();
			// A URL containing "noimage" or "--" is treated as a placeholder and not counted.
			if (image!=null&&!image.contains("noimage")&&
					!image.contains("--")){
			count++;
			}
		}
		return count;
	}
	
	public String getStatusText(){
		return statusText;
	}
	
	public ArrayList<Webcam> getPhotoList(){
		ArrayList<Webcam> result= new ArrayList<>();
		
		for(int j=0;j<this.photos.length;j++){
			Webcam photo=this.photos[j];
			// Uses the same filter as getPhotoCount, but every slot is checked, so a photo after
			// an empty slot 0 still appears here.
			if (photo!=null

					&& photo.getImageUrl()!=null)
			if (!photo.getImageUrl().contains("noimage")&&
					!photo.getImageUrl().contains("--")){

	
				result.add(photo);
			}
		}
		
		return result;
	}
	public boolean hasStatusText(){
		// A single-character status counts as no status.
		return (this.statusText!=null  && this.statusText.length()>1);
	
	}
	
	public void setResortName(String name) {
		this.resortName=name;
	}
	
	public void setStatsStore(ItemList stats){

		this.statsStore=stats;


	}

    public void setStatusText(String statusText) {
    	this.statusText=statusText;
	}
    
    public void setDescriptionNote(String desc){

	}

	public void setElevation(double altura){
		this.elevation=altura;		
	}

	public void setRecords(ArrayList<WindReading> lista){
		this.records = lista;
	}

	public void setOpened(int isOpened){
		
		// Only 1 means open; any other value, such as 2 or -1, sets false.
		if(isOpened==1) this.opened=true;
		else
			this.opened=false;
	}

	public void setNote(String desc){

	}

	
		
	
}
