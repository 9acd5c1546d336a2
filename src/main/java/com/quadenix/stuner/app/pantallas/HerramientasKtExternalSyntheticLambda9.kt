/*
 * Stores a copy of the captured animacion with one flag set to valor through
 * app.cambiarAnimaciones. tipo picks the flag: 0 logo, 1 seguirTelefono, 2 activas, otherwise
 * barrido.
 */
package com.quadenix.stuner.app.pantallas

import com.quadenix.stuner.app.AjustesAnimacion
import com.quadenix.stuner.app.EstadoApp

class HerramientasKtExternalSyntheticLambda9(
    val tipo: Int,
    val animacion: AjustesAnimacion,
    val app: EstadoApp
) : Function1<Boolean, Unit> {

    override fun invoke(valor: Boolean) {
        when (tipo) {
            0 -> app.cambiarAnimaciones(animacion.copy(logo = valor))
            1 -> app.cambiarAnimaciones(animacion.copy(seguirTelefono = valor))
            2 -> app.cambiarAnimaciones(animacion.copy(activas = valor))
            else -> app.cambiarAnimaciones(animacion.copy(barrido = valor))
        }
    }
}
