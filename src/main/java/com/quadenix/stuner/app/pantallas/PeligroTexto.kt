/*
 * Composable row piece that shows a gauge's peligro value as a formatted number and unit, followed
 * by a small gap.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quadenix.stuner.app.tablero.Escala
import com.quadenix.stuner.app.tema.num
import com.quadenix.stuner.ecu.Ejes

    internal class PeligroTexto(private val escala: Escala, private val tablero: DatoTablero): @Composable RowScope.() -> Unit {
        @Composable
        override fun invoke(scope: RowScope) {
                        // A null peligro prints an em dash. Otherwise Ejes.formatear formats the
                        // value with tablero.decimales, and the unit is appended after a space.
                        Text(escala.peligro?.let { "${Ejes.formatear(it, tablero.decimales)} ${tablero.unidades}" } ?: "—", style = num(17.sp))
                        // Fixed 6 dp gap between this text and whatever follows it in the row.
                        Spacer(Modifier.width(6.dp))

        }
    }
