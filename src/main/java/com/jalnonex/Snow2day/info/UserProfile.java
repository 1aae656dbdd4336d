package com.jalnonex.Snow2day.info;

import org.json.JSONObject;

/**
 * Text fields start as "" rather than null, so getters return "" before any setter runs. The
 * picture fields start at the shared default images.
 */
public class UserProfile {
	private String externalId="";
	private String email="";
	private String updated="";
	private String firstName="";
	private String aboutMe="";
	private String lastName="";
	private String loginType="";
	private String loginTypeLabel="";
	private String profilePicSmall="https://cdn.example/general/profilePictureSmall.png";
	private String profilePicBig="https://cdn.example/general/profilePictureBig.png";
	
	private boolean active = false;
	private boolean banned = false;
	private int serviceId=0;
	
	
	public void setCreated(String created){
		
	}
	
	
	public String getAboutMe() {
		return aboutMe;
	}
	
	/**
	 * @param serviceId the serviceId to set
	 */
	public void setServiceId(int serviceId) {
		this.serviceId = serviceId;
	}
	
	/**
	 * @param updated the updated to set
	 */
	public void setUpdated(String updated) {
		this.updated = updated;
	}
	

	public String getEmail() {
		return email;
	}
	public String getExternalId() {
		return externalId;
	}
	public String getFirstName() {
		return firstName;
	}
	
	/**
	 * @return the fullName
	 */
	public String getFullName() {
		// Always joins with a space, so firstName "A" and an empty lastName give "A " with a
		// trailing space.
		return firstName+" "+lastName;
	}
	
	public String getLastName() {
		return lastName;
	}
	public String getLoginType() {
		return loginType;
	}
	
	/**
	 * @return the loginTypeLabel
	 */
	public String getLoginTypeLabel() {
		return loginTypeLabel;
	}
	/**
	 * @return the profilePicBig
	 */
	public String getProfilePicBig() {
		// A null or empty value falls back to the default big picture, so callers always get a
		// URL. A missing JSON key arrives here as "".
		if(profilePicBig != null && profilePicBig.length() >0){
			return profilePicBig;
		}else{
			return "https://cdn.example/general/profilePictureBig.png";
		}
		
	}
	/**
	 * @return the profilePicSmall
	 */
	public String getProfilePicSmall() {
		// Same fallback as the big picture, using the default small image.
		if(profilePicSmall != null && profilePicSmall.length() >0){
			return profilePicSmall;
		}else{
			return "https://cdn.example/general/profilePictureSmall.png";
		}
		
	}
	/**
	 * @return the serviceId
	 */
	public int getServiceId() {
		return serviceId;
	}
	
	/**
	 * @return the updated
	 */
	public String getUpdated() {
		return updated;
	}
	/**
	 * @return the active
	 */
	public boolean isActive() {
		return active;
	}
	/**
	 * @return the banned
	 */
	public boolean isBanned() {
		return banned;
	}
	/**
	 * @param aboutMe the aboutMe to set
	 */
	public void setAboutMe(String aboutMe) {
		this.aboutMe = aboutMe;
	}
	
	/**
	 * @param active the active to set
	 */
	public void setActive(int active) {
		// Only exactly 1 counts as true; setBanned follows the same rule.
		if(active == 1){
			this.active = true;
		}else{
			this.active = false;
		}
		
	}
	
	/**
	 * @param banned the banned to set
	 */
	public void setBanned(int banned) {
		if(banned == 1){
			this.banned = true;
		}else{
			this.banned = false;
		}
	}
	/**
	 * @param email the email to set
	 */
	public void setEmail(String email) {
		this.email = email;
	}
	/**
	 * @param externalId the externalId to set
	 */
	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}
	/**
	 * @param firstName the firstName to set
	 */
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	/**
	 * @param lastName the lastName to set
	 */
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	/**
	 * @param loginType the loginType to set
	 */
	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}
	/**
	 * @param loginTypeLabel the loginTypeLabel to set
	 */
	public void setLoginTypeLabel(String loginTypeLabel) {
		this.loginTypeLabel = loginTypeLabel;
	}
	/**
	 * @param profilePicBig the profilePicBig to set
	 */
	public void setProfilePicBig(String profilePicBig) {
		this.profilePicBig = profilePicBig;
	}
	/**
	 * @param profilePicSmall the profilePicSmall to set
	 */
	public void setProfilePicSmall(String profilePicSmall) {
		this.profilePicSmall = profilePicSmall;
	}
	
	
	/**
	 * Missing keys become "" for strings, and 0 for active, banned and _id_service.
	 */
	public static UserProfile fromJson(JSONObject source){
		UserProfile profile = new UserProfile();
		
		profile.setExternalId(source.optString("_externalId"));
		profile.setEmail(source.optString("email"));
		profile.setFirstName(source.optString("firstName"));
		profile.setAboutMe(source.optString("aboutMe"));
		profile.setLastName(source.optString("lastName"));
		profile.setProfilePicSmall(source.optString("profilePicSmall"));
		profile.setProfilePicBig(source.optString("profilePicBig"));
		profile.setActive(source.optInt("active",0));
		profile.setBanned(source.optInt("banned",0));
		profile.setCreated(source.optString("updated"));
		// The keys are read exactly as spelled here, logingType and logingTypeLabel, so they must
		// match the JSON keys.
		profile.setLoginType(source.optString("logingType"));
		profile.setLoginTypeLabel(source.optString("logingTypeLabel"));
		profile.setServiceId(source.optInt("_id_service",0));
	
		return profile;
		
	}
	
}
