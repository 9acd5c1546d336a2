package com.quadenix.stuner.app.pantallas

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tablero.ConfigTablero
import com.quadenix.stuner.tablero.AjusteShift

private fun TableroEditarApp(
    app: EstadoApp,
    tablero: ConfigTablero,
    shift: AjusteShift,
    classId: Int,
) {
    // classId 0 opens the rpm scale selector; any other value opens the zoom selector.
    when(classId) {
        0 -> {
            app.hoja = {
                SelectorEscalaRpm(app, tablero, shift)
            }
        }
        else -> {
            app.hoja = {
                SelectorZoom(app, tablero, shift)
            }
        }
    }
}
