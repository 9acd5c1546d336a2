package com.quadenix.stuner.ecu

import com.quadenix.stuner.avisos.NivelAviso
import com.quadenix.stuner.avisos.SonidoNivel
import com.quadenix.stuner.avisos.Tono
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

    /**
     * Sonido y vibración de cada nivel de aviso: el PELIGRO suena áspero, fuerte y por el
     * canal de alarma; los demás, cada vez más cortos y suaves. La vibración es un patrón
     * (espera, vibra, espera, vibra…) en ms.
     */
    @JvmStatic
    fun de(nivel: NivelAviso): SonidoNivel = when (nivel) {
        NivelAviso.PELIGRO -> SonidoNivel(
            nivel,
            listOf(Tono(1760, 180, false), Tono(0, 60, false), Tono(1760, 180, false), Tono(0, 60, false), Tono(1760, 180, false)),
            1.0, true, listOf(0L, 400L, 150L, 400L, 150L, 400L), 255, true,
        )
        NivelAviso.ADVERTENCIA -> SonidoNivel(
            nivel, listOf(Tono(1320, 140, false), Tono(0, 80, false), Tono(1320, 140, false)),
            0.8, false, listOf(0L, 250L, 120L, 250L), 180, false,
        )
        NivelAviso.INFORMACION -> SonidoNivel(nivel, listOf(Tono(988, 120, true)), 0.6, false, listOf(0L, 120L), 120, false)
        NivelAviso.HECHO -> SonidoNivel(
            nivel, listOf(Tono(880, 90, false), Tono(1320, 160, true)),
            0.6, false, listOf(0L, 60L, 80L, 60L), 100, false,
        )
    }
}
