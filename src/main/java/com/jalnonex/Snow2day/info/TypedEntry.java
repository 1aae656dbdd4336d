package com.jalnonex.Snow2day.info;

/**
 * Keeps only id, name and type. The tag, description, count and limit setters store nothing.
 */
public class TypedEntry {

String id;
String name;
String type;

public String getType() {
	return type;
}

public String getId() {
	return id;
}

public String getName(){
	return name;
}

/**
 * Partner banners (ads rows) keep their title in name, their link in id and their banner image
 * in type.
 */
public String getTitle() {
	return name;
}

public String getUrl() {
	return id;
}

public String getImageUrl() {
	return type;
}

public void setType(String type){
	this.type = type;
}

public void setName(String name) {
	this.name = name;
}

public void setId(String id){
	this.id =id;
}

public void setTag(String tag) {
	
}

public void setDescription(String description) {
	
}

public void setCount(int count) {
	
}

public void setLimit(int limit) {
	
}
}
