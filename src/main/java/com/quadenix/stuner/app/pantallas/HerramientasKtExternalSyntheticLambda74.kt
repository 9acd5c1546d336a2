/*
 * Writes one tuning value at index 0 through app.cambiar: tpsMin for tipo 0, reqFuel for tipo 1,
 * tpsMax otherwise. When enAfinacion is false, it calls pedirAfinacion instead of writing.
 */
package com.quadenix.stuner.app.pantallas

import com.quadenix.stuner.app.EstadoApp

class HerramientasKtExternalSyntheticLambda74(
    val app: EstadoApp,
    val valor: Double?,
    val tipo: Int
) : Function0<Unit> {

    /**
     * Fixes tipo to 1, the reqFuel path.
     */
    constructor(valor: Double?, app: EstadoApp) : this(app, valor, 1)

    override fun invoke() {
        when (tipo) {
            0 -> {
                if (!app.enAfinacion) {
                    pedirAfinacion(app, true)
                } else if (valor != null) {
                    app.cambiar("tpsMin", 0, valor)
                }
            }
            // Unlike the other branches, a null valor does nothing here, and pedirAfinacion
            // receives false.
            1 -> {
                if (valor != null) {
                    if (!app.enAfinacion) {
                        pedirAfinacion(app, false)
                    } else {
                        // Only the reqFuel path clears hoja before writing.
                        app.hoja = null
                        app.cambiar("reqFuel", 0, valor)
                    }
                }
            }
            else -> {
                if (!app.enAfinacion) {
                    pedirAfinacion(app, true)
                } else if (valor != null) {
                    app.cambiar("tpsMax", 0, valor)
                }
            }
        }
    }
}
