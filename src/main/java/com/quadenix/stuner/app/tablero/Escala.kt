package com.quadenix.stuner.app.tablero

import androidx.compose.ui.graphics.Color
import com.quadenix.stuner.app.tema.Marca

/** Rangos de un medidor, con sus umbrales de aviso y peligro. */
data class Escala(
    val minimo: Double,
    val maximo: Double,
    val aviso: Double?,
    val peligro: Double?,
    val paso: Double,
    val vacio: Double?,
    val pasoVacio: Double,
    val unidadVacio: String,
    val decimalesVacio: Int,
) {
    /** Rojo desde el peligro, ámbar desde el aviso; si no (o sin valor), [normal]. */
    fun color(valor: Double?, normal: Color): Color {
        // Danger is checked before warning, so a value past both thresholds is red. Null or NaN
        // always gets the normal colour.
        if (valor != null && !valor.isNaN()) {
            if (peligro != null && valor >= peligro) return Marca.rojo
            if (aviso != null && valor >= aviso) return Marca.ambar
        }
        return normal
    }

    companion object
}
