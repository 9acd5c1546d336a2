package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.unit.dp

import com.quadenix.stuner.app.Textos
import com.quadenix.stuner.app.tema.Colores
import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.ecu.Ejes
import com.quadenix.stuner.registros.Columna
import com.quadenix.stuner.registros.Grabacion

/** trazado: cada canal en su propia fila, normalizado POR CANAL a su rango, con su etiqueta y su
 *  valor en el cursor. encima van la línea del cursor (la FRACCIÓN del registro) y las marcas. */

internal val RegistrosTrazo: DrawScope.(Grabacion, List<Triple<Columna, Int, Color>>, MutableFloatState, TextStyle, Colores, TextMeasurer) -> Unit = { grabacion, leCanal, cursor, estilo, colores, mediidor ->
    val filas = grabacion.filas
    val ultimo = filas.size - 1
    val cursorIdx = (cursor.floatValue * ultimo).toInt().coerceIn(0, ultimo)
    val altoFila = size.height / leCanal.size
    /** fila ESTRECHA: márgenes chicos y la etiqueta lleva fondo propio. */
    val estrecho = altoFila < 90.dp.toPx()
    val margenSup = if (estrecho) 5.dp.toPx() else 22.dp.toPx()
    val margenInf = if (estrecho) 10.dp.toPx() else 30.dp.toPx()
    leCanal.forEachIndexed { fila, (col, idx, color) ->
        val base = fila * altoFila
        /** cada canal se NORMALIZA a su PROPIO rango dentro de su fila; los NaN no cuentan. */
        val serie = filas.map { it[idx] }
        // Min and max skip NaN samples. An all-NaN channel falls back to min 0 and max 1.
        val min = serie.filter { !it.isNaN() }.minOrNull() ?: 0.0
        // A flat channel gives a range of 0, which is forced to 1 so the division below stays
        // finite.
        val rango = ((serie.filter { !it.isNaN() }.maxOrNull() ?: 1.0) - min)
            .let { if (it > 0.0) it else 1.0 }
        /** cada canal en su FILA: separador sutil + trazo con el MISMO color que su etiqueta. */
        drawRect(colores.fila, topLeft = Offset(0f, base + 2f), size = Size(size.width, altoFila - 4f))
        val trazo = Path()
        var empezado = false
        filas.forEachIndexed { i, fila2 ->
            val v = fila2[idx]
            // NaN samples are skipped. The next valid sample joins with lineTo, so gaps are
            // bridged rather than broken.
            if (v.isNaN()) return@forEachIndexed
            val x = size.width * i / ultimo.toFloat()
            // With values 10..30, min is 10 and range is 20, so v=25 gives n = 1 - 15/20 = 0.25.
            // The maximum goes to the top.
            val n = 1.0 - (v - min) / rango
            // n=0 lands at base+margenSup. n=1 lands at base+altoFila-margenInf+margenSup, which
            // is 8dp above the row's bottom when wide and 5dp when narrow.
            val y = (n * (altoFila - margenInf) + (base + margenSup)).toFloat()
            // The first valid point must use moveTo, or the path would start from the origin.
            if (!empezado) {
                trazo.moveTo(x, y)
                empezado = true
            } else trazo.lineTo(x, y)
        }
        drawPath(trazo, color, style = Stroke(width = 1.8f.dp.toPx()))
        /** ETIQUETA del canal en SU color + su valor AL CURSOR; los ceros decimales sobrantes se
         *  quitan y la unidad "O2" no se muestra. */
        val etiqueta = nombreCanalVisor(col) + "  " +
            Ejes.formatear(filas[cursorIdx][idx], col.decimales).let { s -> if (s.contains('.')) s.trimEnd('0').trimEnd('.') else s } + (if (col.unidades.trim() == "O2") "" else Textos.unidad(col.unidades)).let { u -> if (u.isNotBlank()) " $u" else "" }
        /** en rama estrecha la etiqueta se MIDE para ponerle un fondo del color de la fila y que
         *  el trazo no se lea por debajo. */
        val medida = mediidor.measure(etiqueta, estilo.copy(color = color))
        // The background is drawn before the text so the label stays on top of it.
        if (estrecho) {
            drawRect(colores.fila.copy(alpha = 0.85f), Offset(4.dp.toPx(), base + 3.dp.toPx()),
                Size(medida.size.width + 8.dp.toPx(), medida.size.height + 4.dp.toPx()))
        }
        drawText(medida, topLeft = Offset(8.dp.toPx(), base + 5.dp.toPx()))
    }
    /** cursor: línea blanca vertical en la X de la FRACCIÓN. */
    drawLine(Color.White.copy(alpha = 0.8f), Offset(cursor.floatValue * size.width, 0f),
        Offset(cursor.floatValue * size.width, size.height), strokeWidth = 1.5f.dp.toPx())
    /** las MARCAS: líneas ambarinas de arriba abajo en la X de cada marca. */
    grabacion.marcas.forEach { (idx, _) ->
        val x = size.width * idx / ultimo.coerceAtLeast(1)
        // Marks use ultimo held at least 1, so a single-row recording does not divide by zero.
        drawLine(Marca.ambar, Offset(x, 0f), Offset(x, size.height), strokeWidth = 1f.dp.toPx())
    }
}
