/*
 * Two private row composables render one rpm readout inside a RowScope, picked by classId, as
 * agrupar output plus " rpm" in the num style, followed by a fixed-width Spacer.
 * TableroEditarRpmRow reads nullable values from EstadoShift and shows a dash when one is absent.
 * TableroEditarAjusteRow reads values from AjusteShift with no null check.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.quadenix.stuner.app.tema.num
import com.quadenix.stuner.tablero.AjusteShift

@Composable
private fun RowScope.TableroEditarRpmRow(
    shift: EstadoShift,
    classId: Int,
) {
    when(classId) {
        0 -> {
            val soft = shift.soft

            Text(
                text = if(soft != null) "${agrupar(soft.toDouble())} rpm" else "—",
                style = num(17.sp),
            )
            Spacer(Modifier.width(8.dp))
        }
        1 -> {
            val hard = shift.hard

            Text(
                text = if(hard != null) "${agrupar(hard.toDouble())} rpm" else "—",
                style = num(17.sp),
            )
            Spacer(Modifier.width(8.dp))
        }
        else -> {
            val punto = shift.punto

            // punto is drawn larger (20.sp) in a red tint, with a narrower 6.dp gap than soft and
            // hard.
            Text(
                text = if(punto != null) "${agrupar(punto.toDouble())} rpm" else "—",
                style = num(20.sp, Color(0xFFFF6A6E)),
            )
            Spacer(Modifier.width(6.dp))
        }

    }
}

@Composable
private fun RowScope.TableroEditarAjusteRow(
    shift: AjusteShift,
    classId: Int,
) {
    when(classId) {
        0 -> {
            Text(
                text = "${agrupar(shift.antes)} rpm",
                style = num(17.sp),
            )
            Spacer(Modifier.width(6.dp))
        }
        else -> {
            Text(
                text = "${agrupar(shift.ledsDesde)} rpm",
                style = num(17.sp),
            )
            Spacer(Modifier.width(6.dp))
        }

    }
}
