/*
 * Models one service listed for a resort, such as a booking offer, with prices, dates, tags,
 * coordinates, reviews and localized texts. Title, name and description are stored as JSON objects
 * keyed by language code; their getters pick the entry for the device language and fall back to
 * plain texts. Fields are filled through setters, after which applyDefaults turns null plain texts
 * into empty strings. The getters then convert distances, parse dates, strip currency codes and
 * map codes and types to drawable resources.
 */
package com.jalnonex.Snow2day;

import android.content.Context;
import android.content.res.Resources;

import com.jalnonex.Snow2day.util.AppMessages;
import com.jalnonex.Snow2day.util.UnitConverter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceEntry {
	
	private int typeId=-1;
	private String nameJson;
	/**
	 * A JSON object mapping language codes to texts, read by getTitle; nameJson and
	 * descriptionJson work the same way.
	 */
	private String titleJson;
	private String descriptionJson;
	private int serviceType=-1;
	private int categoryIndex=-1;
	/**
	 * Returned by getTitle when titleJson is absent, cannot be parsed or lacks the device
	 * language.
	 */
	private String fallbackTitle = "";
	private String fallbackDescription = "";
	private float rating=0.0f;
	private String subtitle="";
	private String footer="";
	private String header="";
	private String link="";
	private float price;
	private String label="";
	private double latitude = 0;
	private double longitude = 0;
	private String startDate="";
	private String endDate="";
	private String priceText="";
	private String imageUrl="";
	private String code="";
	private ArrayList<WindReading> reviews = new ArrayList<>();
	private String openDays;
	private String defaultText="";
	private ArrayList<String> tags=new ArrayList<String>();
	private float maxDistance=0;
	private float minDistance=0;
	
	public String getLink(){
		return this.link;
	}
	
	public float getPrice(){
		return this.price;
	}

	
	public void setLabel(String label){
		this.label=label;
	}
	
	public void setCode(String code){
		this.code=code;
	}
	
	public void setOpenDays(String days){
		this.openDays=days;
	}
	
	public void setEndDate(String endDate){
		this.endDate=endDate;
	}
	
	public void setStartDate(String startDate){
		this.startDate=startDate;
	}
	
	public void setFallbackDescription(String text){
		this.fallbackDescription = text;
	}
	
	public void setDescriptionJson(String desc){
		this.descriptionJson=desc;
	}
	
	public void setMinDistance(float distance){
		this.minDistance=distance;
	}
	
	public void setMaxDistance(float distance){
		this.maxDistance=distance;
	}
	/**
	 * No usado
	 * @param note not used
	 */
		public void setUnusedNote(String note) {}

	public void setTypeId(int type){
		this.typeId=type;
	}
	
	public void setImageUrl(String image){
		this.imageUrl=image;
	}
	
	public void setTags(ArrayList<String> lista){
		this.tags=lista;
	}
	
	public void setLatitude(double latitude){
		this.latitude=latitude;
	}
	
	public void setLongitude(double longitude){
		this.longitude=longitude;
	}
		
	
	

	public void setFallbackTitle(String fallbackTitle) {
		this.fallbackTitle = fallbackTitle;
	}

	public void setTitleJson(String titleJson) {
		this.titleJson = titleJson;
	}
		
	public void setCategoryIndex(int serviceIndex){
		this.categoryIndex=serviceIndex;
	}
	
	public void setPriceText(String price){
		this.priceText=price;
	}
	
	public void setRating(float rate){
		this.rating=rate;
	}
	
	public void setReviews(ArrayList<WindReading> reviews){
		this.reviews=reviews;
	}
	public void setDefaultText(String defaultText){
		this.defaultText=defaultText;
	}
	 
	public void setServiceType(int type){
		this.serviceType=type;
	}
	
	// Unused
		public void setPlaceholder(String placeholder) {

		}
	
	/**
	 * Replaces the texts read as NULL from the database by their empty defaults, so the getters
	 * can use them.
	 */
	public void applyDefaults(){
		// The JSON texts, openDays and priceText are left unchanged here; their getters check for
		// null themselves.
		if (this.fallbackTitle==null) this.fallbackTitle="";
		if (this.fallbackDescription==null) this.fallbackDescription="";
		if (this.subtitle==null) this.subtitle="";
		if (this.footer==null) this.footer="";
		if (this.header==null) this.header="";
		if (this.link==null) this.link="";
		if (this.label==null) this.label="";
		if (this.startDate==null) this.startDate="";
		if (this.endDate==null) this.endDate="";
		if (this.defaultText==null) this.defaultText="";
		if (this.code==null) this.code="";
	}

	public String getLabel(){
		return this.label;
	}
	
	public void setNameJson(String title){
		nameJson=title;
	}
	
	public String getCode(){
		return this.code;
	}
	
	public void setHeader(String header){
		this.header=header;
	}
	
	
	public int getIconResource(){
		int result= 0;
		
		// Substrings are matched in order, so a code containing both "checkyeti" and "booking"
		// gets the checkyeti icon. The code must not be null here; its default and applyDefaults
		// set it to empty text.
		if(code.contains("checkyeti")){
			result=R.drawable.checkyeti;
		}else
		if(code.contains("booking")){
			result = R.drawable.booking;
		}else 		
		result = R.drawable.no_feed_plain;
		
		return result;
	}
	
	public void setSubtitle(String subtitle){
		this.subtitle=subtitle;
	}
	
	public List<String> getOpenDays(){
		
		// Splits on commas with any surrounding spaces, so "Mon , Tue,Wed" gives [Mon, Tue, Wed].
		// The list from Arrays.asList is fixed-size, while a null value gives an empty ArrayList.
		return this.openDays!=null?Arrays.asList(openDays.
				split("\\s*,\\s*")):new ArrayList<String>();
		
		
	}
	
	public void setFooter(String footer){
		this.footer=footer;
	}

	public Date getEndDate() {
		// Starts as the current time, which is returned when endDate does not match the pattern,
		// for example the empty default.
		Date result = new Date();
		// Parsed in the device's default time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		try{
		result=format.parse(endDate);
		}catch(ParseException ex){ex.getMessage();}
		return result;
	}
	
	public void setLink(String link){
		this.link=link;
	}

	public Date getStartDate() {
		// Falls back to the current time in the same way as getEndDate.
		Date result = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		try{
		
		result= format.parse(this.startDate);
		}catch (ParseException e) {e.getMessage();}

		return result;
	}
	
	public void setPrice(float price){
		this.price=price;
	}
	public String getDescription() {

		String result=this.fallbackDescription;

		// Only the language part is used, so a device set to es_ES looks up the key "es".
		String locale=Resources.getSystem().getConfiguration().locale.getLanguage();
		
		// Texts of three characters or fewer, such as "{}", skip parsing; the text "NULL" is
		// longer, fails to parse and keeps the fallback already in result.
		if (descriptionJson==null || descriptionJson.length()<=3) return this.fallbackDescription;
		
		try {
			JSONObject json = new JSONObject(descriptionJson);
			// optString returns an empty string for a missing key, which the next line replaces
			// with the fallback.
			result= json.optString(locale);
			
			if (result.length()<=0) result=this.fallbackDescription;
		} catch (JSONException e) {
			e.printStackTrace();
		}catch(ClassCastException ccEx){} 

		return result;
	}
	
	public float getMinDistance(Context context){
		// The minimum is shown with one decimal, the maximum below with none.
		return UnitConverter.convertSpeedValue(this.minDistance, 1, context);
	}
	
	public float getMaxDistance(Context context){
		return UnitConverter.convertSpeedValue(this.maxDistance, 0, context);
	}
	
	public int getTypeId(){
		return this.typeId;
	}
	
	public String getImageUrl(){
		return this.imageUrl;
	}
	
	public ArrayList<String> getTags(){
		// An empty list is replaced by a new one-element list holding "", so callers always get at
		// least one entry; that list is not stored.
		if(tags.size()==0)
			{
		ArrayList<String> res= new ArrayList<String>();
		res.add("");
		return res;
		}
		else
		return this.tags;

	}
	
	public double getLatitude(){
		return this.latitude;
	}
	
	public double getLongitude(){
		return this.longitude;
	}
	
	public String getTitle() {

		String locale=Resources.getSystem().getConfiguration().locale.getLanguage();

		String result = fallbackTitle;

		if (titleJson==null || titleJson.length()<=3) return this.fallbackTitle;

		try {
		JSONObject json = new JSONObject(titleJson);
		// With titleJson {"en":"Ski hire","es":"Alquiler"} and device language "de", the lookup is
		// empty and fallbackTitle is returned.
		result= json.optString(locale);
		
		if (result.length()<=0) result=fallbackTitle;
		
		} catch (JSONException e) {
			e.printStackTrace();
		}catch(ClassCastException ccEx){}
		
		return result;
	}
	
	 public int getCategoryIndex(){
		return this.categoryIndex;
	}
	
	
	public String getPriceText(){
        // A null priceText gives an empty string before any replace is attempted.
        if (this.priceText==null)return "";
		String result;
		String currency=this.priceText;
		// Removes the codes in this order without trimming, so "25 EUR" becomes "25 " and "CHF 40"
		// becomes " 40".
		result=currency.replace("EUR", "");
		result=result.replace("US", "");
		result=result.replace("CHF", "");
		result=result.replace("$", "");
		result=result.replace("USD", "");
		
	return result;	
	}
	
	 public String getRawPrice(){
			// Keeps the currency codes that getPriceText strips.
			return this.priceText!=null?this.priceText:"";
		}
	
	public float getRating(){
		return this.rating;
	}
	
	public ArrayList<WindReading> getReviews(){
		return this.reviews;
	}
	
	public String getName() {

		String locale=Resources.getSystem().getConfiguration().locale.getLanguage();

		String result=defaultText;

		if (nameJson==null || nameJson.length()<=3) return this.defaultText;
		
		try {

			JSONObject json = new JSONObject(nameJson);
			result= json.optString(locale);
			if (result.length()<=0) result=defaultText;
		}catch(ClassCastException ccEx){} catch (JSONException e) {

			e.printStackTrace();
			
		}
	
		return result;
	}
	
	
	public int getServiceType(){
		return this.serviceType;
	}
	
	public int getServiceIconResource(){
		
		int result=0;
		
		// Types 1, 2 and 3 map to the hotel, restaurant and other icons; any other type gives 0,
		// which is not a valid resource id, and is logged.
		switch(this.serviceType){
			case 1: result=R.drawable.ic_service_hotel_grey;
			  break;
			case 2: result = R.drawable.ic_service_restaurant_grey;
			  break;
			case 3: result = R.drawable.ic_service_others_grey;
			  break;
			default:
				   result = 0;
				   AppMessages.log("ScreenService: Type no encontrado");
				  
		}
		
		return result;
		
	}
	
	public String getHeader(){
		return this.header;
	}
	
	public String getSubtitle(){
		return this.subtitle;
	}
	
	public String getFooter(){
		return this.footer;
	}
	

	
	
}
