package com.quadenix.stuner.unidades

import com.quadenix.stuner.ini.DefinicionIni

/**
 * Unidades en las que se muestra cada magnitud.
 */
data class Unidades(
    val temperatura: Temperatura,
    val mezcla: Mezcla,
    val presion: Presion,
    val map: PresionMap,
    val velocidad: Velocidad,
    val vacio: Vacio
) {

    companion object {
        /** Las del MSQ. */
        @JvmField
        val MSQ = DefinicionIni.AJUSTES_CR
    }
}
