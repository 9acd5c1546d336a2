/*
 * Reapplies a change by calling fijar for clave at posicion with valor, true and an
 * EstadoAppLambda4 follow-up, and discards whatever fijar returns.
 */
package com.quadenix.stuner.app

class EstadoAppLambda2(
    val app: EstadoApp,
    val clave: String,
    val posicion: Int,
    val valor: Double,
) : Function0<Unit> {
    override fun invoke() {
        return app.fijar(clave, posicion, valor, true, EstadoAppLambda4(app, 0)).let { Unit }
    }
}
