/*
 * Renders an editor for a curve whose points pair a load value in valores with a pressure value in
 * valoresPresion at the same index. The shared selector state picks the current point, and the
 * header row, the adjust buttons and the highlighted list row all read it. The arrows, the list
 * rows and the adjust buttons act on that point, with the value buttons given the step and limits
 * already in display units. valoresPresion must be at least as long as valores, since both are
 * read with the same index.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tema.Colores
import com.quadenix.stuner.app.tema.DecrementoIntState
import com.quadenix.stuner.app.tema.Fila
import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.app.tema.LocalColores
import com.quadenix.stuner.app.tema.cuerpo
import com.quadenix.stuner.app.tema.num
import com.quadenix.stuner.app.tema.BotonPanel
import com.quadenix.stuner.ecu.ContextoEcu
import com.quadenix.stuner.ecu.Ejes
import com.quadenix.stuner.ini.Arreglo
import com.quadenix.stuner.ini.DefinicionIni

@Composable
internal fun EditorCurva(
    valores: DoubleArray,
    presion: VistaPresion,
    arreglo: Arreglo,
    ecu: ContextoEcu,
    decimales: Int,
    unidades: String,
    valoresPresion: DoubleArray,
    decimalesPresion: Int,
    unidadesPresion: String,
    selector: androidx.compose.runtime.MutableIntState,
    app: EstadoApp,
    ini: DefinicionIni,
    etiquetas: List<String>,
    colores: Colores,
) {
    // Without this return, an empty curve would make coerceIn below get a range of 0 to -1, which
    // throws.
    if (valores.isEmpty()) return
    // Clamps a selection left over from a longer curve, so a stored 7 with 5 points shows point 4.
    val indice = selector.intValue.coerceIn(0, valores.size - 1)
    // La fila del seleccionado muestra su carga y su presión.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
            "${etiquetas.getOrNull(0) ?: "X"} ${Ejes.formatear(valores[indice], decimales)} $unidades",
            style = cuerpo(13.sp, FontWeight.SemiBold, colores.tenue),
            modifier = Modifier.weight(1f),
        )
        Text(
            Ejes.formatear(valoresPresion[indice], decimalesPresion),
            style = num(30.sp, LocalColores.current.ambarTexto),
        )
        Text(
            " $unidadesPresion",
            style = cuerpo(12.sp, FontWeight.SemiBold, colores.tenue),
        )
    }
    // Paso de ajuste y límites, ya en la unidad mostrada.
    val paso = Ejes.paso(arreglo, ecu) * presion.factor
    // The ECU limits are converted through presion.mostrar, just as the step above is scaled by
    // presion.factor, so both match the values the user sees.
    val (minimo, maximo) = Ejes.limites(arreglo, ecu)
    val limiteBajo = presion.mostrar(minimo.toDouble())
    val limiteAlto = presion.mostrar(maximo.toDouble())
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        BotonPanel("◀", Modifier.weight(0.8f), onClick = DecrementoIntState(selector, indice))
        BotonPanel("−", Modifier.weight(1f)) {
            // This handler is built with the current clamped index, and the last argument is 0
            // here and 1 for the plus button.
            AjusteCelda(app, arreglo, indice, presion, valoresPresion, paso, limiteBajo, limiteAlto, 0)()
        }
        BotonPanel("Fijar", Modifier.weight(1.3f)) { AbrirEditorCurva(app, indice, valoresPresion, unidadesPresion, limiteBajo, limiteAlto, paso, decimalesPresion, ini, arreglo, presion)() }
        BotonPanel("+", Modifier.weight(1f)) {
            AjusteCelda(app, arreglo, indice, presion, valoresPresion, paso, limiteBajo, limiteAlto, 1)()
        }
        BotonPanel("▶", Modifier.weight(0.8f)) {
            // The modulo wraps forward from the last point to the first, so with 5 points index 4
            // goes to 0.
            selector.intValue = (indice + 1) % valores.size
        }
    }
    // Una fila por cada punto de la curva.
    Spacer(Modifier.height(4.dp))
    // Each row shows its load as the label and its pressure on the right, and the selected index
    // is drawn with Marca.azul instead of the line colour.
    valores.forEachIndexed { i, carga ->
        val etiqueta = "${Ejes.formatear(carga, decimales)} $unidades"
        Fila(
            etiqueta, null, if (i == indice) Marca.azul else colores.linea,
            onClick = SeleccionarPunto(
                i, app, selector, valoresPresion, decimalesPresion, unidadesPresion, valores, etiqueta,
                limiteBajo, limiteAlto, paso, decimales, ini, arreglo, presion,
            ),
        ) { Text("${Ejes.formatear(valoresPresion[i], decimalesPresion)} $unidadesPresion", style = num(16.sp)) }
    }
}
