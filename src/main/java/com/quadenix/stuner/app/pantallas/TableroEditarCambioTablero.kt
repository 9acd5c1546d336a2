/*
 * Applies one edited dashboard value, chosen by classId, by handing a copied ConfigTablero to
 * cambiarTablero: 0 replaces shift.ancho, 1 replaces marcarPunto, and any other value sets
 * zoomDefecto.
 */
package com.quadenix.stuner.app.pantallas

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tablero.ConfigTablero

private fun EstadoApp.PestanaTablero(
    tablero: ConfigTablero,
    classId: Int,
    valor: Any,
) {
    when(classId) {
        0 -> {
            // Each branch casts valor unchecked, so a value of another type throws
            // ClassCastException.
            val nuevo = valor as Double
            cambiarTablero(
                tablero = tablero.copy(
                    shift = tablero.shift.copy(
                        ancho = nuevo
                    )
                )
            )
        }
        1 -> {
            val nuevo = valor as Boolean
            cambiarTablero(
                tablero = tablero.copy(
                    marcarPunto = nuevo
                )
            )
        }
        else -> {
            // 0 significa sin zoom; los demás valores indexan ESCALAS_RPM desde 1
            val indice = valor as Int
            // For example, indice 2 selects ESCALAS_RPM[1].
            val zoom = if(indice == 0) null else ESCALAS_RPM[indice - 1]
            cambiarTablero(
                tablero = tablero.copy(
                    zoomDefecto = zoom
                )
            )
            // Only this branch then reopens the HojaTabla sheet.
            hoja = {
                HojaTabla(app = this@PestanaTablero)
            }
        }

    }
}
