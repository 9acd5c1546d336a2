/*
 * Draws the PISTA dashboard page. PaginaPista wraps the shift panel in a scrolling column and
 * passes the live rpm as d, using 0 when there is no reading. The panel shows the LED strip, a
 * blinking SHIFT label and a red flash background, all driven by the enShift and encendido flags
 * of EstadoShift, which the caller recomputes. It also shows the large rpm figure and, when a
 * shift point exists, a chip with that point. Picos then lists each channel of the page with its
 * current value and the peak stored in app.picos.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.height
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
import com.quadenix.stuner.app.tablero.CanalesApp
import com.quadenix.stuner.app.tablero.PaginaTablero
import com.quadenix.stuner.app.tablero.TiraLeds
import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.app.tema.LocalColores
import com.quadenix.stuner.app.tema.panel
import com.quadenix.stuner.app.tema.Chip
import com.quadenix.stuner.app.tema.disp
import com.quadenix.stuner.app.tema.num
import com.quadenix.stuner.app.tema.cuerpo
import com.quadenix.stuner.ecu.DatosVivos
import com.quadenix.stuner.ecu.Ejes

/** Tablero mínimo (panel de shift light). */
@Composable
private fun ColumnScope.TableroShiftContent(
    app: EstadoApp,
    tablero: PaginaTablero,
    vivos: DatosVivos?,
    shift: EstadoShift,
    d: Double,
) {
    val enShift = shift.enShift
    val encendido = shift.encendido
    // The red overlay is drawn before the Column inside this Box, so it sits behind the text, and
    // matchParentSize makes it cover the panel without changing the panel's size.
    Box(Modifier.fillMaxWidth().panel(16.dp)) {
        // Fondo rojo parpadeante dentro del panel cuando el shift no va a pantalla completa.
        if (enShift && !shift.pantallaCompleta) Box(Modifier.matchParentSize().background(Marca.rojoST.copy(alpha = if (encendido) 1f else 0.35f)))
        Column(Modifier.fillMaxWidth().padding(14.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            // The strip takes the same encendido phase as the label, so the LEDs and the text
            // flash together.
            TiraLeds(d, shift.desde, shift.punto, shift.encendido, Modifier.fillMaxWidth())
            // This fixed 30 dp slot keeps the rpm figure from jumping up and down while the label
            // appears and disappears.
            Box(Modifier.height(30.dp).padding(top = 6.dp), contentAlignment = Alignment.Center) {
                if (enShift && encendido) Text("¡SHIFT!", style = disp(18.sp, Color.White))
            }
            // maxLines = 1 stops the 110 sp figure from wrapping onto a second line.
            Text(agrupar(d), maxLines = 1, style = num(110.sp))
            Text("rpm", style = cuerpo(14.sp, FontWeight.SemiBold, LocalColores.current.textoSuave))
            // punto is null when the origin is SOFT_CUT or HARD_CUT and the cut is unknown, for
            // example with no tune loaded; in that case no chip is shown.
            shift.punto?.let { punto ->
                Row(Modifier.padding(top = 10.dp)) {
                    Chip("Shift light ${agrupar(punto.toDouble())}")
                }
            }
        }
    }
    // Picos is placed below the panel in the same column, so the spacedBy of PaginaPista separates
    // the two.
    Picos(app, tablero, vivos)
    Text(
        "Gira el teléfono para verla en horizontal (para el soporte del carro).",
        style = cuerpo(12.sp, color = LocalColores.current.tenue),
    )
}

/** Página PISTA: el panel del shift light con las rpm en grande y los picos de sus datos. */
@Composable
fun PaginaPista(app: EstadoApp, tablero: PaginaTablero, vivos: DatosVivos?, shift: EstadoShift) {
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // With no reading, vivos is null and the panel shows 0 rpm.
        TableroShiftContent(app, tablero, vivos, shift, vivos?.valorOrDefault(0.0, "rpm") ?: 0.0)
    }
}

/** Los datos de la página con el valor actual y el pico visto desde que se vigilan. */
@Composable
fun Picos(app: EstadoApp, tablero: PaginaTablero, vivos: DatosVivos?) {
    val ini = app.sesion.definicion
    val ecu = app.sesion.contexto
    val colores = LocalColores.current
    Column(Modifier.fillMaxWidth().panel(9.dp).padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Draws one row per channel in casillas, in list order; an empty list leaves an empty
        // panel.
        tablero.casillas.forEach { canal ->
            val dato = datoTablero(ini, ecu, canal, app.unidades, presionAfuera(vivos))
            val valor = CanalesApp.valor(vivos, canal)
            val pico = app.picos.maximos[canal]
            Row(verticalAlignment = Alignment.Bottom) {
                Text(dato.nombre, Modifier.weight(1f), style = cuerpo(13.sp, FontWeight.SemiBold, colores.textoSuave))
                // The value and the peak both pass through dato.mostrar with the same decimals, so
                // they appear in the same units; a null value or peak shows an em dash instead.
                Text(valor?.let { Ejes.formatear(dato.mostrar(it), dato.decimales) } ?: "\u2014", style = num(22.sp))
                Text(" pico " + (pico?.let { Ejes.formatear(dato.mostrar(it), dato.decimales) } ?: "\u2014"),
                    style = cuerpo(12.sp, color = colores.tenue))
            }
        }
    }
}
