package com.quadenix.stuner.app.pantallas

import com.quadenix.stuner.app.EstadoApp

// Sin afinación activa la pide primero; con ella, confirma antes de escribir
// la propuesta en la RAM de la ECU (0: curva de calentamiento, otro: tabla VE).

class AplicarAutoafinacion(
    private val app: EstadoApp, private val list: List<*>, private val kind: Int
) : () -> Unit {
    override fun invoke() {
        // kind 0 is the warm-up curve, which applies with action 3. Any other value is the VE
        // table, which applies with action 13.
        when (kind) {
            // Without an active tuning session this only requests one. Nothing is written, so the
            // user has to tap again to apply.
            0 -> if (!app.enAfinacion) {
                pedirAfinacion(app, false)
            } else {
                app.confirmar(
                    "Aplicar en la ECU",
                    "Se cambian ${list.size} puntos de la curva de calentamiento en la RAM de la ECU (como mucho 10 % cada uno). Después revisa y quema.",
                    "Aplicar",
                    onConfirmar = comunAccion(app, 3)
                )
            }

            else -> if (!app.enAfinacion) {
                pedirAfinacion(app, false)
            } else {
                app.confirmar(
                    "Aplicar en la ECU",
                    "Se cambian ${list.size} celdas de la tabla VE en la RAM de la ECU (como mucho 10 % cada una). Después revisa y quema.",
                    "Aplicar",
                    onConfirmar = comunAccion(app, 13)
                )
            }
        }
    }
}
