package com.jalnonex.Snow2day.notifications;

/**
 * Clase auxiliar utilizada para obtener las notificaciones de acumulados de nieve previstos
 */

public class OpcionDouble {

    /**
     * Starts at 0, so an unset value cannot be told apart from a forecast of zero.
     */
    private double value=0;
    private boolean isNewData=false;
    private boolean hasSeenInApp=false; // Indica si en el proceso de carga inicial de la aplicación la información ya fue mostrada


    public double getValue() {
        return value;
    }

    public void setValue(double value) {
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
