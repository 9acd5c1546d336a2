/*
 * Handles the outcome of a change to clave at posicion, and only a Bloqueado result does anything.
 * A confirmable block asks for confirmation and, if accepted, reapplies the same value through
 * EstadoAppLambda2. A block that is not confirmable just shows its reason as information.
 */
package com.quadenix.stuner.app

import com.quadenix.stuner.avisos.NivelAviso
import com.quadenix.stuner.ecu.ResultadoCambio

class EstadoAppLambda37(
    val app: EstadoApp,
    val clave: String,
    val posicion: Int,
    val valor: Double,
) : Function1<ResultadoCambio, Unit> {
    override fun invoke(resultadoCambio: ResultadoCambio) {
        val bloqueo = (resultadoCambio as? ResultadoCambio.Bloqueado)?.bloqueo
        if (bloqueo != null) {
            if (bloqueo.confirmable) app.confirmar(
                titulo = "Cambio que necesita reiniciar",
                mensaje = bloqueo.motivo,
                textoConfirmar = "Cambiar",
                onConfirmar = EstadoAppLambda2(app, clave, posicion, valor),
            )
            else app.avisar(bloqueo.motivo, NivelAviso.INFORMACION)
        }
    }
}
