/*
 * Wraps a Confirmacion's callbacks so that each classId runs one of them. Ids 0 and 1 then raise
 * the lost-changes notice again, while ids 2 and 3 first clear app.confirmacion.
 */
package com.quadenix.stuner.app

class CambiosPerdidosAccion(
    private val confirmacion: Confirmacion,
    private val app: EstadoApp,
    private val classId: Int,
) : () -> Any? {

    /**
     * This constructor only swaps the argument order.
     */
    constructor(
        app: EstadoApp,
        confirmacion: Confirmacion,
        classId: Int
    ) : this(confirmacion, app, classId)

    override fun invoke(): Any? = when (classId) {
        0 -> {
            confirmacion.accion()
            app.avisarCambiosPerdidos()
            Unit
        }
        1 -> {
            confirmacion.alCancelar?.invoke()
            app.avisarCambiosPerdidos()
            Unit
        }
        2 -> {
            app.confirmacion = null
            confirmacion.alCancelar?.invoke()
            Unit
        }
        else -> {
            app.confirmacion = null
            confirmacion.accion()
            Unit
        }
    }
}
