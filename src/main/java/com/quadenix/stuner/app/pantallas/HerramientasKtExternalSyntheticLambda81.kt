/*
 * Handles a selection index for one unit setting, chosen by tipo: 0 temperature, 1 mixture, 2
 * pressure, 3 MAP pressure, 4 vacuum, and otherwise speed. The index picks an entry of that enum.
 * A copy of unidades with only that field replaced goes to app.cambiarUnidades. When bloqueado is
 * true, every branch ignores the selection.
 */
package com.quadenix.stuner.app.pantallas

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.unidades.Mezcla
import com.quadenix.stuner.unidades.Presion
import com.quadenix.stuner.unidades.PresionMap
import com.quadenix.stuner.unidades.Temperatura
import com.quadenix.stuner.unidades.Unidades
import com.quadenix.stuner.unidades.Vacio
import com.quadenix.stuner.unidades.Velocidad

class HerramientasKtExternalSyntheticLambda81(
    val bloqueado: Boolean,
    val app: EstadoApp,
    val unidades: Unidades,
    val tipo: Int
) : Function1<Int, Unit> {

    /**
     * indice is used directly as a position in entries, so it must lie in 0 until entries.size or
     * the lookup throws. For example, tipo 0 with indice 1 selects the second declared Temperatura
     * constant.
     */
    override fun invoke(indice: Int) {
        when (tipo) {
            0 -> {
                if (!bloqueado) {
                    val temperatura = Temperatura.entries[indice]
                    // The other unit fields come from the unidades captured when this handler was
                    // built, not from any later state.
                    app.cambiarUnidades(unidades.copy(temperatura = temperatura))
                }
            }
            1 -> {
                if (!bloqueado) {
                    val mezcla = Mezcla.entries[indice]
                    app.cambiarUnidades(unidades.copy(mezcla = mezcla))
                }
            }
            2 -> {
                if (!bloqueado) {
                    val presion = Presion.entries[indice]
                    app.cambiarUnidades(unidades.copy(presion = presion))
                }
            }
            3 -> {
                if (!bloqueado) {
                    val presionMap = PresionMap.entries[indice]
                    app.cambiarUnidades(unidades.copy(presionMap = presionMap))
                }
            }
            4 -> {
                if (!bloqueado) {
                    val vacio = Vacio.entries[indice]
                    app.cambiarUnidades(unidades.copy(vacio = vacio))
                }
            }
            else -> {
                if (!bloqueado) {
                    val velocidad = Velocidad.entries[indice]
                    app.cambiarUnidades(unidades.copy(velocidad = velocidad))
                }
            }
        }
    }
}
