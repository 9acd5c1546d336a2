/*
 * Two builders for the GPS meter screens that return composable Row and Column content. The first
 * shows a milestone's time in seconds, followed by the recorded speed in the user's speed unit
 * when one exists, or a dimmed dash when there is no time. The second walks (key, title) pairs and
 * looks up each gauge in the .ini definition and its live channel value. It draws one row per
 * gauge with an LED, its caution range and the value, colored by the gauge's limits.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tema.Colores
import com.quadenix.stuner.app.tema.Led
import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.app.tema.cuerpo
import com.quadenix.stuner.app.tema.num
import com.quadenix.stuner.ecu.ContextoEcu
import com.quadenix.stuner.ecu.DatosVivos
import com.quadenix.stuner.ecu.Ejes
import com.quadenix.stuner.ini.DefinicionIni
import com.quadenix.stuner.medidor.Hito
import com.quadenix.stuner.medidor.MedidorDesempeno
import com.quadenix.stuner.unidades.Velocidad

import kotlin.Pair

/** Tiempo de un hito y, si se conoce, la velocidad alcanzada en él. */
fun MedidorGpsLambda62(s: Double?, t: Colores, d: MedidorDesempeno, hito: Hito, app: EstadoApp): @Composable RowScope.() -> Unit = {
    val v = if (s != null) {
        // This lookup can be null when the meter stored no speed for this milestone, and then only
        // the time is shown.
        val mejor = d.velocidades[hito]
        "${seg(s)} s" + (if (mejor != null) " · ${kmh(mejor, velocidadVista(app))} ${if (app.unidades.velocidad == Velocidad.MPH) "mph" else "km/h"}" else "")
    } else "—"
    Text(v, style = num(19.sp, if (s != null) t.texto else t.apagado))
    Spacer(Modifier.width(8.dp))
}

/** Medidores del .ini con su valor en vivo, coloreado según los límites de alerta y peligro. */
fun MedidorGpsLambda62(lista: List<Pair<String, String>>, ini: DefinicionIni, ecu: ContextoEcu, t: Colores, vivos: MutableState<DatosVivos?>): @Composable ColumnScope.() -> Unit = {
    for ((clave, titulo) in lista) {
        // Keys with no gauge in the .ini are skipped, so they produce no row, not an empty one.
        val medidor = ini.medidores[clave] ?: continue
        val dec = medidor.decimalesEscala
        // Reading the MutableState here makes the content recompose when live data arrives. The
        // row is omitted until a snapshot exists that contains this channel.
        val valor = vivos.value?.valores?.get(medidor.canal) ?: continue
        // The limits are resolved against the ECU context on every composition rather than stored
        // as constants.
        val peligroBajo = medidor.peligroBajo.valor(ecu)
        val alertaBaja = medidor.alertaBaja.valor(ecu)
        val alertaAlta = medidor.alertaAlta.valor(ecu)
        val peligroAlto = medidor.peligroAlto.valor(ecu)
        // Danger is checked before alert, and the bounds are inclusive. With limits 10/20/80/90, a
        // value of 95 or 10 is red, 80 is amber and 50 is green.
        val color = if (valor <= peligroBajo || valor >= peligroAlto) Marca.rojo
            else if (valor <= alertaBaja || valor >= alertaAlta) Marca.ambar
            else Marca.verde
        Row(
            Modifier.fillMaxWidth().background(t.fila).padding(horizontal = 14.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Led(color)
            Spacer(Modifier.width(10.dp))
            // The weight fills the space between the LED and the value, which pushes the value to
            // the right edge.
            Column(Modifier.weight(1f)) {
                Text(titulo, style = cuerpo(14.sp, FontWeight.SemiBold))
                Text(
                    "Cuidado bajo ${Ejes.formatear(alertaBaja, dec)} o sobre ${Ejes.formatear(alertaAlta, dec)}",
                    style = cuerpo(11.5.sp, color = t.tenue)
                )
            }
            // The value uses decimalesValor, while the caution text above uses decimalesEscala, so
            // the two can show different precision.
            Text(Ejes.formatear(valor, medidor.decimalesValor), style = num(20.sp, color))
        }
    }
    Text(
        "Los l\u00edmites vienen de los medidores del .ini del firmware. El dashboard tambi\u00e9n pinta en \u00e1mbar o rojo los datos fuera de rango.",
        style = cuerpo(12.5.sp, color = t.tenue)
    )
}
