package com.jalnonex.Snow2day.notifications;

/**
 * Clase auxiliar utilizada para obtener las notificaciones de niveles de acceso
 */

public class OpcionAccess {

    /**
     * Starts at 999999 until setAccess is called; setAccess checks no range. The two flags below
     * change only when callers set them.
     */
    private int access=999999;          // nivel de acceso
    private boolean isNewData=false;    // Indica si el valor recogido es nuevo o ya se había recogido
    private boolean hasSeenInApp=false; // Indica si en el proceso de carga inicial de la aplicación la información ya fue mostrada


    public int getAccess() {
        return access;
    }

    public void setAccess(int access) {
        this.access = access;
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
