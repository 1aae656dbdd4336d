package com.jalnonex.Snow2day.notifications;

/**
 * Clase auxiliar utilizada para obtener las notificaciones de cambios de abierto/cerrado
 */

public class OpcionIsOpened {

    /**
     * Unset defaults to closed.
     */
    private boolean isOpened = false;   // representa si la estación está abierta o cerrada
    private boolean isNewData = false;  // indica que el dato acaba de ser recibido, es nuevo
    private boolean hasSeenInApp = false; // Indica si en el proceso de carga inicial de la aplicación la información ya fue mostrada

    public boolean isHasSeenInApp() {
        return hasSeenInApp;
    }

    public void setHasSeenInApp(boolean hasSeenInApp) {
        this.hasSeenInApp = hasSeenInApp;
    }

    public boolean isOpened() {
        return isOpened;
    }

    /**
     * Only 1 and 2 become open; 0, negatives and every other code read as closed, and the raw code
     * is not kept.
     */
    public void setIsOpened(int isOpened) {
        if(isOpened==1||isOpened==2){               // los estados 1 y 2 cuentan como abierta
            this.isOpened = true;
        }else{
            this.isOpened = false;
        }
    }

    public boolean isNewData() {
        return isNewData;
    }

    public void setIsNewData(boolean isNewData) {
        this.isNewData = isNewData;
    }

}
