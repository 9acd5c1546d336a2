package com.quadenix.stuner.ecu;


import java.util.List;
import java.util.Set;

/**
 * Lo que cambia al cargar un mapa en la ECU: las diferencias que se mandan, las constantes de
 * calibración que traen cambios, las que se dejan como están, la placa distinta (si la hay) y si
 * después hay que apagar y encender la llave.
 */
public final class PlanCarga {
    public Set<String> calibraciones;
    public Set<String> conservados;
    public List<Comparar.Diferencia> diferencias;
    public String otraPlaca;
    public boolean pideLlave;

    public PlanCarga(List<Comparar.Diferencia> diferencias, Set<String> calibraciones, Set<String> conservados,
                     String otraPlaca, boolean pideLlave) {
        this.diferencias = diferencias;
        this.calibraciones = calibraciones;
        this.conservados = conservados;
        this.otraPlaca = otraPlaca;
        this.pideLlave = pideLlave;
    }
}
