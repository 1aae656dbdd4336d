/*
 * Mutable holder for one alert to be posted, filled through its setters and read back through the
 * matching getters. Fields left unset stay 0 for the three ids and null for the texts.
 */
package com.jalnonex.Snow2day.notifications;

/**
 * One alert to post: the resort it is about, the notification id and category, and its texts.
 */
public class NotificationToShow {

    /**
     * The resort id, kept apart from notifId, which numbers the notification itself.
     */
    private int id;
    private int notifId;
    private int categoryId;
    private String ticker;
    private String title;
    private String description;
    private String resortName;

    /** The resort id */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getNotifId() {
        return notifId;
    }

    public void setNotifId(int notifId) {
        this.notifId = notifId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getTicker() {
        return ticker;
    }

    public void setTicker(String ticker) {
        this.ticker = ticker;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getResortName() {
        return resortName;
    }

    public void setResortName(String resortName) {
        this.resortName = resortName;
    }
}
