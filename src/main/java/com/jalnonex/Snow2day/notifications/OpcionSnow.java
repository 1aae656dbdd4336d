package com.jalnonex.Snow2day.notifications;

/**
 * Clase auxiliar utilizada para obtener las notificaciones de nieve recibida en las ultimas 24 horas
 */

public class OpcionSnow {

    /**
     * Stays -1 until setSnow24h is called; the setter accepts any int, negatives included.
     */
    private int snow24h=-1;            // representa nieve recibida en las últimas 24 horas
    private boolean isNewData=false;    // indica que el dato acaba de ser recibido, es nuevo
    private boolean hasSeenInApp=false; // Indica si en el proceso de carga inicial de la aplicación la información ya fue mostrada

    public int getSnow24h() {
        return snow24h;
    }

    public void setSnow24h(int snow24h) {
        this.snow24h = snow24h;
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
