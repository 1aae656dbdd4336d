/*
 * Serializable record for one webcam, filled through setters, with defaults of 0, empty text and
 * the image address "noimage". getPosition and getInfo return the values stored by setPageUrl and
 * setUpdatedText. The raw JSON is transient, so after the object is deserialized from an intent
 * extra, getJson returns null.
 */
package media.webcam.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One webcam (or one picture shown like a webcam): the resort it belongs to, its camera number,
 * title, image address, position text and update time. Serializable because lists of webcams
 * travel in the "webcams" intent extra. An unfilled camera keeps an image address containing
 * "noimage", which the lists skip.
 */
public class Webcam implements Serializable {

	private int id = 0;
	private int resortId = 0;
	private String title = "";
	/**
	 * Stays at this marker until setImageUrl replaces it; the marker is how an unfilled camera is
	 * told apart.
	 */
	private String imageUrl = "noimage";
	private String pageUrl = "";
	private long createdAt = 0;
	private long updatedAt = 0;
	private String updatedText = "";
	/**
	 * Raw data of the snowing-grid entry; not kept when the webcam is serialized.
	 */
	private transient JSONObject json;

	public Webcam() {
	}

	/** Camera number (1 to 6) or, in the snowing grid, the resort id */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getResortId() {
		return resortId;
	}

	public void setResortId(int resortId) {
		this.resortId = resortId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/** Position of the camera in the resort, e.g. "Top station (2600 m)" */
	public String getPosition() {
		// Returns the field set through setPageUrl; there is no separate position field.
		return pageUrl;
	}

	public void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
	}

	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}

	public long getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(long updatedAt) {
		this.updatedAt = updatedAt;
	}

	/** The "updated ... ago" text */
	public String getInfo() {
		return updatedText;
	}

	public void setUpdatedText(String updatedText) {
		this.updatedText = updatedText;
	}

	public JSONObject getJson() {
		return json;
	}

	public void setJson(JSONObject json) {
		this.json = json;
	}
}
