package com.jalnonex.Snow2day.notMinify;

public class statsPortada {

    public int _id=-1;          //  índice en la BBDD
    public String fecha="";     //  fecha formateada para guardar en BBDD
    public float kms=0.0f;      //  kilómetros acumulados
    public float cms=0.0f;      //  centímetros acumulados
}
