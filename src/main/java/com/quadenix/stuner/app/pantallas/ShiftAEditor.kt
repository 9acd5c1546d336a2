/*
 * Composable number editor for shift.aMano in rpm. It saves edits through a
 * CambiarAjusteDoubleNullable remembered with app, tablero and shift as keys.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tablero.ConfigTablero
import com.quadenix.stuner.tablero.AjusteShift

    internal class ShiftAEditor(private val app: EstadoApp, private val tablero: ConfigTablero, private val shift: AjusteShift): @Composable () -> Unit {
        @Composable
        override fun invoke() {
                            // A null aMano shows 6500 as the starting value. This line writes
                            // nothing back to shift.
                            EditorNumero(
                                app, "Shift a", shift.aMano?.toDouble() ?: 6500.0, "rpm",
                                1000.0, 15000.0, 100.0, 0, null, false,
                                alCambiar = remember(app, tablero, shift) { CambiarAjusteDoubleNullable(app, tablero, shift) },
                            )

        }
    }
