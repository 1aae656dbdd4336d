package com.jalnonex.Snow2day.notifications;

/**
 * Clase auxiliar utilizada para obtener las notificaciones de pistas abiertas del total de la estación
 */

public class OpcionSurface {

    /**
     * Stays -1 until set; setSurfaceOpened does not clamp the value to the 0 to 100 percent range.
     */
    private int surfaceOpened=-1;       // representa el porcentaje de pistas abiertas
    private boolean isNewData=false;    // indica que el dato acaba de ser recibido, es nuevo
    private boolean hasSeenInApp=false; // Indica si en el proceso de carga inicial de la aplicación la información ya fue mostrada

    public int getSurfaceOpened() {
        return surfaceOpened;
    }

    public void setSurfaceOpened(int surfaceOpened) {
        this.surfaceOpened = surfaceOpened;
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
