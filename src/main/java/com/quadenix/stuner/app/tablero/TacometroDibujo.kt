package com.quadenix.stuner.app.tablero

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import kotlin.math.cos
import kotlin.math.sin

// Lo que MedidorCacheDibujo llama para el tacómetro de aguja y ningún archivo declara.

/** Ángulo en radianes de [rpm] sobre la escala de 0 a [rango]: 135° en cero, 270° de barrido. */
fun anguloTacometro(rango: Double, rpm: Double): Double = Math.toRadians(135.0 + 270.0 * (rpm / rango))

/** Punto a [distancia] de [centro] en la dirección de [angulo]. */
fun puntoTacometro(centro: Offset, angulo: Double, distancia: Float): Offset =
    Offset(centro.x + (cos(angulo) * distancia).toFloat(), centro.y + (sin(angulo) * distancia).toFloat())

/** Dibuja el tacómetro con las marcas y etiquetas ya medidas (ver [DibujoMedidor]). */
fun DrawScope.dibujoMedidor(
    centro: Offset,
    radio: Float,
    limite: Double,
    maximo: Double,
    marcas: List<Triple<Boolean, Offset, Offset>>,
    colores: com.quadenix.stuner.app.tema.Colores,
    etiquetas: List<Pair<TextLayoutResult, Offset>>,
    aguja: MutableState<() -> Double>,
    medidor: TextMeasurer,
    valor: MutableState<Double>,
    estilo: TextStyle,
    unidad: TextLayoutResult,
) = DibujoMedidor(medidor, colores, centro, radio, limite, maximo, aguja, valor, unidad, estilo, marcas, etiquetas)(this)
