/*
 * Shows live ECU readings in Compose: a rolling ten-second line chart of several channels, and a
 * single gauge with its danger and warning bands. Both read `app.sesion.vivo` as Compose state, so
 * each new sample recomposes them. The chart keeps its own history of timestamped rows, labels
 * each line with a chip and hands the drawing to `dibujoGrafica`. The gauge formats its value
 * through a display object from `deCanal`. It places the zone bands and the needle with
 * `posicionEnEscala`, which maps a value onto the bar's pixel width.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.Textos
import com.quadenix.stuner.app.tema.LocalColores
import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.app.tema.Pestana
import com.quadenix.stuner.app.tema.cuerpo
import com.quadenix.stuner.app.tema.num
import com.quadenix.stuner.app.tema.panel
import com.quadenix.stuner.app.tema.unidad
import com.quadenix.stuner.ecu.ContextoEcu
import com.quadenix.stuner.ecu.Ejes
import com.quadenix.stuner.ini.DefinicionIni
import com.quadenix.stuner.ini.ElementoDialogo

/** Colores para las distintas líneas de una [ElementoDialogo.Grafica]. Marca primero. */
val COLORES_LINEAS =
    listOf(Marca.verde, Marca.azul, Marca.ambar, Marca.rojo, Color(0xFFB07CFF), Color(0xFF4DD0E1))

/**
 * Serie temporal de uno o más canales: una fila de chips (nombre · valor · unidades) encima del
 * trazo de los últimos 10 s.
 */
@Composable
fun GraficaEnVivo(app: EstadoApp, ini: DefinicionIni, ecu: ContextoEcu, grafica: ElementoDialogo.Grafica) {
    val lineas = grafica.lineas
    val vivo = app.sesion.vivo.collectAsState()
    // The history is kept across recompositions and starts empty again when `grafica.nombre`
    // changes. Each row pairs a wall-clock time with one value per line, in the same order as
    // `lineas`.
    val historial = remember(grafica.nombre) { mutableStateListOf<Pair<Long, DoubleArray>>() }
    // Cada muestra nueva se guarda con su hora; se descartan las de más de 10 s.
    LaunchedEffect(vivo.value?.numero) {
        // The effect is keyed on the sample's `numero`, so it runs once per new sample. Before any
        // sample arrives it returns without storing anything.
        val dato = vivo.value ?: return@LaunchedEffect
        val ahora = System.currentTimeMillis()
        // A channel missing from the sample is stored as NaN, so index `it` still lines up with
        // `lineas[it]`.
        historial.add(ahora to DoubleArray(grafica.lineas.size) { dato.valores[grafica.lineas[it].canal] ?: Double.NaN })
        // Pruning uses the time of the newest sample. A row stored at 1000 ms is dropped once a
        // sample arrives after 11000 ms. If samples stop arriving, old rows are never removed.
        historial.removeAll { ahora - it.first > 10_000L }
    }
    val colores = LocalColores.current

    val presionBase = presionAfuera(vivo.value)
    // There is one display object per line, in line order, so `tableros[i]` goes with `lineas[i]`
    // and with slot `i` of each history row.
    val tableros = lineas.map { datoTablero(ini, ecu, it.canal, app.unidades, presionBase) }

    Column(Modifier.fillMaxWidth().panel(14.dp).padding(14.dp)) {
        Text(
            Textos.es(grafica.titulo).ifBlank { "Gráfica en vivo" } + " · últimos 10 s",
            style = cuerpo(13.sp, FontWeight.SemiBold, colores.textoSuave),
        )
        Spacer(Modifier.height(8.dp))
        // The chips show the newest stored row rather than `vivo.value`. Before the first sample
        // this is null and every chip shows a dash.
        val actual = historial.lastOrNull()?.second

        // Chips de a dos por fila: leyenda de color, nombre, valor y unidades.
        lineas.indices.chunked(2).forEach { fila ->
            Row(Modifier.fillMaxWidth().padding(bottom = 4.dp), verticalAlignment = Alignment.Top) {
                fila.forEach { i ->
                    val t = tableros[i]
                    // `getOrNull` yields null if a row holds fewer values than there are lines.
                    val v = actual?.getOrNull(i)
                    Row(Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
                        // Legend colours cycle through the six entries of `COLORES_LINEAS`, so a
                        // seventh line reuses the first colour.
                        Box(Modifier.size(9.dp).clip(CircleShape).background(COLORES_LINEAS[i % COLORES_LINEAS.size]))
                        Spacer(Modifier.width(6.dp))
                        Text(
                            buildAnnotatedString {
                                withStyle(cuerpo(12.5.sp, FontWeight.Medium, colores.textoSuave).spanStyle) {
                                    append(t.nombre + " ")
                                }
                                withStyle(num(15.sp).spanStyle) {
                                    // A missing or NaN value prints "—". Otherwise the value goes
                                    // through `t.mostrar` and is formatted with `t.decimales`.
                                    append(v?.takeIf { !it.isNaN() }?.let { Ejes.formatear(t.mostrar(it), t.decimales) } ?: "—")
                                }
                                withStyle(unidad(10.5.sp).spanStyle) {
                                    // If the display object gives blank units, the units declared
                                    // on the chart line are used instead.
                                    append(" " + t.unidades.ifBlank { lineas[i].unidades.orEmpty() })
                                }
                            },
                            softWrap = false,
                            maxLines = 1,
                        )
                    }
                }
                // With an odd count, the last row has one chip. For example, three lines give rows
                // [0,1] and [2]. The spacer takes the second weight slot, so that chip keeps half
                // the width.
                if (fila.size == 1) Spacer(Modifier.weight(1f))
            }
        }
        Spacer(Modifier.height(6.dp))
        // The canvas reads the snapshot list `historial`, so it redraws whenever a sample is added
        // or pruned.
        Canvas(Modifier.fillMaxWidth().height(170.dp)) { dibujoGrafica(colores, historial, grafica) }
    }
}

/**
 * Medidor dentro de un diálogo: valor actual con el color de alerta, barra con las zonas de
 * peligro y alerta, y los límites de la escala debajo.
 */
@Composable
fun MedidorEnDialogo(app: EstadoApp, ini: com.quadenix.stuner.ini.DefinicionIni, ecu: ContextoEcu, nombreMedidor: String) {
    // An unknown gauge name renders nothing at all.
    val medidor = ini.medidores[nombreMedidor] ?: return
    val canal = medidor.canal
    val decimalesEscala = medidor.decimalesEscala
    val peligroAlto = medidor.peligroAlto
    val peligroBajo = medidor.peligroBajo
    val unidadesCampo = medidor.unidades
    val vivo = app.sesion.vivo.collectAsState()
    // `valor` is null both before the first sample and when the sample lacks this channel.
    val valor = vivo.value?.valores?.get(canal)
    val colores = LocalColores.current

    val min = medidor.minimo.valor(ecu)
    val maxRaw = medidor.maximo.valor(ecu)
    // This keeps the scale width positive. With min 0 and max 0 the top becomes 1, so
    // `posicionEnEscala` never divides by zero.
    val escalaMax = if (maxRaw > min) maxRaw else min + 1.0

    // With no value there is no alert colour: the tab falls back to green and the number to the
    // normal text colour.
    val color = if (valor != null) colorAlerta(medidor, ecu, valor, true) else null
    // `deCanal` decide cómo se muestran el valor, los decimales y las unidades del canal.
    val tablero = deCanal(canal, unidadesCampo.valor(ecu), app.unidades, presionAfuera(vivo.value))

    // Zonas (desde, hasta) con su color, en unidades del canal: el mismo eje que la aguja.
    val zandos = listOf(
        (min to peligroBajo.valor(ecu)) to Marca.rojo,
        (peligroBajo.valor(ecu) to medidor.alertaBaja.valor(ecu)) to Marca.ambar,
        (medidor.alertaAlta.valor(ecu) to peligroAlto.valor(ecu)) to Marca.ambar,
        (peligroAlto.valor(ecu) to escalaMax) to Marca.rojo,
    )

    Column(Modifier.fillMaxWidth().panel(10.dp).padding(start = 12.dp, top = 0.dp, end = 12.dp, bottom = 12.dp)) {
        Pestana(color ?: Marca.verde)
        Spacer(Modifier.height(9.dp))
        Row(verticalAlignment = Alignment.Bottom) {
            Text(
                Textos.es(medidor.titulo.valor(ecu)),
                style = cuerpo(13.sp, FontWeight.Medium, colores.textoSuave),
                modifier = Modifier.weight(1f),
                maxLines = 2,
            )
            Text(
                text = buildAnnotatedString {
                    withStyle(num(24.sp, color ?: colores.texto).spanStyle) {
                        append(valor?.takeIf { !it.isNaN() }?.let { Ejes.formatear(tablero.mostrar(it), tablero.decimales(medidor.decimalesValor)) } ?: "—")
                    }
                    withStyle(unidad(11.sp).spanStyle) {
                        // When the display object has no unit of its own, the field's units are
                        // rendered by `Textos.unidad` using the user's temperature preference.
                        append(" ${tablero.unidadVista ?: Textos.unidad(unidadesCampo.valor(ecu), app.unidades.temperatura)}")
                    }
                },
                softWrap = false,
                maxLines = 1,
            )
        }
        Spacer(Modifier.height(8.dp))
        Canvas(Modifier.fillMaxWidth().height(10.dp)) {
            // The full-width track is drawn first, then the zones at 55% alpha, then the needle,
            // so the needle stays on top.
            drawRect(colores.linea, Offset.Zero, size)
            zandos.forEach { (rango, c) ->
                val (y0, y1) = rango
                // Empty or inverted zones are skipped. For example, if `peligroBajo` equals `min`,
                // no low red band is drawn.
                if (y1 > y0) {
                    val x0 = posicionEnEscala(min, escalaMax, y0, density = this)
                    val x1 = posicionEnEscala(min, escalaMax, y1, density = this)
                    drawRect(c.copy(alpha = 0.55f), Offset(x0, 0f), Size(x1 - x0, size.height))
                }
            }
            if (valor != null && !valor.isNaN()) {
                // The needle is 4 dp wide and shifted left by 2 dp to centre it on the value. It
                // reaches 3 dp above and below the bar. Values outside the scale are clamped to an
                // edge by `posicionEnEscala`.
                val x = posicionEnEscala(min, escalaMax, valor, density = this) - 2.dp.toPx()
                drawRect(Color.White, Offset(x, -3.dp.toPx()), Size(4.dp.toPx(), size.height + 6.dp.toPx()))
            }
        }
        Spacer(Modifier.height(4.dp))
        Row(verticalAlignment = Alignment.Top) {
            // The scale limits use `decimalesEscala`, not the value's precision, and pass through
            // the same `mostrar` conversion as the needle value.
            Text(
                Ejes.formatear(tablero.mostrar(min), tablero.decimales(decimalesEscala)),
                style = cuerpo(11.sp, color = colores.tenue),
                modifier = Modifier.weight(1f),
            )
            Text(Ejes.formatear(tablero.mostrar(escalaMax), tablero.decimales(decimalesEscala)), style = cuerpo(11.sp, color = colores.tenue))
        }
    }
}

// Posición horizontal (en píxeles) de `valor` dentro de la escala [min, max], recortada a los bordes.
private fun posicionEnEscala(min: Double, max: Double, valor: Double, density: DrawScope): Float {
    // The value is mapped to a fraction of the range and clamped. With min 0 and max 200, a value
    // of 50 gives 0.25 of the width, and 250 gives the full width. The caller must ensure max >
    // min.
    val f = ((valor - min) / (max - min)).coerceIn(0.0, 1.0).toFloat()
    return f * density.size.width
}
