package com.quadenix.stuner.app.pantallas

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.avisos.AvisoApp
import com.quadenix.stuner.avisos.ColaAvisosLambda0

/**
 * Click handler for a notice. tipo picks the action, and the return value depends on the branch:
 * true after closing, Unit otherwise.
 */
class AvisosLambda1(
    val app: EstadoApp,
    val aviso: AvisoApp,
    val tipo: Int
) : Function0<Any> {
    override fun invoke(): Any {
        when (tipo) {
            0 -> {
                aviso.otraAccion?.invoke()
                // Un aviso fijo se queda en la cola tras su acción secundaria.
                if (!aviso.fija) {
                    // Refresh only when removeAll really dropped an entry, so a notice already
                    // gone from the queue causes no refresh.
                    if (app.colaAvisos.avisos.removeAll(ColaAvisosLambda0(8, aviso.id))) {
                        app.refrescarAvisos()
                    }
                }
                return Unit
            }
            1 -> {
                app.cerrarAviso(aviso)
                return true
            }
            2 -> {
                // Tocar el aviso ejecuta su acción si así se pide; si no, lo quita de la cola.
                if (aviso.tocarHace && aviso.accion != null) app.botonAviso(aviso)
                else {
                    // Same removal by aviso.id as in branch 0. An absent notice leaves the queue
                    // unchanged and skips the refresh.
                    if (app.colaAvisos.avisos.removeAll(ColaAvisosLambda0(0, aviso.id))) {
                        app.refrescarAvisos()
                    }
                }
                return Unit
            }
            3 -> {
                app.botonAviso(aviso)
                return Unit
            }
            4 -> {
                app.botonAviso(aviso)
                return Unit
            }
            else -> {
                app.botonAviso(aviso)
                return Unit
            }
        }
    }
}
