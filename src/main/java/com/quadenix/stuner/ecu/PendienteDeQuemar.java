/*
 * Groups the pages, differences and sinDetalle entries still to be burned into the unit, with NADA
 * as the shared empty value.
 */
package com.quadenix.stuner.ecu;

import java.util.List;
import java.util.Set;

import kotlin.collections.EmptyList;
import kotlin.collections.EmptySet;

/**
 * Lo que queda pendiente de quemar en la centralita.
 */
public final class PendienteDeQuemar {
    public static final PendienteDeQuemar NADA;
    public final Set paginas;
    public final List diferencias;
    public final Set sinDetalle;

    public PendienteDeQuemar(Set paginas, List diferencias, Set sinDetalle) {
        // Only paginas and sinDetalle are null-checked, since getClass throws on null.
        paginas.getClass();
        sinDetalle.getClass();
        this.paginas = paginas;
        this.diferencias = diferencias;
        this.sinDetalle = sinDetalle;
    }

    public final int getCuantos() {
        // paginas is not counted: two differences and one sinDetalle entry give 3.
        return this.diferencias.size() + this.sinDetalle.size();
    }

    static {
        EmptySet emptySet = EmptySet.INSTANCE;
        NADA = new PendienteDeQuemar(emptySet, EmptyList.INSTANCE, emptySet);
    }
}
