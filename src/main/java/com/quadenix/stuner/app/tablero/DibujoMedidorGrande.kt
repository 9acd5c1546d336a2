/*
 * Paints a large gauge for an Escala in one of two styles picked by estilo: a needle dial with
 * zone arcs, ticks, an optional target marker and a needle, or a ring of 48 segments lit up to the
 * current value. The center is horizontally centered and 166 dp from the top, with a fixed 128 dp
 * radius, so the drawing does not follow the canvas height. A null or NaN valor draws no needle
 * and leaves every ring segment dimmed.
 */
package com.quadenix.stuner.app.tablero

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp

import com.quadenix.stuner.app.tema.Colores
import com.quadenix.stuner.app.tema.Marca

import kotlin.math.PI
import kotlin.math.min

class DibujoMedidorGrande(val estilo: EstiloMedidor, val measurer: TextMeasurer, val style: TextStyle, val escala: Escala, val valor: Double?, val objetivo: Double?, val colores: Colores): (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        with(scope) {
            // v starts at escala.minimo. The plain tick loop advances it as its cursor, while the
            // vacío and ring branches read it as the minimum.
            var v = escala.minimo
            val centro = Offset(size.width / 2f, 166.dp.toPx())
            val radio = 128.dp.toPx()
            if (estilo == EstiloMedidor.AGUJA) {
                val linea = colores.linea
                // Arco de fondo: vacío, azul, ámbar y rojo.
                val grosor = 9.dp.toPx()
                val r = radio - 4.dp.toPx()
                val vac = escala.vacio
                val vMax = escala.maximo
                val pasoMayor = escala.paso
                val pasoMenor = pasoMayor / 5.0
                // Zero is clamped into [minimo, maximo]. A negative minimo gives a vacío arc from
                // minimo to 0; otherwise that arc has zero length. coerceIn throws
                // IllegalArgumentException when minimo exceeds maximo.
                val secAguja = 0.0.coerceIn(v, vMax)
                arco(
                    scope,
                    centro,
                    r,
                    anguloDe(escala, v),
                    anguloDe(escala, secAguja),
                    COLOR_VACIO,
                    grosor,
                )
                val inicioCat = secAguja
                // A missing aviso or peligro falls back to maximo, which shrinks the amber or red
                // arc to nothing, and blue ends at the earlier cut. Example: minimo -1, maximo 2,
                // aviso 1.5 and peligro 1.8 give vacío -1 to 0, blue 0 to 1.5, amber 1.5 to 1.8
                // and red 1.8 to 2.
                val corteAviso = escala.aviso ?: vMax
                val corteRojo = escala.peligro ?: vMax
                val finAguja = min(corteAviso, corteRojo)
                arco(scope, centro, r, anguloDe(escala, inicioCat), anguloDe(escala, finAguja), Marca.azul, grosor)
                arco(
                    scope,
                    centro,
                    r,
                    anguloDe(escala, corteAviso),
                    anguloDe(escala, corteRojo),
                    Marca.ambar,
                    grosor,
                )
                arco(
                    scope,
                    centro,
                    r,
                    anguloDe(escala, corteRojo),
                    anguloDe(escala, vMax),
                    Marca.rojo,
                    grosor,
                )
                // Marcas cada `pasoMenor`; marca mayor con etiqueta cada `pasoMayor`.
                if (vac == null) {
                    var i = 0
                    // Half a minor step of slack keeps the last tick despite rounding in repeated
                    // addition. Minimo 0, paso 1000 and maximo 8000 give a 200 step and 41 ticks,
                    // with 0, 1000 … 8000 drawn as major and labeled.
                    while (v <= vMax + pasoMenor / 2.0) {
                        val mayor = i % 5 == 0
                        marcaAguja(
                            scope,
                            linea,
                            escala,
                            radio,
                            measurer,
                            style,
                            centro,
                            v = v,
                            mayor = mayor,
                            etiqueta = if (mayor) v else null,
                        )
                        i++
                        v += pasoMenor
                    }
                } else {
                    // Sección izquierda (vacío), mapeada por el escalón. De más cerca de 0 a más lejos.
                    val pasoVacIzq = escala.pasoVacio
                    val pasoVacDer = pasoMayor
                    var escalon = pasoVacIzq / 5.0
                    val finIzq = vac * -v
                    // Counting from 1 leaves the zero tick to the right-hand loop. Each tick sits
                    // at scale value -escalon/vac but is labeled with escalon, and finIzq is the
                    // escalon that reaches minimo. Example: minimo -1, vac 30 and pasoVacio 10
                    // give escalon 2, 4 … 30 at -1/15 … -1, with labels 10, 20 and 30 at -1/3,
                    // -2/3 and -1.
                    var i = 1
                    while (escalon <= pasoVacIzq / 5.0 / 2.0 + finIzq) {
                        val vv = -escalon / vac
                        val mayor = i % 5 == 0
                        marcaAguja(
                            scope = scope,
                            colorLinea1 = linea,
                            escala = escala,
                            radio = radio,
                            measurer = measurer,
                            estilo = style,
                            centro = centro,
                            v = vv,
                            mayor = mayor,
                            etiqueta = if (mayor) escalon else null,
                        )
                        escalon += pasoVacIzq / 5.0
                        i++
                    }
                    var u = 0.0
                    var j = 0
                    // The right section steps by a fifth of pasoMayor starting from 0, not from
                    // minimo, with the same half-step slack at vMax.
                    while (u <= vMax + pasoVacDer / 5.0 / 2.0) {
                        val mayor = j % 5 == 0
                        marcaAguja(
                            scope,
                            linea,
                            escala,
                            radio,
                            measurer,
                            style,
                            centro,
                            v = u,
                            mayor = mayor,
                            etiqueta = if (mayor) u else null,
                        )
                        j++
                        u += pasoVacDer / 5.0
                    }
                }
                // Draws an amber triangle with its tip 2 dp outside radio and its base corners 12
                // dp outside at ±0.05 rad, so it points inward at objetivo.
                if (objetivo != null) {
                    val ang = anguloDe(escala, objetivo)
                    val tip = puntoAguja(centro, ang, radio + 2.dp.toPx())
                    val c1 = puntoAguja(centro, ang - 0.05, radio + 12.dp.toPx())
                    val c2 = puntoAguja(centro, ang + 0.05, radio + 12.dp.toPx())
                    drawPath(Path().apply {
                        moveTo(tip.x, tip.y); lineTo(c1.x, c1.y); lineTo(c2.x, c2.y); close()
                    }, Marca.ambar,)
                }
                if (valor != null && !valor.isNaN()) {
                    val ang = anguloDe(escala, valor)
                    // The tip sits 20 dp inside radio and the tail 18 dp past the center. The dark
                    // 8 dp stroke under the white 3.5 dp stroke forms an outline.
                    val tip = puntoAguja(centro, ang, radio - 20.dp.toPx())
                    val base = puntoAguja(centro, ang + PI, 18.dp.toPx())
                    drawLine(
                        Color(0xFF0C0E11),
                        base,
                        tip,
                        8.dp.toPx(),
                        StrokeCap.Round,
                    )
                    drawLine(
                        Color.White,
                        base,
                        tip,
                        3.5f.dp.toPx(),
                        StrokeCap.Round,
                    )
                }
                drawCircle(Color(0xFF20252C), 11.dp.toPx(), centro)
                drawCircle(
                    Color(0xFF59616D),
                    11.dp.toPx(),
                    centro,
                    style = Stroke(2.dp.toPx()),
                )
            } else {
                val grosorAnillo = radio * 0.16f
                for (i in 0 until 48) {
                    // Segment i stands for minimo + (maximo - minimo)·i/48. Values below zero pass
                    // COLOR_VACIO to escala.color as the base color, and all others pass blue.
                    val vs = v + (escala.maximo - v) * i / 48.0
                    val base = if (vs < 0) COLOR_VACIO else Marca.azul
                    var color = escala.color(vs, base)
                    // Only segments strictly below valor stay lit. The rest drop to alpha 0.12 for
                    // blue or vacío and 0.22 for other colors. Example: minimo 0, maximo 8000 and
                    // valor 3000 light segments 0 to 17, because segment 18 equals 3000.
                    if (valor == null || valor.isNaN() || !(vs < valor)) color =
                        color.copy(alpha = if (color == Marca.azul || color == COLOR_VACIO) 0.12f else 0.22f)
                    // Each 5.625° slot (270/48) is filled from 12% to 88% of its width, leaving
                    // 1.35° gaps; segment 0 spans 135.675° to 139.95°. The band is 16% of radio
                    // thick.
                    val a0 = 135.0 + 270.0 * (i + 0.12) / 48.0
                    val a1 = 135.0 + 270.0 * (i + 0.88) / 48.0
                    drawPath(Path().apply {
                        val p0 = puntoAnillo(centro, a0, radio)
                        val p1 = puntoAnillo(centro, a1, radio)
                        val p2 = puntoAnillo(centro, a1, radio - grosorAnillo)
                        val p3 = puntoAnillo(centro, a0, radio - grosorAnillo)
                        moveTo(p0.x, p0.y); lineTo(p1.x, p1.y); lineTo(p2.x, p2.y)
                        lineTo(p3.x, p3.y); close()
                    }, color,)
                }
            }
        }
    }
}
