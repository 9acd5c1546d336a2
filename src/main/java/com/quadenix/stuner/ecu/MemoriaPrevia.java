/*
 * Keeps the data from an earlier read of the control unit in five public final fields, set once by
 * the constructor.
 */
package com.quadenix.stuner.ecu;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * Lo que se guarda de una lectura previa de la centralita.
 */
public final class MemoriaPrevia {
    public final String firma;
    public final ArrayList paginas;
    public final LinkedHashSet sinQuemar;
    public final String equipo;
    public final Map aMedias;

    public MemoriaPrevia(String firma, ArrayList paginas, LinkedHashSet sinQuemar, String equipo, Map aMedias) {
        // getClass throws NullPointerException on null, so aMedias alone is checked here; the
        // other four arguments may be null.
        aMedias.getClass();
        this.firma = firma;
        this.paginas = paginas;
        this.sinQuemar = sinQuemar;
        this.equipo = equipo;
        this.aMedias = aMedias;
    }
}
