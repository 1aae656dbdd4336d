package com.jalnonex.Snow2day.notMinify;

import com.jalnonex.Snow2day.notifications.OpcionAccess;
import com.jalnonex.Snow2day.notifications.OpcionDouble;
import com.jalnonex.Snow2day.notifications.OpcionInt;
import com.jalnonex.Snow2day.notifications.OpcionIsOpened;
import com.jalnonex.Snow2day.notifications.OpcionSnow;
import com.jalnonex.Snow2day.notifications.OpcionSnowType;
import com.jalnonex.Snow2day.notifications.OpcionString;
import com.jalnonex.Snow2day.notifications.OpcionSurface;

/**
 * Holds, per resort, the last received value of each notification kind, plus flags for whether it
 * is new and already shown in the app.
 */
public class NotificationResort {

    /**
     * Stays -1 until setId_resort is called.
     */
    private int id_resort = -1;


    // Aqui se señalan que istan de notificaciones se necesitan para cada resort, además es donde se guarda
    // la última información recibida, para saber si se muestran en la app
    public OpcionSnow snow24 = new OpcionSnow();
    public OpcionSnowType snowtype= new OpcionSnowType();
    public OpcionIsOpened isopened= new OpcionIsOpened();
    public OpcionSurface surface= new OpcionSurface();
    public OpcionAccess access = new OpcionAccess();
    public OpcionInt lastmessageid = new OpcionInt();
    public OpcionString lastmessagetext = new OpcionString();
    public OpcionString lastmessageuid = new OpcionString();
    public OpcionDouble forecastSnow = new OpcionDouble();

    public int getId_resort() {
        return id_resort;
    }

    public void setId_resort(int id_resort) {
        this.id_resort = id_resort;
    }
}
