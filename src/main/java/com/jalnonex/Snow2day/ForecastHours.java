/*
 * Holds forecast hour counts that are parsed from strings, falling back to 0 when the text is not
 * a valid integer. Only the 24-hour value is kept in a field and has a getter.
 */
package com.jalnonex.Snow2day;

import com.jalnonex.Snow2day.util.AppMessages;

public class ForecastHours {

    public int hours24;




    public  ForecastHours( ){
        new String("Null");
        new String("Null");
        new String("Null");
        // hours24 starts at 0, the same value used when parsing fails.
        hours24 =0;
        new String ("NUll");
        new String("Null");
        new String("Null");
        new String("Null");
    }

    //Hours to 24 hours
    public int getHours24() {
        return hours24;
    }

    public void setHours24(int hours) {
        this.hours24 = hours;
    }

    /**
     * Integer.parseInt throws on null, empty, non-numeric or out-of-range text. For example, "12"
     * sets 12, while "12.5" or "abc" logs the error and sets 0.
     */
    public void setHours24String(String horasSiguientes24s) {
        try{
            int horas24 = Integer.parseInt(horasSiguientes24s);
            this.setHours24(horas24);
        }catch(Exception e){
            AppMessages.log("Error setHoras24String" + e.getMessage());
            this.setHours24(0);
        }

    }
    //Hours to 48 hours
    public void setHours48(int hours) {

    }
    /**
     * Parses like setHours24String and passes the value, or 0 on failure, to setHours48.
     */
    public void setHours48String(String horas48String) {
        try{
            int horas48 = Integer.parseInt(horas48String);
            this.setHours48(horas48);
        }catch(Exception e){
            AppMessages.log("Error setHoras48String" + e.getMessage());
            this.setHours48(0);
        }
    }

    //Hours to 72 hours
    public void setHours72(int hours) {

    }
    /**
     * Same parse-or-zero pattern, passing the result to setHours72.
     */
    public void setHours72String(String horas72String) {
        try{
            int horas72 = Integer.parseInt(horas72String);
            this.setHours72(horas72);
        }catch(Exception e){
            AppMessages.log("Error setHoras72String" + e.getMessage());
            this.setHours72(0);
        }
    }




}
