package com.jalnonex.Snow2day.notifications;

import java.util.ArrayList;

/**
 * Esta clase almacena las opciones de notificación pertenecientes a un resort específico.
 */

public class notifications {

    /**
     * Defaults to 0 until set.
     */
    private int id_resort;
    private ArrayList<notification_detail> opciones = new ArrayList<notification_detail>();

    /**
     * Fills a fixed order: 0 snow 24 h, 1 messages, 2 open state, 3 snow type, 4 access, 5
     * forecast, 6 surface. Any reading by position depends on it.
     */
    public notifications(){
        // acumulados de nieve en 24 horas
        notification_detail nieve24horas = new notification_detail();
        opciones.add(nieve24horas);

        // comunicados de las estaciones
        notification_detail messages = new notification_detail();
        opciones.add(messages);

        // estado abierto/cerrado
        notification_detail isopened = new notification_detail();
        opciones.add(isopened);

        // tipo de nieve
        notification_detail snowtype = new notification_detail();
        opciones.add(snowtype);

        // nivel de acceso
        notification_detail access = new notification_detail();
        opciones.add(access);

        // Acumulado del forecast
        notification_detail forecast = new notification_detail();
        opciones.add(forecast);

        // porcentaje de superficie abierto
        notification_detail surface = new notification_detail();
        opciones.add(surface);
    }

    public int getId_resort() {
        return id_resort;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<notification_detail> getOpciones() {
        return opciones;
    }

    // Devuelve las opciones que están activadas
    public ArrayList<notification_detail> getOptionsActivated(){
        // New list in the original order holding the same detail objects, so changes to an element
        // also show in opciones; empty when none are active.
        ArrayList<notification_detail> opcionesReturn = new ArrayList<notification_detail>();
        for(int i=0;i<opciones.size();i++){
            if(opciones.get(i).isActive()==true){
                opcionesReturn.add(opciones.get(i));
            }
        }
        return opcionesReturn;
    }

    // Devuelve true unicamente si alguno de los valores está activado,
    // con este método podemos saber amablemente si el resort tiene todas las notificaciones apagadas
    public boolean hasAnyOptionActivated(){

        // Stops at the first active option; an empty list gives false.
        for(int i=0;i<opciones.size();i++){
            if(opciones.get(i).isActive()==true){
                return true;
            }
        }
        return false;
    }

    public void setId_resort(int id_resort) {
        this.id_resort = id_resort;
    }

    /**
     * Replaces the list wholesale, dropping the seven default entries; a null list makes both
     * scanning methods throw.
     */
    public void setOpciones(ArrayList<notification_detail> opciones) {
        this.opciones = opciones;
    }
}
