package com.jalnonex.Snow2day.notifications;

/**
 * Clase auxiliar utilizada para obtener las notificaciones y tipos de nieve
 */

public class OpcionSnowType {

    /**
     * Stays -1 until setSnowType is called; the setter stores any int without checking it.
     */
    private int snowType=-1;             // representa el tipo de nieve en la superficie de la estación
    private boolean isNewData=false;    // indica que el dato acaba de ser recibido, es nuevo
    private boolean hasSeenInApp=false; // Indica si en el proceso de carga inicial de la aplicación la información ya fue mostrada

    public int getSnowType() {
        return snowType;
    }

    public void setSnowType(int snowType) {
        this.snowType = snowType;
    }

    public boolean isNewData() {
        return isNewData;
    }

    public void setIsNewData(boolean isNewData) {
        this.isNewData = isNewData;
    }

    public boolean isHasSeenInApp() {
        return hasSeenInApp;
    }

    public void setHasSeenInApp(boolean hasSeenInApp) {
        this.hasSeenInApp = hasSeenInApp;
    }
}
