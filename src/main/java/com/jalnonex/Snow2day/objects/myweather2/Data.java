/*
 * Holds one forecast slot: a base and a top DataArea, precipitation, freeze level and an hour
 * string, each exposed through plain getters and setters. Every field starts with a fixed default,
 * so a newly built instance can be read before any setter runs.
 */
package com.jalnonex.Snow2day.objects.myweather2;

public class Data {

    private DataArea base = new DataArea();
    private DataArea top = new DataArea();
    private float precip = 0;
    private int freeze_level = 2000;
    private String hour = "00:69";
    public DataArea getBase() {
        return base;
    }
    public int getFreeze_level() {
        return freeze_level;
    }
    public String getHour() {
        return hour;
    }
    public float getPrecip() {
        return precip;
    }
    public DataArea getTop() {
        return top;
    }
    public void setBase(DataArea base) {
        this.base = base;
    }
    public void setFreeze_level(int freeze_level) {
        this.freeze_level = freeze_level;
    }
    public void setHour(String hour) {
        this.hour = hour;
    }
    public void setPrecip(float precip) {
        this.precip = precip;
    }
    public void setTop(DataArea top) {
        this.top = top;
    }

}
