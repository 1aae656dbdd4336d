/*
 * Holds one user message: author names and picture, 0/1 flags turned into booleans, counters, a
 * score and its text and image list. fromJson builds a new instance from a JSONObject through the
 * setters, and the getters then serve display code. getFaceResource and setFaceImage map a rounded
 * 0–10 score to one of five face drawables or a placeholder. getTimeAgo parses the stored
 * timestamp in UTC and has TimestampFormatter render it relative to now. getDecodedText unescapes
 * the stored text on every call rather than at parse time.
 */
package com.jalnonex.Snow2day.info;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.jalnonex.Snow2day.R;
import com.jalnonex.Snow2day.TimestampFormatter;
import com.jalnonex.Snow2day.util.AppMessages;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Message implements Serializable {
	private int id;
	private String userExternalId;
	private String updated;
	
	private String firstName;
	private String lastName;
	
	private String profilePicSmall;
	
	private boolean loved;
	private boolean verified;
	private boolean promotion;
	
	private int messagesCounter;
	private int lovesCount;
	private int rank;
	
	/**
	 * Kept as the raw int; isSuggestedValueUsedAverage is true only for 1, so the -1 that fromJson
	 * stores for a missing key reads as false.
	 */
	private int suggestedValueUsedAverage;
	/**
	 * Whole score, truncated from a double; fromJson stores -1 for a missing key, which
	 * getFaceResource maps to the placeholder.
	 */
	private int suggestedValueRounded;
	private String text;
	/**
	 * Starts as an empty list so findImagesContaining and getImages work on a message whose images
	 * were never set.
	 */
	private ArrayList<String> images = new ArrayList<String>();
	
	private String stampsPassport;
	
	public void setSuggestedValueUsedAverage(int suggestedValueUsedAverage) {
		this.suggestedValueUsedAverage = suggestedValueUsedAverage;
	}

	/**
	 * The cast truncates toward zero: 7.9 becomes 7, and -1.0 stays -1.
	 */
	public void setSuggestedValueRounded(double suggestedValue){
		this.suggestedValueRounded = (int) suggestedValue;
	}
	
	public void setSuggestedValue(double suggestedValue) {
	}
	
	public void setLovesCount(int lovesCount) {
		this.lovesCount = lovesCount;
	}

	public void setMessagesCounter(int messagesCounter) {
		this.messagesCounter = messagesCounter;
	}

	public void setProfilePicBig(String profilePicBig) {
	}

	public void setProfilePicSmall(String profilePicSmall) {
		this.profilePicSmall = profilePicSmall;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setActive(int active){
		
	}
	
	public void setId(int id) {
		this.id = id;
	}

	public void setParentMessageId(int parentMessageId) {
	}

	public void setResortId(String resortId) {
	}

	public void setUserExternalId(String userExternalId) {
		this.userExternalId = userExternalId;
	}
	
	/**
	 * Only 1 means true; 0, 2 or a missing key (read as 0 by fromJson) all give false. setLoved
	 * and setVerified follow the same rule.
	 */
	public void setPromotion(int promotion){
		if(promotion == 1){
			this.promotion = true;
		}else{
			this.promotion = false;
		}
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setImages(ArrayList<String> images) {
		this.images = images;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setText(String text) {
		this.text = text;
	}
	
	public void setLoved(int loved){
		if(loved == 1){
			this.loved = true;
		}else{
			this.loved = false;
		}
	}

	/**
	 * @param verified the verified to set
	 */
	public void setVerified(int verified) {
		if(verified == 1){
			this.verified = true;
		}else{
			this.verified = false;
		}
	}
	/**
	 * @param updated the updated to set
	 */
	public void setUpdated(String updated) {
		this.updated = updated;
	}
	
	/**
	 * @return the firstName
	 */
	public String getFirstName() {
		return firstName;
	}
	
	/**
	 * @return the images
	 */
	public ArrayList<String> getImages() {
		return images;
	}

	/**
	 * Case-sensitive substring match kept in list order; an empty name matches every entry, and no
	 * match gives an empty list.
	 */
	public List<String> findImagesContaining(String name) {
	    List<String> matchedImages = new ArrayList<String>();

	    for (String imageName : images) {
	        if (imageName.contains(name)) {
	            matchedImages.add(imageName);
	        }
	    }

	    return matchedImages;
	}
	
	/**
	 * @return the lastName
	 */
	public String getLastName() {
		return lastName;
	}
	
	/**
	 * @return the lovesCount
	 */
	public int getLovesCount() {
		return lovesCount;
	}
	
	
	/**
	 * @return the messagesCounter
	 */
	public int getMessagesCounter() {
		return messagesCounter;
	}
	
	/**
	 * @return the profilePicSmall
	 */
	public String getProfilePicSmall() {
		return profilePicSmall;
	}
	
	/**
	 * @return the rank
	 */
	public int getRank() {
		return rank;
	}
	
	/**
	 * Sets the face for a score as the view's background, not as its image source, so any src set
	 * on the ImageView is drawn over it.
	 */
	public static void setFaceImage(Context ctx, ImageView image, int rounded){
		Drawable img;

		final int sdk = Build.VERSION.SDK_INT;

		int id = getFaceResource(rounded);
		img = ContextCompat.getDrawable(ctx, id);

		// setBackground does not exist before Jelly Bean, so older devices take the older call.
		if(sdk < Build.VERSION_CODES.JELLY_BEAN){
			image.setBackgroundDrawable(img);
		}else{
			image.setBackground(img);
		}
	}
	
	/**
	 * Bands are two wide with the top band including 10: 0–1 one face, 2–3, 4–5, 6–7, 8–10. For
	 * example 5 gives faces_5point, 10 gives faces_9point, and -1 or 11 falls through to the
	 * placeholder.
	 */
	public static int getFaceResource(int rounded){
		
		if(rounded >= 0 && rounded < 2 ){
			return R.drawable.faces_1point;
		}else if(rounded >=2 && rounded <4){
			return R.drawable.faces_3point;
		}else if(rounded >=4 && rounded <6){
			return R.drawable.faces_5point;
		}else if(rounded >=6 && rounded <8){
			return R.drawable.faces_7point;
		}else if(rounded >=8 && rounded <=10){
			return R.drawable.faces_9point;
		}
		
		return R.drawable.placeholder_feed_plain_circle;
	}

	public String getStampsPassport() {
		// optString in fromJson stores "" for a missing key, and that empty value is shown as "0".
		if(stampsPassport.equalsIgnoreCase("")){
			return "0";
		}
		return stampsPassport;
	}

	/**
	 * @param stampsPassport the stampsPassport to set
	 */
	public void setStampsPassport(String stampsPassport) {
		this.stampsPassport = stampsPassport;
	}

	/**
	 * @return the suggestedValueRounded
	 */
	public int getSuggestedValueRounded() {
		return suggestedValueRounded;
	}

	/**
	 * Turns Java-style escapes in the text into characters; for example, a backslash followed by n
	 * becomes a newline.
	 */
	public String getDecodedText(){
		
		 return org.apache.commons.lang3.StringEscapeUtils.unescapeJava(text);
		 
	}
	
	/**
	 * Returns "" when updated is null or empty, or when it does not match the expected pattern.
	 */
	public String getTimeAgo(Context context){
		if(updated!= null && updated.length() >0 ){
			// The Z is matched as literal text, not parsed as a zone, so the zone must be set to
			// UTC explicitly or the device zone would shift the result.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		    format.setTimeZone(TimeZone.getTimeZone("UTC"));
		    try {
		         long date = format.parse(updated).getTime();
		         
		         AppMessages.log("TIME LONG LEIDO : "+date);
		         TimestampFormatter formatter = TimestampFormatter.getInstance(context);
				// Passes epoch milliseconds to TimestampFormatter, which needs the context to
				// build its relative wording.
				return formatter.formatRelativeTime(date);

		    } catch (ParseException e) {
		         e.printStackTrace();
		    }
		}
		return "";
	}
	
	public int getId(){
		return id;
	}
	
	public String getUserExternalId(){
		return userExternalId;
	}
	
	public boolean isLoved(){
		return loved;
	}
	
	public boolean isPromotion() {
		return promotion;
	}

	public boolean isSuggestedValueUsedAverage() {
		return suggestedValueUsedAverage == 1;
	}

	public boolean isVerified() {
		return verified;
	}
	
	/**
	 * Builds and returns a new Message instead of filling this one, so the caller needs an
	 * instance only to call it. opt reads never throw on missing keys: ints become 0 and strings
	 * become "", except the two suggested values, which default to -1.
	 */
	public Message fromJson(JSONObject source) throws JSONException{
		Message m = new Message();
		
		m.setId(source.optInt("_id"));
		m.setUserExternalId(source.optString("_user_externalId"));
		m.setResortId(source.optString("_resort_id"));
		m.setParentMessageId(source.optInt("_parent_messageId"));
		m.setPromotion(source.optInt("isPromotion"));
		m.setSuggestedValueUsedAverage(source.optInt("suggestedValueUsedAverage", -1));
		m.setSuggestedValueRounded(source.optDouble("suggestedValueRounded", -1));
		m.setSuggestedValue(source.optDouble("suggestedValue"));
		m.setText(source.optString("text"));
		m.setFirstName(source.optString("firstName"));
		m.setLastName(source.optString("lastName"));
		m.setStampsPassport(source.optString("stampsPassport"));
		m.setUpdated(source.optString("updated"));
		m.setVerified(source.optInt("verified"));
		m.setUpdated(source.optString("updated"));
		m.setActive(source.optInt("active"));
		m.setProfilePicBig(source.optString("profilePicBig"));
		m.setProfilePicSmall(source.optString("profilePicSmall"));
		m.setLoved(source.optInt("loved"));
		m.setLovesCount(source.optInt("loves"));
		m.setMessagesCounter(source.optInt("messagesCounter"));
		m.setRank(source.optInt("rank"));
		
		ArrayList<String> imagesTemp = new ArrayList<String>();
		
		// A missing or non-array images value leaves an empty list; each element is stored through
		// toString, so a number becomes its text.
		JSONArray images = source.optJSONArray("images");
		if(images != null){
			
			for(int i=0;i<images.length();i++){
				imagesTemp.add(images.get(i).toString());
			}	
		}
		m.setImages(imagesTemp);
		
		
		return m;
		
	}
	
}
