package com.jalnonex.Snow2day.location;

import com.jalnonex.Snow2day.Resort;
import com.jalnonex.Snow2day.util.DatabaseHelper;

/**
 * Carga los datos estáticos y dinámicos de una estación.
 */

public class DataLoader {

    /**
     * Reads the name and country from the static database, then fills the resort from a
     * per-country dynamic database; a country prefix X opens datos_dinamicos_X.db.
     */
    public static Resort loadRecord(int index)
    {
        // Objeto de acceso a BD datos estáticos
        DatabaseHelper dbStatic = new DatabaseHelper("datos_estaticos.db");

        // Obtener nombre
        String name = dbStatic.getNameResort(index);

        // Crear objeto resort que contendrá todos los datos de la estación
        Resort resort = new Resort(index,name);

        // *** obtener datos estáticos bd ***

        // Obtener país a partir del Index de la estación
        String country = dbStatic.getCountryPrefixByResortId(resort.index);

        // Objeto de acceso a BD datos dinámicos en función del país de la estación
        DatabaseHelper dbDynamic = new DatabaseHelper("datos_dinamicos_"+country+".db");

        dbDynamic.fillDynamicData(resort);

        resort.photos = dbDynamic.getWebcams(index);

        return resort;
    }
}
