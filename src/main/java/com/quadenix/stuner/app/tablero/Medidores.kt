/*
 * Compose gauges for a dashboard. MedidorGrandeVista picks one of five layouts from the style's
 * ordinal: needle dial, segmented ring, horizontal bar, large number or 30 s graph. The drawn
 * layouts use private DrawScope helpers that map a value onto the Escala's minimo..maximo range as
 * an angle, a width or a height. TacometroAguja keeps rpm and the needle lambda in state holders
 * read by a cached drawing object, so a new reading only redraws. TacometroDigital stacks
 * TiraLeds, a blinking shift banner and threshold chips, and LocalAnimaciones switches the LED
 * colour changes between instant and timed.
 */
package com.quadenix.stuner.app.tablero

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.isSpecified
import androidx.compose.ui.unit.sp
import com.quadenix.stuner.app.pantallas.agrupar
import com.quadenix.stuner.app.tema.Chip
import com.quadenix.stuner.app.tema.Colores
import com.quadenix.stuner.app.tema.Inclinado
import com.quadenix.stuner.app.tema.LocalColores
import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.app.tema.TextoAjustable
import com.quadenix.stuner.app.tema.cuerpo
import com.quadenix.stuner.app.tema.disp
import com.quadenix.stuner.app.tema.it
import com.quadenix.stuner.app.tema.num
import com.quadenix.stuner.app.tema.panel
import com.quadenix.stuner.ecu.Ejes
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.round
import kotlin.math.sin

/** Whether the gauges animate their LEDs. */
val LocalAnimaciones = staticCompositionLocalOf { false }

/** LED colors per segment (green, amber, red), lit and unlit. */
val LED_ENCENDIDO = listOf(
    Color(0xFF27CC72),
    Color(0xFFFFB020),
    Color(0xFFFF3B40),
)
/**
 * Indexed in parallel with LED_ENCENDIDO by the segment number (0 green, 1 amber, 2 red) that
 * TiraLeds computes, so both lists need three entries in the same order.
 */
val LED_APAGADO = listOf(
    Color(0xFF14251B),
    Color(0xFF2A2417),
    Color(0xFF3A181B),
)

/** Color of an empty track. */
val COLOR_VACIO = Color(0xFF34465E)

/**
 * Every layout shares the same value text and colour. An ordinal above 4 reaches the else branch
 * and throws NoWhenBranchMatchedException.
 */
@Composable
fun MedidorGrandeVista(
    etiqueta: String,
    unidad: String,
    decimales: Int,
    valor: Double?,
    escala: Escala,
    estilo: EstiloMedidor,
    pico: Double?,
    historial: ArrayList<Pair<Long, Double>>,
    modifier: Modifier,
    /** Shown instead of the formatted value when present. */
    textoAnulado: String?,
) {
    val c = LocalColores.current
    // The override wins even when a valid value is present; a null or NaN value shows a dash
    // instead of a formatted number.
    val texto = textoAnulado ?: if (valor == null || valor.isNaN()) {
        "\u2014"
    } else {
        Ejes.formatear(valor, decimales)
    }
    // The colour always comes from the real value with c.texto as the fallback, even when
    // textoAnulado replaces the digits.
    val colorValor = escala.color(valor, c.texto)

    when (estilo.ordinal) {
        // Dials: needle (0) or segmented ring (1), with the value below the centre.
        0, 1 -> {
            Box(modifier.height(290.dp).fillMaxWidth()) {
                // The measurer caches up to 24 text layouts, so the tick labels, redrawn on each
                // frame, are not re-laid out every time.
                val medidor = rememberTextMeasurer(24)
                val estiloNumeros = it(14.sp, c.tenue)
                // graphicsLayer gives the dial its own drawing layer, so redrawing it for a new
                // value stays inside the canvas.
                Canvas(Modifier.matchParentSize().graphicsLayer()) {
                    if (estilo.ordinal == 0) {
                        agujaDe(escala, valor, pico, c, medidor, estiloNumeros)
                    } else {
                        anilloDe(escala, valor, pico, c)
                    }
                }
                // The 290 dp box puts the dial centre at 145 dp, so the 182 dp top padding places
                // the number just below the centre.
                Column(
                    Modifier.align(Alignment.TopCenter).padding(top = 182.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(texto, style = num(54.sp, colorValor))
                    // Trimming spaces and middle dots drops the separator when the unit is empty,
                    // e.g. unit "" and label "Boost" give " · boost", shown as "boost".
                    Text(
                        "$unidad \u00b7 ${etiqueta.lowercase()}".trim(' ', '\u00b7'),
                        Modifier.padding(top = 4.dp),
                        style = cuerpo(13.sp, FontWeight.SemiBold, c.tenue),
                    )
                }
            }
        }

        // Horizontal bar.
        2 -> {
            Column(
                modifier.fillMaxWidth().panel(10.dp).padding(horizontal = 14.dp, vertical = 12.dp),
            ) {
                Row(verticalAlignment = Alignment.Bottom) {
                    Text(
                        etiqueta,
                        Modifier.padding(bottom = 10.dp),
                        style = cuerpo(12.5.sp, FontWeight.Bold, c.tenue),
                    )
                    Spacer(Modifier.width(10.dp))
                    Text(texto, style = num(58.sp, colorValor))
                    Spacer(Modifier.width(4.dp))
                    Text(
                        unidad,
                        Modifier.padding(bottom = 8.dp),
                        style = cuerpo(13.sp, FontWeight.SemiBold, c.tenue),
                    )
                }
                Spacer(Modifier.height(8.dp))
                // The draw lambda is rebuilt only when the scale or value changes, so
                // recompositions for other reasons reuse it.
                Canvas(Modifier.fillMaxWidth().height(12.dp), remember(escala, valor) { barraDe(escala, valor) })
                Row(Modifier.fillMaxWidth().padding(top = 5.dp)) {
                    // Scales with a vacuum reading show the minimum as vacuum.
                    val marcaVacio = escala.vacio?.let { enVacio ->
                        "${Ejes.formatear(-escala.minimo * enVacio, escala.decimalesVacio)} ${escala.unidadVacio} vacío"
                    }
                    Text(marcaVacio ?: Ejes.formatear(escala.minimo, decimales), style = cuerpo(11.sp, color = c.apagado))
                    Spacer(Modifier.weight(1f))
                    // The peak sits centred between the two weighted spacers.
                    if (pico != null) {
                        Text(
                            "Pico ${Ejes.formatear(pico, decimales)}",
                            style = cuerpo(11.sp, FontWeight.SemiBold, LocalColores.current.ambarTexto),
                        )
                    }
                    Spacer(Modifier.weight(1f))
                    Text(Ejes.formatear(escala.maximo, decimales), style = cuerpo(11.sp, color = c.apagado))
                }
            }
        }

        // Large number with its thresholds.
        3 -> {
            Column(
                modifier.fillMaxWidth().padding(vertical = 18.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(etiqueta, style = cuerpo(14.sp, FontWeight.Bold, c.tenue))
                Text(texto, maxLines = 1, style = num(112.sp, colorValor))
                Text(unidad, style = cuerpo(15.sp, FontWeight.SemiBold, c.tenue))
                // The thresholds line appears only when at least one threshold exists; with both,
                // e.g. "Aviso 1.2 · peligro 1.5".
                if (escala.aviso != null || escala.peligro != null) {
                    val umbrales = listOfNotNull(
                        escala.aviso?.let { "Aviso ${Ejes.formatear(it, decimales)}" },
                        escala.peligro?.let { "peligro ${Ejes.formatear(it, decimales)}" },
                    ).joinToString(" · ")
                    Text(umbrales, Modifier.padding(top = 6.dp), style = cuerpo(12.sp, color = c.apagado))
                }
            }
        }

        // Graph of the last 30 s.
        4 -> {
            Column(modifier.fillMaxWidth().panel(14.dp).padding(14.dp)) {
                Row(verticalAlignment = Alignment.Bottom) {
                    Text(
                        "$etiqueta · últimos 30 s",
                        Modifier.weight(1f).padding(bottom = 6.dp),
                        style = cuerpo(13.sp, FontWeight.SemiBold, c.textoSuave),
                    )
                    Text(texto, style = num(40.sp, colorValor))
                    Text(
                        " $unidad",
                        Modifier.padding(bottom = 4.dp),
                        style = cuerpo(12.sp, FontWeight.SemiBold, c.tenue),
                    )
                }
                Spacer(Modifier.height(10.dp))
                Canvas(
                    Modifier.fillMaxWidth().height(170.dp),
                    remember(historial, escala, c) { graficaDe(escala, historial, c) },
                )
            }
        }

        else -> throw NoWhenBranchMatchedException()
    }
}

@Composable
fun TacometroAguja(
    rpm: Double,
    limite: Double,
    modifier: Modifier,
    aguja: () -> Double,
    maximo: Double?,
) {
    val c = LocalColores.current
    val medidor = rememberTextMeasurer(24)
    // When no explicit maximum is given, the top comes from the rpm limit, e.g. a limit of 7200
    // rounds up to 8000 and adds 1000 for a 9000 top.
    val tope = maximo ?: escalaRpmAutomatica(limite)
    val estiloNumeros = it(17.sp, c.tenue)
    val estiloValor = num(60.sp)
    val estiloUnidad = cuerpo(14.sp, FontWeight.Medium, c.textoSuave)
    // These are read when drawing, so a new rpm or needle lambda only triggers a redraw. The
    // ticks and labels stay in the cache (MedidorCacheDibujo) until the size or the scale changes.
    val rpmActual = remember { mutableStateOf(rpm) }.apply { value = rpm }
    val agujaActual = remember { mutableStateOf(aguja) }.apply { value = aguja }
    // The drawing object is rebuilt only when the top, limit, palette or measurer changes. The
    // text styles are passed in but are not keys.
    val dibujo = remember(tope, limite, c, medidor) {
        MedidorCacheDibujo(tope, medidor, estiloNumeros, limite, c, estiloUnidad, agujaActual, rpmActual, estiloValor)
    }
    // The Spacer takes its size from the caller's modifier and draws nothing itself; all drawing
    // comes from drawWithCache on its own layer.
    Spacer(modifier.graphicsLayer().drawWithCache(dibujo))
}

/** Tacómetro de aguja en [rpm], con el tope de la escala según [limite]. */
@Composable
fun Tacometro(rpm: Float, limite: Double, modifier: Modifier) {
    // The same rpm feeds both the reading and the needle lambda, and a null maximum selects
    // escalaRpmAutomatica.
    TacometroAguja(rpm.toDouble(), limite, modifier, { rpm.toDouble() }, null)
}

/**
 * Shift mode starts when a shift point exists and rpm reaches it. The caller toggles fase to
 * blink: the red background alternates between full and 0.35 alpha, and the banner shows only
 * while fase is true.
 */
@Composable
fun TacometroDigital(
    rpm: Double,
    shift: Double?,
    desde: Double,
    corte: Double?,
    fase: Boolean,
    fondoAlerta: Boolean,
    modifier: Modifier,
) {
    val c = LocalColores.current
    val enShift = shift != null && rpm >= shift
    Box(modifier.panel(16.dp)) {
        if (enShift && fondoAlerta) {
            // Drawn first inside the panel so the LED strip and text sit above the red fill.
            Box(Modifier.matchParentSize().background(Marca.rojoST.copy(alpha = if (fase) 1f else 0.35f)))
        }
        Column(
            Modifier.fillMaxWidth().padding(start = 14.dp, top = 14.dp, end = 14.dp, bottom = 12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            TiraLeds(rpm, desde, shift, fase, Modifier.fillMaxWidth())
            // The fixed 30 dp slot stays in place whether or not the banner is showing, so the
            // digits below do not jump while it blinks.
            Box(Modifier.height(30.dp).padding(top = 6.dp), contentAlignment = Alignment.Center) {
                if (enShift && fase) {
                    Text("¡SHIFT!", style = disp(18.sp, Color.White).copy(letterSpacing = 1.4.sp))
                }
            }
            TextoAjustable(agrupar(rpm), num(98.sp), Modifier, 40.sp)
            Text(
                "rpm",
                style = cuerpo(13.sp, FontWeight.SemiBold, if (enShift && fondoAlerta) Color.White else c.textoSuave),
            )
            // Each chip appears only when its value is set; with neither, the row is empty.
            Row(
                Modifier.padding(top = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
            ) {
                if (shift != null) {
                    Chip("Shift " + agrupar(shift))
                }
                if (corte != null) {
                    Chip("Hard cut " + agrupar(corte))
                }
            }
        }
    }
}

/**
 * Up to shift the strip behaves as a bar graph; from the shift point on, all LEDs blink together
 * with fase.
 */
@Composable
fun TiraLeds(
    rpm: Double,
    desde: Double,
    shift: Double?,
    fase: Boolean,
    modifier: Modifier,
    alto: Dp = 18.dp,
    cantidad: Int = 15,
) {
    val enShift = shift != null && rpm >= shift
    // LEDs lit in proportion from [desde] up to the shift point.
    val encendidos = if (shift != null) {
        if (rpm.isNaN() || rpm < desde) {
            0
        } else if (shift <= desde || rpm >= shift) {
            cantidad
        } else {
            ((cantidad * ((rpm - desde) / (shift - desde))).toInt() + 1).coerceIn(0, cantidad)
        }
    } else {
        0
    }
    val animaciones = LocalAnimaciones.current
    Row(
        modifier.graphicsLayer().background(Color(0xFF0C0E11)).padding(horizontal = 9.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterHorizontally),
    ) {
        for (i in 0 until cantidad) {
            // With 15 LEDs, round(6.0) = 6 and round(11.1) = 11, so LEDs 0–5 are green, 6–10 amber
            // and 11–14 red.
            val tramo = if (i < round(0.4 * cantidad)) 0 else if (i < round(cantidad * 0.74)) 1 else 2
            // In shift every LED follows the blink phase.
            val objetivo = (if (if (enShift) fase else i < encendidos) LED_ENCENDIDO else LED_APAGADO)[tramo]
            // Without animations the colour jumps; with them, 25 ms in shift mode keeps up with
            // the blink, and 60 ms elsewhere.
            val spec: AnimationSpec<Color> = if (!animaciones) snap() else tween(if (enShift) 25 else 60)
            // Each loop position holds its own animation state, so each LED fades from its
            // previous colour.
            val color by animateColorAsState(objetivo, spec, label = "led")
            Box(
                Modifier.weight(1f).height(alto).clip(Inclinado((alto * 0.28f).value, 0))
                    .drawBehind { drawRect(color) },
            )
        }
    }
}

/** Needle dial over [anguloDe]'s sweep, with zones, ticks, labels and a peak mark. */
private fun DrawScope.agujaDe(
    escala: Escala,
    valor: Double?,
    pico: Double?,
    c: Colores,
    medidor: TextMeasurer,
    estiloNumeros: TextStyle,
) {
    val centro = Offset(size.width / 2f, size.height / 2f)
    // A 30 dp margin leaves room for the labels drawn 16 dp outside the arc.
    val radio = min(size.width, size.height) / 2f - 30.dp.toPx()
    val colorMarcas = c.apagado

    fun pt(centro: Offset, angulo: Double, radio: Float): Offset =
        Offset((cos(angulo) * radio + centro.x).toFloat(), (sin(angulo) * radio + centro.y).toFloat())

    // Tick at [v]; with [etiqueta] it also draws the number outside the arc.
    fun marca(v: Double, mayor: Boolean, etiqueta: Double?) {
        // Ticks point inward from 14 dp inside the arc, with major ticks 28 dp deep and minor ones
        // 21 dp.
        drawLine(
            if (mayor) Color(0xFF8A93A1) else colorMarcas,
            pt(centro, anguloDe(escala, v), radio - 14.dp.toPx()),
            pt(centro, anguloDe(escala, v), radio - (if (mayor) 28 else 21).dp.toPx()),
            (if (mayor) 2.2f else 1.4f).dp.toPx(),
        )
        if (etiqueta == null) return
        // Whole values print without decimals, e.g. 1600.0 gives "1600", and others get one
        // decimal, e.g. 0.5.
        val texto = if (abs(etiqueta - round(etiqueta)) < 1e-6) {
            round(etiqueta).toLong().toString()
        } else {
            Ejes.formatear(etiqueta, 1)
        }
        val peligro = escala.peligro
        // A label at or above peligro is red, and zero or positive values use the style colour.
        // Negative values get a muted blue-grey; `!(v < 0.0)` also sends NaN to the style colour.
        val color = if (peligro != null && v >= peligro) {
            Color(0xFFFF6A6E)
        } else if (!(v < 0.0)) {
            estiloNumeros.color
        } else {
            Color(0xFF7F8DA3)
        }
        val medida = medidor.measure(texto, estiloNumeros.copy(color = color))
        val p = pt(centro, anguloDe(escala, v), 16.dp.toPx() + radio)
        // The measured text is centred on a point 16 dp outside the arc.
        drawText(medida, topLeft = Offset(p.x - medida.size.width / 2, p.y - medida.size.height / 2))
    }

    // The layers build up in order: the full empty track, then amber from aviso to peligro (or to
    // the maximum), then red from peligro. arco draws nothing when an end angle is not past its
    // start.
    arco(centro, radio, anguloDe(escala, escala.minimo), anguloDe(escala, escala.maximo), COLOR_VACIO, 6.dp.toPx())
    escala.aviso?.let {
        arco(centro, radio, anguloDe(escala, it), anguloDe(escala, escala.peligro ?: escala.maximo), c.ambarTexto, 6.dp.toPx())
    }
    escala.peligro?.let {
        arco(centro, radio, anguloDe(escala, it), anguloDe(escala, escala.maximo), Marca.rojoST, 6.dp.toPx())
    }
    // Eleven ticks sit at tenths of the range, and the even ones carry labels. For example,
    // 0..8000 gives labels 0, 1600, 3200, 4800, 6400 and 8000.
    val divisiones = 10
    for (k in 0..divisiones) {
        val v = escala.minimo + (escala.maximo - escala.minimo) * k / divisiones
        val mayor = k % 2 == 0
        marca(v, mayor, if (mayor) v else null)
    }
    // The peak mark reaches 4 dp past the arc so it stands out above the track.
    if (pico != null) {
        drawLine(
            c.ambarTexto,
            pt(centro, anguloDe(escala, pico), radio - 14.dp.toPx()),
            pt(centro, anguloDe(escala, pico), radio + 4.dp.toPx()),
            3.dp.toPx(),
        )
    }
    // No needle or hub is drawn for a null or NaN value; the needle stops 18 dp short of the arc.
    if (valor != null && !valor.isNaN()) {
        val angulo = anguloDe(escala, valor)
        drawLine(escala.color(valor, c.texto), centro, pt(centro, angulo, radio - 18.dp.toPx()), 3.dp.toPx(), StrokeCap.Round)
        drawCircle(c.texto, 6.dp.toPx(), centro)
    }
}

/** Ring of segments lit up to the value, each in the scale's color for its position. */
private fun DrawScope.anilloDe(escala: Escala, valor: Double?, pico: Double?, c: Colores) {
    val centro = Offset(size.width / 2f, size.height / 2f)
    // The 12 dp margin is smaller than the needle dial's because the ring has no outside labels.
    val radio = min(size.width, size.height) / 2f - 12.dp.toPx()
    val grosor = 14.dp.toPx()

    // Angle in degrees.
    fun pt(centro: Offset, grados: Double, radio: Float): Offset {
        val angulo = grados * PI / 180.0
        return Offset((cos(angulo) * radio + centro.x).toFloat(), (sin(angulo) * radio + centro.y).toFloat())
    }

    val segmentos = 36
    // 36 segments across 270° make 7.5° each. Each is drawn at its midpoint angle, starting at
    // 135° (lower left, since y grows downward).
    val paso = 270.0 / segmentos
    val rango = escala.maximo - escala.minimo
    // Example: a value halfway up the range gives fraction 0.5, so k < 18 lights segments 0–17.
    // Each lit segment takes the scale colour of its own midpoint, not of the current value.
    val fraccion = if (valor == null || valor.isNaN()) 0.0 else ((valor - escala.minimo) / rango).coerceIn(0.0, 1.0)
    for (k in 0 until segmentos) {
        val grados = 135.0 + paso * (k + 0.5)
        val v = escala.minimo + rango * (k + 0.5) / segmentos
        val color = if (k < fraccion * segmentos) escala.color(v, c.texto) else COLOR_VACIO
        drawLine(color, pt(centro, grados, radio - grosor), pt(centro, grados, radio), 4.dp.toPx())
    }
    if (pico != null) {
        // The peak is clamped to the sweep and drawn 4 dp wider than the ring on both sides.
        val grados = 135.0 + ((pico - escala.minimo) / rango).coerceIn(0.0, 1.0) * 270.0
        drawLine(c.ambarTexto, pt(centro, grados, radio - grosor - 4.dp.toPx()), pt(centro, grados, radio + 4.dp.toPx()), 3.dp.toPx())
    }
}

/** Angle in radians of [d] on the scale: 135° at the minimum, 270° of sweep. */
fun anguloDe(escala: Escala, d: Double): Double {
    // Example on 0..100: d = 50 gives 0.5 × 270 + 135 = 270°, i.e. 3π/2, straight up on screen.
    // Out-of-range values clamp to 135° or 405°.
    val minimo = escala.minimo
    return (((d - minimo) / (escala.maximo - minimo)).coerceIn(0.0, 1.0) * 270.0 + 135.0) * PI / 180.0
}

/** Arc stroke around [centro] between two angles in radians; nothing when [hasta] ≤ [desde]. */
fun DrawScope.arco(centro: Offset, radio: Float, desde: Double, hasta: Double, color: Color, grosor: Float) {
    // drawArc works in degrees, so both the angles are converted. useCenter is false, so only the
    // stroke is drawn, inside the square bounding the circle.
    if (hasta <= desde) return
    drawArc(
        color,
        (desde * 180.0 / PI).toFloat(),
        ((hasta - desde) * 180.0 / PI).toFloat(),
        false,
        Offset(centro.x - radio, centro.y - radio),
        Size(2f * radio, 2f * radio),
        style = Stroke(grosor),
    )
}

/**
 * The bar maps values linearly onto the width and clamps them to the ends. The filled part is a
 * rounded rectangle from the left edge to the value, and aviso and peligro become 2 dp vertical
 * lines in the LED amber and red.
 */
private fun barraDe(escala: Escala, valor: Double?): DrawScope.() -> Unit = {
    fun x(v: Double): Float =
        (((v - escala.minimo) / (escala.maximo - escala.minimo)).coerceIn(0.0, 1.0) * size.width).toFloat()

    val esquinas = CornerRadius(size.height / 2f)
    drawRoundRect(COLOR_VACIO, cornerRadius = esquinas)
    if (valor != null && !valor.isNaN()) {
        drawRoundRect(escala.color(valor, Color.White), size = Size(x(valor), size.height), cornerRadius = esquinas)
    }
    escala.aviso?.let { drawLine(LED_ENCENDIDO[1], Offset(x(it), 0f), Offset(x(it), size.height), 2.dp.toPx()) }
    escala.peligro?.let { drawLine(LED_ENCENDIDO[2], Offset(x(it), 0f), Offset(x(it), size.height), 2.dp.toPx()) }
}

/** Default rpm scale: the limit rounded up to the next thousand plus one, at least 8000. */
fun escalaRpmAutomatica(d: Double): Double = max(8000.0, ceil(d / 1000.0) * 1000.0 + 1000.0)

/**
 * Values map to height with the minimum at the bottom. Timestamps are treated as milliseconds over
 * a 30 s window that ends at the last sample, with aviso and peligro drawn as horizontal guide
 * lines.
 */
private fun graficaDe(escala: Escala, historial: List<Pair<Long, Double>>, c: Colores): DrawScope.() -> Unit = {
    fun y(v: Double): Float =
        (size.height - ((v - escala.minimo) / (escala.maximo - escala.minimo)).coerceIn(0.0, 1.0) * size.height).toFloat()

    // The graph spans the 30 s up to the newest sample.
    val inicio = (historial.lastOrNull()?.first ?: 0L) - 30_000L

    fun punto(p: Pair<Long, Double>): Offset {
        // Example: newest sample at 100000 puts inicio at 70000, so a sample at 85000 gives f =
        // 0.5 and sits mid-width. Older samples are clamped to the left edge.
        val f = (p.first - inicio) / 30000f
        return Offset((size.width * f).coerceIn(0f, size.width), y(p.second))
    }

    escala.aviso?.let { drawLine(c.ambarTexto, Offset(0f, y(it)), Offset(size.width, y(it)), 1.dp.toPx()) }
    escala.peligro?.let { drawLine(Marca.rojoST, Offset(0f, y(it)), Offset(size.width, y(it)), 1.dp.toPx()) }
    if (historial.size >= 2) {
        // A single sample draws no line, because the path needs at least two points.
        val trazo = Path()
        historial.forEachIndexed { i, p ->
            val o = punto(p)
            if (i == 0) trazo.moveTo(o.x, o.y) else trazo.lineTo(o.x, o.y)
        }
        drawPath(trazo, c.texto, style = Stroke(2.dp.toPx()))
    }
}

/** Measures [texto], shrinking the font (and a set line height) so it fits in [anchoMax] px. */
fun medirHasta(medidor: TextMeasurer, texto: String, estilo: TextStyle, anchoMax: Float): TextLayoutResult {
    // The text is measured at most twice. If it is too wide, the font size (and a specified line
    // height) is scaled by anchoMax / width, e.g. 300 px into 240 px gives a factor of 0.8.
    val medida = medidor.measure(texto, estilo)
    val ancho = medida.size.width.toFloat()
    if (ancho <= anchoMax) return medida
    val factor = anchoMax / ancho
    val alturaLinea = estilo.lineHeight
    return medidor.measure(
        texto,
        estilo.copy(
            fontSize = estilo.fontSize * factor,
            lineHeight = if (alturaLinea.isSpecified) alturaLinea * factor else alturaLinea,
        ),
    )
}
