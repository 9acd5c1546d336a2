package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.quadenix.stuner.app.tema.Colores
import com.quadenix.stuner.app.tema.panel
import com.quadenix.stuner.ecu.ContextoEcu
import com.quadenix.stuner.ini.Curva
import com.quadenix.stuner.ini.Magnitud
import kotlin.math.roundToInt

class CurvaLambda8(val valores: DoubleArray, val curva: Curva, val ecu: ContextoEcu, val valores1: DoubleArray, val estado: MutableIntState, val colores: Colores, val medidor: TextMeasurer, val indice: Int, val estilo: TextStyle, val indice1: Int, val valores2: DoubleArray?, val limite: Double?, val presion: VistaPresion) {
    /** El panel de la curva; [expandido] (lado a lado) le da el alto que quede, si no 240 dp. */
    @Composable
    operator fun invoke(modifier: Modifier, expandido: Boolean) {
        val eje: Triple<*, *, *>? = curva.ejeY
        Column(
            Modifier.fillMaxWidth().then(modifier).panel(14.dp).padding(12.dp),
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start,
        ) {
            // Lower bound: the smaller of the data minimum and the axis minimum (or the data minimum if the axis has none)
            val minimoDatos = this@CurvaLambda8.valores.minOrNull() ?: 0.0
            val primero = if (eje != null) eje.first as Magnitud? else null
            // Axis bounds pass through presion.mostrar, so they are compared in displayed units.
            // For example, data 0.8..1.1 with axis 0.7..1.2 gives 0.7..1.2.
            val minimoEje = if (primero != null) this@CurvaLambda8.presion.mostrar(primero.valor(this@CurvaLambda8.ecu)) else this@CurvaLambda8.valores.minOrNull() ?: 0.0
            val minimo = Math.min(minimoDatos, minimoEje)
            // Upper bound: the larger of the data maximum and the axis maximum (or the data maximum if the axis has none)
            val maximoDatos = this@CurvaLambda8.valores.maxOrNull() ?: 1.0
            val segundo = if (eje != null) eje.second as Magnitud? else null
            val maximoEje = if (segundo != null) this@CurvaLambda8.presion.mostrar(segundo.valor(this@CurvaLambda8.ecu)) else this@CurvaLambda8.valores.maxOrNull() ?: 1.0
            val maximo = Math.max(maximoDatos, maximoEje)
            val sizeModifier = if (expandido) Modifier.weight(1f) else Modifier.height(240.dp)
            // The pointer handler restarts only when the size of valores1 changes. A tap picks the
            // point whose column is nearest, with the same margins that DibujoCurva draws with.
            val pointerModifier = sizeModifier.fillMaxWidth().pointerInput(this@CurvaLambda8.valores1.size) {
                detectTapGestures { toque ->
                    val n = this@CurvaLambda8.valores1.size
                    if (n == 0) return@detectTapGestures
                    val izq = 34.dp.toPx()
                    val ancho = size.width - izq - 8.dp.toPx()
                    this@CurvaLambda8.estado.intValue = ((toque.x - izq) / ancho * (n - 1).coerceAtLeast(1)).roundToInt().coerceIn(0, n - 1)
                }
            }
            // This lists every value the draw lambda captures; leaving one out would keep drawing
            // with a stale copy. The axis and pressure inputs enter through minimo and maximo.
            val canvasBlock = remember(this@CurvaLambda8.valores1, maximo, minimo, this@CurvaLambda8.colores, this@CurvaLambda8.medidor, this@CurvaLambda8.indice, this@CurvaLambda8.estilo, this@CurvaLambda8.indice1, this@CurvaLambda8.valores2, this@CurvaLambda8.valores, this@CurvaLambda8.estado, this@CurvaLambda8.limite) {
                DibujoCurva(minimo, maximo, this@CurvaLambda8.colores, this@CurvaLambda8.medidor, this@CurvaLambda8.indice, this@CurvaLambda8.estilo, this@CurvaLambda8.valores1, this@CurvaLambda8.indice1, this@CurvaLambda8.valores2, this@CurvaLambda8.valores, this@CurvaLambda8.limite, this@CurvaLambda8.estado)
            }
            Canvas(pointerModifier, onDraw = canvasBlock)
        }
    }
}
