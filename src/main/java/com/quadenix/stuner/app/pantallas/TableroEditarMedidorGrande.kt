/*
 * Builds the big-gauge editor sheet for one dashboard page, along with the drawn option tiles it
 * uses. EditorMedidorGrande collects the live session state and derives the channel's display
 * data. It then derives the scale from the definition, the ECU context and the live baro value.
 * Its rows either change the gauge directly through the local cambiar or open a further sheet for
 * the channel, the thresholds or the scale end. hojaMedidorGrande installs the editor as app.hoja
 * and looks the page up again by id in app.tablero on each composition, so the sheet shows the
 * current gauge; if the page has no big gauge, nothing is drawn.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tablero.EstiloMedidor
import com.quadenix.stuner.app.tablero.MedidorGrande
import com.quadenix.stuner.app.tablero.PaginaTablero
import com.quadenix.stuner.app.tema.BotonInclinado
import com.quadenix.stuner.app.tema.Fila
import com.quadenix.stuner.app.tema.Inclinado
import com.quadenix.stuner.app.tema.LocalColores
import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.app.tema.TextoAjustable
import com.quadenix.stuner.app.tema.cuerpo
import com.quadenix.stuner.app.tema.disp
import com.quadenix.stuner.app.tema.mono
import com.quadenix.stuner.ecu.ContextoEcu
import com.quadenix.stuner.ini.DefinicionIni
import com.quadenix.stuner.tablero.AjusteShift

/** El editor del medidor grande: canal, estilo, límites (aviso, peligro, escala) y guardar el pico. */
@Composable
private fun EditorMedidorGrande(app: EstadoApp, tablero: PaginaTablero, ini: DefinicionIni?,
                                ecu: ContextoEcu?, grande: MedidorGrande) {
    // Sustituye el medidor grande de esta página por el nuevo.
    fun cambiar(nuevo: MedidorGrande) = cambiarMedidorGrande(app, tablero, nuevo)
    // A null aviso, peligro or hasta means the value comes from the .ini gauge, and a non-null one
    // was set by hand; the row subtitles and the reset link below test exactly this.
    val aviso = grande.aviso; val peligro = grande.peligro; val hasta = grande.hasta
    val colores = LocalColores.current
    // Collected as state so that the data and scale recompose with each new live sample; estado is
    // null until one arrives.
    val estado by app.sesion.vivo.collectAsState()
    val dato = datoTablero(ini, ecu, grande.canal, app.unidades,
        presionAfuera(estado))
    // Null when there is no live sample or the sample has no baro key; escalaDe receives it as it
    // is.
    val mbar = estado?.valores?.get("baro")
    val escala = escalaDe(ini, ecu, dato, grande, mbar)
    Column(Modifier.fillMaxWidth().heightIn(max = 680.dp).verticalScroll(rememberScrollState())
        .padding(horizontal = 18.dp, vertical = 8.dp)) {
        Row(verticalAlignment = Alignment.Bottom) {
            Text("Medidor grande", style = disp(22.sp)); Spacer(Modifier.width(10.dp))
            // The subtitle joins the lowercased channel name and its units, plus a vacuum unit
            // when dato.vacio is set: ordinals 0, 1 and 2 read kPa, inHg and mbar, and any other
            // ordinal throws.
            Text("${dato.nombre.lowercase()} · ${dato.unidades}${dato.vacio?.let { " · vacío " + when (it.ordinal) {
                0 -> "kPa"; 1 -> "inHg"; 2 -> "mbar"; else -> throw NoWhenBranchMatchedException() } } ?: ""}",
                style = mono(11.sp), modifier = Modifier.padding(bottom = 3.dp))
        }
        Spacer(Modifier.height(10.dp))
        // The computed @boost channel gets a fixed description instead of its data name. Tapping
        // the row opens the channel list and stores the chosen name in a copy of the gauge.
        Fila("Canal", if (grande.canal == "@boost") "Boost = MAP − baro (calculado)" else dato.nombre,
            color = Marca.azul, altura = 54.dp,
            onClick = { elegirCanalMedidorGrande(app, ini, grande) { cambiar(grande.copy(canal = it)) } })
        Text("Estilo", style = cuerpo(12.5.sp, FontWeight.SemiBold, colores.tenue), modifier = Modifier.padding(top = 14.dp, bottom = 8.dp))
        // Cada estilo con su pictograma.
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
            // One tile per EstiloMedidor entry, in declaration order, each taking an equal share
            // of the row's width; the active flag is true only for the current style.
            EstiloMedidor.entries.forEach { e ->
                OpcionDibujoFila(e.texto, grande.estilo == e, Modifier.weight(1f), 82, { cambiar(grande.copy(estilo = e)) }, {})()
            }
        }
        Spacer(Modifier.height(12.dp))
        Column(verticalArrangement = Arrangement.spacedBy(5.dp)) {
            // In pedirLimite and limiteContenido, index 0 selects the warning threshold and 1 the
            // danger threshold, so each row must keep its index paired with its own change action.
            Fila("Aviso", "Ámbar · ${aviso?.let { "a mano" } ?: "el del .ini"}", color = Marca.ambar, altura = 52.dp,
                onClick = { pedirLimite(app, dato, escala, 0, CambiarMedidorCentral(grande, app, tablero)) }) {
                limiteContenido(escala, dato, 0)
            }
            Fila("Peligro", "Rojo · ${peligro?.let { "a mano" } ?: "el del .ini"}", color = Marca.rojo, altura = 52.dp,
                onClick = { pedirLimite(app, dato, escala, 1, CambiarMedidorAlterno(grande, app, tablero)) }) {
                limiteContenido(escala, dato, 1)
            }
            // The scale-end row is left out for the NUMERO style, but a hand-set hasta stays in
            // the gauge and still counts for the reset link.
            if (grande.estilo != EstiloMedidor.NUMERO) {
                Fila("Escala", "Hasta · ${hasta?.let { "a mano" } ?: "la del .ini"}", color = Marca.azul, altura = 52.dp,
                    onClick = MaximoHojaAccion(escala, grande, app, tablero, dato), trailing = { MaximoTexto(escala, dato)(this) })
            }
            Fila("Guardar el pico", "El máximo de la pasada (en la mezcla, el mínimo), con botón para reiniciar",
                colores.linea, altura = 58.dp) { curvaContenido(grande, app, tablero) }
        }
        // The reset link clears all three hand-set values at once, so every limit returns to the
        // .ini; when none is set, only the explanatory text shows.
        if (aviso != null || peligro != null || hasta != null) {
            Text("Volver a los del .ini", style = cuerpo(13.sp, FontWeight.Bold, Marca.enlace),
                modifier = Modifier.padding(top = 10.dp).clickable(onClick = { cambiar(grande.copy(aviso = null, peligro = null, hasta = null)) }).padding(vertical = 6.dp))
        } else {
            Text("Los límites salen del medidor del .ini; si los cambias aquí, «Volver a los del .ini» los repone.",
                style = cuerpo(12.sp, color = colores.tenue), modifier = Modifier.padding(top = 10.dp))
        }
        Spacer(Modifier.height(12.dp))
        // Clearing app.hoja closes the sheet. Every edit was already applied through
        // cambiarTablero when it was made, so nothing is committed here.
        BotonInclinado("LISTO", Marca.azul, Modifier.fillMaxWidth(), altura = 46.dp, onClick = { app.hoja = null })
    }
}

/** Una opción dibujada con su pictograma y su nombre debajo; la elegida va resaltada y subrayada. */
@Composable
internal fun OpcionDibujo(
    texto: String, activo: Boolean, modifier: Modifier,
    height: Int = 96,
    onClick: () -> Unit,
    onDraw: DrawScope.() -> Unit
) {
    val c = LocalColores.current
    // Modifier order matters here. The slanted clip comes first, so both backgrounds and the click
    // ripple stay inside the shape. The chosen tile layers a 10% blue tint over its dark fill.
    // Padding comes after clickable, so the whole tile, margin included, takes taps.
    Column(
        modifier.height(height.dp).clip(Inclinado(9f, 1))
            .background(if (activo) Color(0xFF16263F) else c.fila)
            .let { if (activo) it.background(Marca.azul.copy(alpha = 0.1f)) else it }
            .clickable(onClick = onClick).padding(6.dp),
        verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The pictogram is drawn in a fixed 56×32 dp canvas whatever the tile's height, and onDraw
        // runs in that canvas's DrawScope.
        Canvas(Modifier.size(width = 56.dp, height = 32.dp), onDraw)
        Spacer(Modifier.height(8.dp))
        TextoAjustable(texto, cuerpo(12.sp, FontWeight.SemiBold, if (activo) Color.White else c.textoSuave), minSize = 8.5.sp)
        // The 24×3 dp blue underline is added only to the chosen tile.
        if (activo) Box(Modifier.padding(top = 4.dp).size(width = 24.dp, height = 3.dp).background(Marca.azul))
    }
}

/** Arco de 240° abierto por abajo, centrado a lo ancho. */
private fun DrawScope.arquito(color: Color, grosor: Float) {
    // Compose measures angles clockwise from three o'clock, so starting at 150° and sweeping 240°
    // ends at 30°, leaving a 120° gap at the bottom. The bounds are a square 0.64 of the width,
    // set 0.18 of the width in from the left, which centres it: on a canvas 100 px wide the arc
    // spans x 18 to 82 and is 64 px tall from y 2.
    drawArc(color, 150f, 240f, useCenter = false, topLeft = Offset(size.width * 0.18f, 2f),
        size = Size(size.width * 0.64f, size.width * 0.64f), style = Stroke(grosor))
}

/** Abre como hoja el editor del medidor grande de la página. */
fun hojaMedidorGrande(app: EstadoApp, tablero: PaginaTablero) {
    // The sheet lambda reads the definition, the ECU and the page's grande each time it composes,
    // so every change shows at once.
    app.hoja = {
        val pagina = app.tablero.paginas.firstOrNull { it.id == tablero.id } ?: tablero
        pagina.grande?.let { EditorMedidorGrande(app, pagina, app.sesion.definicion, app.sesion.contexto, it) }
    }
}
