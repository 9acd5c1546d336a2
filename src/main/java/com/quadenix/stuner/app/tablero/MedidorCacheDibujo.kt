/*
 * Returns a CacheDrawScope block that computes the dial's center, radius, tick endpoints and label
 * layouts once per cache build, then calls dibujoMedidor with them on every draw. Ticks are placed
 * every 500 rpm from 0 to rango, and every 1000 is major and labeled in thousands.
 */
package com.quadenix.stuner.app.tablero

import androidx.compose.runtime.MutableState
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.draw.DrawResult
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle

import com.quadenix.stuner.app.tema.Colores

import kotlin.math.min

fun MedidorCacheDibujo(
    rango: Double,
    measurer: TextMeasurer,
    estiloEtiqueta: TextStyle,
    valor: Double,
    colores: Colores,
    estiloRpm: TextStyle,
    estado: MutableState<() -> Double>,
    estadoSecundario: MutableState<Double>,
    estiloTitulo: TextStyle,
): CacheDrawScope.() -> DrawResult {
    return {
        val centro = Offset(size.width / 2, size.height * 0.55f)
        val radio = min(size.width * 0.40f, size.height * 0.46f)
        // Pre-calcula las marcas y mide las etiquetas una sola vez para el dibujo.
        val marcas = ArrayList<Triple<Boolean, Offset, Offset>>()
        val etiquetas = ArrayList<Pair<TextLayoutResult, Offset>>()
        var rpm = 0.0
        // The extra 1.0 keeps the final tick when rango is a multiple of 500. With rango 8000 this
        // yields 17 ticks, 9 of them major, labeled 0 to 8.
        while (rpm <= 1.0 + rango) {
            val mayor = rpm % 1000.0 == 0.0
            val ang = anguloTacometro(rango, rpm)
            val a = puntoTacometro(centro, ang, radio - 14f * density)
            // Ticks run inward from 14 dp inside radio, down to 28 dp for major ticks and 21 dp
            // for minor ones; multiplying by density turns dp into pixels.
            val b = puntoTacometro(centro, ang, radio - if (mayor) 28f * density else 21f * density)
            marcas.add(Triple(mayor, a, b))
            if (mayor) {
                val k = (rpm / 1000.0).toInt()
                // Labels at or above valor are red, and each one is centered on a point 16 dp
                // outside radio.
                val color = if (rpm >= valor) Color(0xFFFF6B6E) else colores.tenue
                val tr = measurer.measure(k.toString(), estiloEtiqueta.copy(color = color))
                val pos = puntoTacometro(centro, anguloTacometro(rango, rpm), radio + 16f * density)
                etiquetas.add(tr to Offset(pos.x - tr.size.width / 2, pos.y - tr.size.height / 2))
            }
            rpm += 500.0
        }
        val rpmLayout = measurer.measure("rpm", estiloRpm)
        // Only this block runs on each draw. It reuses the lists and layouts built above, so text
        // is measured only when the cache is rebuilt.
        onDrawWithContent {
            dibujoMedidor(
                centro,
                radio,
                valor,
                rango,
                marcas,
                colores,
                etiquetas,
                estado,
                measurer,
                estadoSecundario,
                estiloTitulo,
                rpmLayout,
            )
        }
    }
}
