/*
 * Draws the two controls at the end of the shift light warning rows: a switch for vibration and a
 * two-option selector for how much of the screen the red warning covers. Each control is followed
 * by a small trailing gap. Both read the current AjusteShift and send changes through handlers
 * built from the app, the board and the settings.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tablero.ConfigTablero
import com.quadenix.stuner.app.tema.Interruptor
import com.quadenix.stuner.app.tema.Segmentado
import com.quadenix.stuner.tablero.AjusteShift

internal class ShiftToggleRow(
    private val app: EstadoApp,
    private val tablero: ConfigTablero,
    private val shift: AjusteShift,
) {
    @Composable
    fun RowScope.Vibrar() {
        Interruptor(shift.vibrar, onChange = CambiarAjusteBoolean(app, tablero, shift))
        Spacer(Modifier.width(6.dp))
    }

    // Elige si el aviso rojo cubre solo el tacómetro o la pantalla completa
    @Composable
    fun RowScope.CuadroRojo() {
        // Index 1 means full screen and 0 means the tachometer only, matching the order of the two
        // labels.
        Segmentado(listOf("Tacómetro", "Pantalla"), if (shift.pantallaCompleta) 1 else 0, onSelect = CambiarAjusteEntero(app, tablero, shift))
        Spacer(Modifier.width(8.dp))
    }
}
