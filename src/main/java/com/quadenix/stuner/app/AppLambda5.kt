/*
 * Bundles many small one-argument functions into one class, and the id fixed at construction picks
 * which when branch each call runs. Most branches cast the untyped argument to the type they
 * expect, so a mismatched argument throws ClassCastException. Branches build Spanish labels, pull
 * a field from an event, pass point, pair or cell, or draw into a DrawScope, and any id not listed
 * falls to the else branch, which negates a cell's y.
 */
package com.quadenix.stuner.app

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.drawscope.DrawScope

import com.quadenix.stuner.app.pantallas.BANDERA
import com.quadenix.stuner.app.pantallas.Celda
import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.ecu.Comparar.Diferencia
import com.quadenix.stuner.ecu.EventoTrigger
import com.quadenix.stuner.ini.FiltroAnalisis
import com.quadenix.stuner.medidor.PuntoPasada

import kotlin.math.floor
import kotlin.math.max

class AppLambda5(val `$id`: Int) : Function1<Any, Any?> {
  override fun invoke(p0: Any): Any? {
    return when (`$id`) {
      0 -> (p0 as Pair<*, *>).first
      1 -> "Enriquecimiento por aceleración"
      2 -> "Recién arrancado (ASE)"
      3 -> "Corte de inyección"
      4 -> {
        // Whole values print without a decimal part, so 30.0 gives "Acelerador a más del 30 %"
        // while 30.5 keeps "30.5".
        val v = (p0 as FiltroAnalisis).valor
        "Acelerador a más del ${if (v == floor(v)) v.toLong().toString() else v.toString()} %"
      }
      5 -> {
        val v = (p0 as FiltroAnalisis).valor
        "Menos de ${if (v == floor(v)) v.toLong().toString() else v.toString()} rpm"
      }
      6 -> {
        val (constante, valor) = p0 as Map.Entry<*, *>
        "$constante=$valor"
      }
      // Ids 7, 8 and 10 to 12 ignore the argument and return Unit.
      7 -> Unit
      8 -> Unit
      9 -> (p0 as Int) + 1
      10 -> Unit
      11 -> Unit
      12 -> Unit
      13 -> {
        (p0 as GraphicsLayerScope).compositingStrategy = CompositingStrategy.Offscreen
        Unit
      }
      14 -> with(p0 as DrawScope) {
          drawRect(Color(0xFF0C0E11))
          // A radial gradient is laid over the flat fill; for a 400 by 800 area its center is
          // (200, 360) and its radius 440.
          drawRect(
            brush = Brush.radialGradient(
              colors = listOf(Color(0xFF141922), Color(0xFF0C0E11)),
              center = Offset(x = size.width / 2f, y = size.height * 0.45f),
              radius = max(size.width, size.height) * 0.55f,
            )
          )
        }
      15 -> with(p0 as DrawScope) {
          // Weights 1, 1, 2, 1, 1 sum to 6, so the five stripes span the full width: at 600 wide
          // they are 100, 100, 200, 100 and 100, and BANDERA needs at least five colors.
          var x = 0f
          (listOf(1f, 1f, 2f, 1f, 1f)).forEachIndexed { i, w ->
            val anchura = size.width * w / 6f
            drawRect(
              color = BANDERA[i],
              topLeft = Offset(x, 0f),
              size = Size(anchura, size.height),
            )
            x += anchura
          }
        }
      16 -> -(p0 as Int)
      17 -> with(p0 as DrawScope) {
          val w = size.width
          val h = size.height
          drawPath(
            path = Path().apply {
              // Triangle with its apex at the top center and its base along the bottom edge.
              moveTo(w / 2f, 0f)
              lineTo(w, h)
              lineTo(0f, h)
              close()
            },
            color = Marca.azul,
          )
        }
      18 -> p0 as Int
      19 -> "Desde ${p0 as String}"
      20 -> "Motor desde ${p0 as String}"
      21 -> "Acelerador hasta ${p0 as String}"
      22 -> (p0 as EventoTrigger).primaria
      23 -> (p0 as EventoTrigger).secundaria
      24 -> (p0 as EventoTrigger).tercera
      25 -> (p0 as PuntoPasada).rpm
      26 -> (p0 as PuntoPasada).kmh
      // Masking with 255 maps signed bytes onto 0 to 255, so -1 gives "ff"; padStart pads with a
      // space, so 10 gives " a".
      27 -> (p0 as Byte).toInt().and(255).toString(16).padStart(2)
      28 -> with(p0 as Diferencia) {
            val valor = despues
            // This one constant reads as on or off instead of quoting its new value.
            if (constante.nombre == "enable_secondarySerial") {
              if (valor == "Enable") "encendido" else "apagado"
            } else {
              "en «${Textos.es(valor)}»"
            }
          }
      else -> -(p0 as Celda).y
    }
  }
}
