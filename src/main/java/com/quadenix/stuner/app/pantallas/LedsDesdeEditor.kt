/*
 * Composable number editor for the rpm at which the shift LEDs begin. It reads the value from
 * tablero.shift on each composition and sends edits to a CambioLedsDesde remembered with app and
 * tablero as keys.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tablero.ConfigTablero

    internal class LedsDesdeEditor(private val app: EstadoApp, private val tablero: ConfigTablero): @Composable () -> Unit {
        @Composable
        override fun invoke() {
            val shift = tablero.shift

                            // ayuda is named but sits in its own position, which is what lets the
                            // positional false after it still line up with the right parameter.
                            EditorNumero(
                                app, "LEDs desde", shift.ledsDesde, "rpm",
                                500.0, 15000.0, 100.0, 0,
                                ayuda = "Los LEDs se empiezan a encender en estas rpm y se completan en el punto de shift.",
                                false,
                                alCambiar = remember(app, tablero) { CambioLedsDesde(app, tablero) },
                            )

        }
    }
