/*
 * Composable row piece that shows a gauge's maximum as a formatted number and unit, then a 6 dp
 * gap. It takes RowScope as a plain parameter, which Kotlin treats as interchangeable with the
 * receiver form used by AvisoTexto.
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

    internal class MaximoTexto(private val escala: Escala, private val tablero: DatoTablero): @Composable (RowScope) -> Unit {
        @Composable
        override fun invoke(scope: RowScope) {
                        // escala.maximo passes through tablero.mostrar before formatting, and
                        // there is no dash fallback here.
                        Text(
                            "${Ejes.formatear(tablero.mostrar(escala.maximo), tablero.decimales)} ${tablero.unidades}",
                            style = num(17.sp),
                        )
                        Spacer(Modifier.width(6.dp))

        }
    }
