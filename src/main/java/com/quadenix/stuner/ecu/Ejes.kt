package com.quadenix.stuner.ecu

import com.quadenix.stuner.medidor.Hito
import com.quadenix.stuner.medidor.Pasada
import com.quadenix.stuner.medidor.Prueba

object Ejes {

    /** Hito que cierra cada prueba: su tiempo es el tiempo de la pasada. */
    @JvmStatic
    fun hitoPrincipal(prueba: Prueba): Hito = when (prueba) {
        Prueba.CERO_CIEN -> Hito.KMH_100
        Prueba.CUARTO -> Hito.CUARTO
        Prueba.OCTAVO -> Hito.OCTAVO
        Prueba.CIEN_DOSCIENTOS -> Hito.CIEN_DOSCIENTOS
        Prueba.FRENADO -> Hito.FRENADO
    }

    /** Mejor (menor) tiempo de cada hito entre todas las pasadas. */
    @JvmStatic
    fun mejores(pasadas: List<Pasada>): HashMap<Hito, Double> {
        val mejores = HashMap<Hito, Double>()
        for (pasada in pasadas) for ((hito, t) in pasada.tiempos) {
            if (t < (mejores[hito] ?: Double.MAX_VALUE)) mejores[hito] = t
        }
        return mejores
    }
}
