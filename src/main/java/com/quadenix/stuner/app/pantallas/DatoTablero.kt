package com.quadenix.stuner.app.pantallas

import com.quadenix.stuner.ini.Medidor
import com.quadenix.stuner.unidades.Vacio

/**
 * Un dato del tablero con todo lo necesario para mostrarlo: el canal
 * que lo provee, cómo nombrarlo y cuántos decimales lleva.
 *
 * [medidor] puede ser null.
 */
internal data class DatoTablero(
    val canal: String,
    val nombre: String,
    val unidades: String,
    val decimales: Int,
    val medidor: Medidor?,
    val factor: Double = 1.0,
    val vacio: Vacio? = null,
    val cero: Double = 0.0,
    val nota: String? = null,
) {
    /** El valor ya convertido a la unidad en que se muestra. */
    fun mostrar(crudo: Double): Double = (crudo - cero) * factor
}
