package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tema.Colores
import com.quadenix.stuner.app.tema.cuerpo
import com.quadenix.stuner.app.tema.num
import com.quadenix.stuner.medidor.Hito
import com.quadenix.stuner.medidor.Pasada
import com.quadenix.stuner.unidades.Velocidad

/** Tiempo de una pasada y la velocidad que tenía en el hito. */
fun MedidorGpsLambda63(valor: Double, grande: Boolean, pasada: Pasada, hito: Hito, t: Colores, app: EstadoApp): @Composable RowScope.() -> Unit = {
    Text(seg(valor), style = num(if (grande) 22.sp else 18.sp))
    val v = pasada.velocidades[hito]
    val vStr = if (v != null) "  ${kmh(v, velocidadVista(app))} ${if (app.unidades.velocidad == Velocidad.MPH) "mph" else "km/h"}" else "  s"
    Text(vStr, Modifier.width(78.dp), style = cuerpo(12.sp, color = t.tenue))
}
