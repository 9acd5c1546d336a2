package com.quadenix.stuner.app.pantallas

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tablero.ConfigTablero
import com.quadenix.stuner.tablero.CortesRpm

// La escala del tacómetro (lo que EscalaTacometroEditor llama y ningún archivo declara).

/** El límite de rpm de la ECU: el hard cut del tune o, sin él, el soft cut; 0 sin tune. */
fun limiteRpm(app: EstadoApp): Double {
    if (app.sesion.definicion == null || app.sesion.contexto == null) return 0.0
    val clt = app.sesion.vivo.value?.valores?.get("coolant")
    return runCatching { CortesRpm.hardCut(TableroLambda44(app, 1), TableroLambda44(app, 2), clt) }.getOrNull()
        ?: runCatching { CortesRpm.softCut(TableroLambda44(app, 0)) }.getOrNull() ?: 0.0
}

/** [agrupar] para las rpm enteras de [ESCALAS_RPM]. */
fun agrupar(valor: Int): String = agrupar(valor.toDouble())

/** Guarda la escala elegida en el editor: 0 es la automática; las demás, `ESCALAS_RPM[indice - 1]`. */
internal class CambioEscalaRpm(private val app: EstadoApp, private val tablero: ConfigTablero) : (Int) -> Unit {
    override fun invoke(indice: Int) {
        app.cambiarTablero(tablero.copy(escalaRpm = if (indice == 0) null else ESCALAS_RPM[indice - 1]))
    }
}
