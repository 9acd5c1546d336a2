/*
 * Composable that edits shift.antes in rpm with a number editor. Each change goes through a
 * CambiarAjusteDouble, which copies shift with the new antes and passes the copy to
 * cambiarShiftLight.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tablero.ConfigTablero
import com.quadenix.stuner.tablero.AjusteShift

    internal class AvisoCorteEditor(private val app: EstadoApp, private val tablero: ConfigTablero, private val shift: AjusteShift): @Composable () -> Unit {
        @Composable
        override fun invoke() {
                            // The callback is remembered with app, tablero and shift as keys, so a
                            // changed shift gets a fresh callback rather than one built from the
                            // earlier shift.
                            EditorNumero(
                                app, "Avisar antes del corte", shift.antes, "rpm",
                                0.0, 2000.0, 50.0, 0, null, false,
                                alCambiar = remember(app, tablero, shift) { CambiarAjusteDouble(app, tablero, shift) },
                            )

        }
    }
