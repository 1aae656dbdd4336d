package com.jalnonex.Snow2day.notifications;

/**
 * Clase auxiliar utilizada para notificaciones donde unicamente hay un valor numérico a almacenar
 */

public class OpcionInt {

    /**
     * Stays -1 until setValue is called; any int is accepted unchecked.
     */
    private int value=-1;
    private boolean isNewData=false;
    private boolean hasSeenInApp=false; // Indica si en el proceso de carga inicial de la aplicación la información ya fue mostrada


    public int getValue() {
        return value;
    }

    public void setValue(int value) {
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
