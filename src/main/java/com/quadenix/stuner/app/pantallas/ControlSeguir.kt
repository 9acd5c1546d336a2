/*
 * Builds two composable lambdas for the follow controls, each taking an oculto flag and drawing
 * nothing when it is true. BotonSeguirCursor flips a caller-owned boolean on each tap and colors
 * itself from it. ControlSeguir reads a shared EstadoSeguir for its title, its pause note and an
 * Interruptor whose changes write back copied states, so other holders of the same state see them.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.quadenix.stuner.app.tema.Inclinado
import com.quadenix.stuner.app.tema.Interruptor
import com.quadenix.stuner.app.tema.LocalColores
import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.app.tema.cuerpo

/** Botón de seguir cursor, a la DERECHA del cintillo de "Y". Recibe si va oculto. */
internal fun BotonSeguirCursor(
    seguirCursorUsuario: MutableState<Boolean>,
): @Composable (Boolean) -> Unit = { oculto ->
    if (!oculto) {
        Spacer(Modifier.width(8.dp))
        // Reading the state here makes the button recompose on every toggle, so its background and
        // text color follow it.
        val encendido = seguirCursorUsuario.value
        val txtFg = if (encendido) Color.White else LocalColores.current.textoSuave
        Row(
            Modifier
                .clip(Inclinado(6f, 1))
                .background(if (encendido) Marca.azul else LocalColores.current.fila)
                .clickable { seguirCursorUsuario.value = !seguirCursorUsuario.value }
                .padding(horizontal = 10.dp, vertical = 7.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconoMano(txtFg)
            Spacer(Modifier.width(6.dp))
            Text(
                "Mover", softWrap = false, maxLines = 1,
                style = cuerpo(12.5.sp, FontWeight.SemiBold, txtFg),
            )
        }
    }
}

/** Interruptor de seguir punto, a la derecha del cintillo; debajo del título dice
 * "en pausa" mientras el seguimiento está pausado. Recibe si va oculto. */
internal fun ControlSeguir(
    seguir: MutableState<EstadoSeguir>,
): @Composable (Boolean) -> Unit = { oculto ->
    if (!oculto) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.End,
        ) {
            val st = seguir.value
            Text(
                "Seguir punto", softWrap = false, maxLines = 1,
                style = cuerpo(13.sp, FontWeight.SemiBold, LocalColores.current.textoSuave),
            )
            // The note appears only while pausa is set, stacked under the title at the right edge.
            if (st.pausa) {
                Text(
                    "en pausa", softWrap = false, maxLines = 1,
                    style = cuerpo(11.5.sp, FontWeight.SemiBold,
                        LocalColores.current.ambarTexto),
                )
            }
        }
        Spacer(Modifier.width(8.dp))
        // Read again because the st above lives only inside the Column lambda.
        val st = seguir.value
        // Shown as on only when following is on and not paused, so a paused follow looks switched
        // off.
        Interruptor(
            activado = st.encendido && !st.pausa,
            onChange = { v ->
                seguir.value = if (v) {
                    // Switching on also clears pausa; otherwise the switch would still render off.
                    seguir.value.copy(encendido = true, pausa = false)
                } else {
                    // Switching off leaves pausa untouched; copy keeps every other field.
                    seguir.value.copy(encendido = false)
                }
            },
        )
    }
}
