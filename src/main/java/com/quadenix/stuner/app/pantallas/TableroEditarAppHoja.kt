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
    // classId 0 opens the LEDs-from rpm editor; any other value opens the tachometer scale selector.
    when(classId) {
        0 -> {
            app.hoja = {
                LedsDesdeEditor(app, tablero)()
            }
        }
        else -> {
            app.hoja = {
                EscalaTacometroEditor(app, tablero)()
            }
        }
    }
}

/** Hoja para la escala del tacómetro. */
fun EstadoApp.editarEscala() = TableroEditarApp(this, tablero, tablero.shift, 1)

/** Hoja para las rpm desde las que se encienden los LEDs. */
fun EstadoApp.editarLedsDesde() = TableroEditarApp(this, tablero, tablero.shift, 0)
