/*
 * Builds the shift light settings screen in Compose from the app state, the shift settings, the
 * board configuration and the live shift state passed in. Pantalla draws the header with a back
 * action, then calls Contenido inside a scrolling container. Contenido shows a live panel with the
 * LED strip and the current rpm, then rows for choosing where the shift point comes from, followed
 * by the warning options. Every edit goes to an EstadoApp method. The class holds no mutable state
 * and shows only the values it was built with.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tablero.ConfigTablero
import com.quadenix.stuner.app.tablero.TiraLeds
import com.quadenix.stuner.app.tema.Aviso
import com.quadenix.stuner.app.tema.Cabecera
import com.quadenix.stuner.app.tema.Colores
import com.quadenix.stuner.app.tema.Fila
import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.app.tema.Paletas
import com.quadenix.stuner.app.tema.Seccion
import com.quadenix.stuner.app.tema.Segmentado
import com.quadenix.stuner.app.tema.cuerpo
import com.quadenix.stuner.app.tema.disp
import com.quadenix.stuner.app.tema.num
import com.quadenix.stuner.app.tema.panel
import com.quadenix.stuner.tablero.AjusteShift
import com.quadenix.stuner.tablero.OrigenShift

/**
 * Holds the inputs for one rendering pass as read-only values; rpm is both the number shown in the
 * panel and the reading given to the LED strip.
 */
internal class ShiftPanelContent(
    private val app: EstadoApp,
    private val shift: AjusteShift,
    private val tablero: ConfigTablero,
    private val estadoShift: EstadoShift,
    private val colores: Colores,
    private val rpm: Double,
) {
    @Composable
    fun ColumnScope.Pantalla() {
        Cabecera(
            "Shift light",
            "Avisa cuándo hacer el shift",
            { app.atras() },
        )
        Desplazable(espacio = 8.dp) {
            Contenido()
        }
    }

    @Composable
    fun ColumnScope.Contenido() {
        val enShift = estadoShift.enShift
        // The panel is a Box so the red overlay can sit under the column; matchParentSize sizes
        // the overlay to the column without changing the panel's own size.
        Box(Modifier.fillMaxWidth().panel(16.dp)) {
            val encendido = estadoShift.encendido
            // Fondo rojo del panel mientras se está en la zona de shift; más tenue cuando el aviso parpadea apagado
            if (enShift) {
                Box(
                    Modifier.matchParentSize()
                        .background(Marca.rojoST.copy(alpha = if (encendido) 1f else 0.35f))
                )
            }
            Column(Modifier.fillMaxWidth().padding(12.dp)) {
                // Gets the same encendido flag as the background and the SHIFT label, so all three
                // blink from one source.
                TiraLeds(
                    rpm,
                    shift.ledsDesde,
                    estadoShift.punto,
                    estadoShift.encendido,
                    Modifier.fillMaxWidth(),
                    14.dp
                )
                Row(Modifier.padding(top = 10.dp), verticalAlignment = Alignment.Bottom) {
                    Text(agrupar(rpm), style = num(52.sp))
                    Text(
                        " rpm",
                        Modifier.padding(bottom = 6.dp),
                        style = cuerpo(13.sp, FontWeight.SemiBold, colores.textoSuave)
                    )
                    Spacer(Modifier.weight(1f))
                    // Shown only in the lit half of the blink, so the label blinks with the panel.
                    if (enShift && encendido) {
                        Text(
                            "¡SHIFT!",
                            Modifier.padding(bottom = 8.dp),
                            style = disp(17.sp, Color.White)
                        )
                    }
                }
            }
        }

        val origen = shift.origen
        Seccion("Punto de shift", Marca.rojo)
        // The options follow the order of OrigenShift.entries, and the chosen index is mapped back
        // through entries[it]. The labels and the selection match only while both use that same
        // order.
        Segmentado(
            OrigenShift.entries.map { it.texto },
            origen.ordinal,
            Modifier.fillMaxWidth(),
            { app.elegirOrigenShift(tablero, shift, estadoShift, OrigenShift.entries[it]) }
        )
        // 0: soft cut de la ECU, 1: hard cut de la ECU, 2: sin fila extra
        when (origen.ordinal) {
            // soft is null when the ECU has no soft cut; the subtitle then explains why, and the
            // value shows a dash.
            0 -> Fila(
                "Soft cut de la ECU",
                if (estadoShift.soft == null) "La ECU no tiene soft cut: solo existe si el corte incluye la chispa"
                else "Del .ini (SoftRevLim)",
                Marca.rojo,
                altura = 58.dp
            ) {
                Text(estadoShift.soft?.let { agrupar(it) } ?: "—")
            }
            1 -> Fila(
                "Hard cut de la ECU",
                if (estadoShift.hard == null) "La ECU no tiene hard cut configurado"
                else "Del .ini: fijo, o si es por temperatura sigue la curva",
                Marca.rojo,
                altura = 58.dp
            ) {
                Text(estadoShift.hard?.let { agrupar(it) } ?: "—")
            }
            // Any OrigenShift entry past index 2 reaches the else branch and throws while
            // composing.
            2 -> Unit
            else -> throw NoWhenBranchMatchedException()
        }
        // The margin before the cut applies only when the point comes from an ECU cut, so the row
        // is hidden in manual mode.
        if (origen != OrigenShift.A_MANO) {
            Fila(
                "Avisar antes",
                "Para tener tiempo de hacer el shift",
                Marca.rojo,
                altura = 54.dp,
                onClick = { app.editarAntesShift(tablero, shift) }
            ) {
                Text("${agrupar(shift.antes)} rpm")
            }
        }
        // With antes at 300, the subtitle is the origin's text, then "menos", then 300 as
        // formatted by agrupar, then "rpm".
        val texto = if (origen == OrigenShift.A_MANO) "Puesto a mano"
        else "${origen.texto} menos ${agrupar(shift.antes)} rpm"
        // Only manual mode gets a click handler; in the other modes onClick is null and the row
        // just shows the computed point.
        Fila(
            "Shift a",
            texto,
            Marca.rojo,
            altura = 54.dp,
            onClick = if (origen == OrigenShift.A_MANO) {
                { app.editarShiftManual(tablero, shift) }
            } else null
        ) {
            // punto can be null, and then a dash is shown.
            Text(estadoShift.punto?.let { agrupar(it) } ?: "—")
        }
        Seccion("Aviso", Marca.ambar)
        Fila(
            "LEDs desde",
            "Se encienden de a poco hasta el shift",
            Paletas.verde.b,
            altura = 54.dp,
            onClick = { app.editarLedsDesde() }
        ) {
            Text(agrupar(shift.ledsDesde))
        }
        // A new instance is built on each composition, and both toggles below act on the same
        // AjusteShift.
        val toggles = ShiftToggleRow(app, tablero, shift)
        Fila("Cuadro rojo", "Parpadea 5 veces por segundo", Marca.rojo, altura = 58.dp) {
            // The toggle methods are RowScope extensions, so with brings them into scope inside
            // the row that Fila provides.
            with(toggles) { CuadroRojo() }
        }
        Fila("Vibrar", "Además del cuadro rojo", colores.linea, altura = 54.dp) {
            with(toggles) { Vibrar() }
        }
        Aviso(
            "Las lecturas llegan por Bluetooth (15 a 25 por segundo), así que el aviso lleva un retraso pequeño. Para competir, una luz cableada a una salida programable de la ECU es instantánea.",
            Marca.azul
        )
    }
}

/** El contenido de la pantalla del shift light (el de [ShiftPanelContent]). */
@Composable
fun ColumnScope.ContenidoShiftLight(
    app: EstadoApp, shift: AjusteShift, tablero: ConfigTablero, estadoShift: EstadoShift,
    colores: Colores, rpm: Double, alCambiar: (AjusteShift) -> Unit,
) {
    // A new ShiftPanelContent is made on each call, and Pantalla runs with this function's
    // ColumnScope as its receiver.
    with(ShiftPanelContent(app, shift, tablero, estadoShift, colores, rpm)) { Pantalla() }
}
