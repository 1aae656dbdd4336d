package com.jalnonex.Snow2day.notifications;

/**
 * Clase auxiliar utilizada para notificaciones donde unicamente hay un valor de texto a almacenar
 */

public class OpcionString {

    /**
     * Null until setValue is called, and setValue(null) is accepted, so readers must handle null.
     */
    private String value=null;
    private boolean isNewData=false;
    private boolean hasSeenInApp=false; // Indica si en el proceso de carga inicial de la aplicación la información ya fue mostrada


    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isHasSeenInApp() {
        return hasSeenInApp;
    }

    public void setHasSeenInApp(boolean hasSeenInApp) {
        this.hasSeenInApp = hasSeenInApp;
    }

    public boolean isNewData() {
        return isNewData;
    }

    public void setIsNewData(boolean isNewData) {
        this.isNewData = isNewData;
    }
}
