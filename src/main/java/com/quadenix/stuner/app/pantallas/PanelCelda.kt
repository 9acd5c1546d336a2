package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tema.BotonSecundario
import com.quadenix.stuner.app.tema.LocalColores
import com.quadenix.stuner.app.tema.cuerpo
import com.quadenix.stuner.app.tema.disp
import com.quadenix.stuner.avisos.NivelAviso
import com.quadenix.stuner.ecu.Ejes
import com.quadenix.stuner.ini.Arreglo
import com.quadenix.stuner.ini.Tabla3D

/**
 * El panel de la celda elegida: su valor (o cuántas celdas hay en el rango) y los cambios
 * que se le aplican: bajar o subir un paso, subir o bajar en %, fijar un valor e interpolar el rango.
 */
@Composable
fun PanelCelda(
    app: EstadoApp,
    tabla: Tabla3D,
    arreglo: Arreglo,
    ejeX: DoubleArray,
    ejeY: DoubleArray,
    valores: DoubleArray,
    pesos: DoubleArray,
    decimales: Int,
    sufijo: String,
    conjunto: Set<Int>,
    presionX: VistaPresion,
    presionY: VistaPresion,
    presionZ: VistaPresion,
    compacta: Boolean = false,
) {
    val c = LocalColores.current
    val columnas = ejeX.size
    val ecu = app.sesion.contexto
    // Los límites y el paso de la constante, en unidades de la ECU.
    val (minimo, maximo) = if (ecu != null) Ejes.limites(arreglo, ecu) else Pair(Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY)
    val paso = if (ecu != null) Ejes.paso(arreglo, ecu) else 1.0
    val seleccion = conjunto.filter { columnas > 0 && it in valores.indices }
        .map { Celda(it % columnas, it / columnas) }.toSet()
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = if (compacta) 6.dp else 12.dp)) {
        val titulo = when (seleccion.size) {
            0 -> "Toca una celda"
            1 -> seleccion.first().let { Ejes.formatear(presionZ.mostrar(valores[it.y * columnas + it.x]), presionZ.decimales(decimales)) + " " + sufijo }
            else -> "${seleccion.size} celdas"
        }
        Text(titulo, style = disp(22.sp))
        seleccion.singleOrNull()?.let {
            Text(
                numeroEje(ejeX[it.x], presionX, true) + " · " + numeroEje(ejeY[it.y], presionY, false),
                style = cuerpo(12.sp, color = c.tenue),
            )
        }
        Spacer(Modifier.height(10.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            BotonSecundario("−", Modifier.weight(1f), altura = 46.dp, seleccionado = seleccion.isNotEmpty(),
                onClick = TablaAplicarValorLambda(paso, seleccion, app, valores, presionZ, tabla, minimo, maximo, columnas, 0))
            BotonSecundario("+", Modifier.weight(1f), altura = 46.dp, seleccionado = seleccion.isNotEmpty(),
                onClick = TablaAplicarValorLambda(paso, seleccion, app, valores, presionZ, tabla, minimo, maximo, columnas, 1))
        }
        Spacer(Modifier.height(8.dp))
        // Subir o bajar el rango en %, o fijarle un valor (desde la celda de más abajo a la izquierda).
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            BotonSecundario("%", Modifier.weight(1f), altura = 46.dp, seleccionado = seleccion.isNotEmpty(),
                onClick = TablaLambda31(minimo, maximo, columnas, app, presionZ, tabla, seleccion, valores))
            BotonSecundario("FIJAR", Modifier.weight(1f), altura = 46.dp, seleccionado = seleccion.isNotEmpty(),
                onClick = TablaHojaLambda(minimo, maximo, paso, decimales, columnas, app, seleccion.firstOrNull(),
                    presionZ, tabla, sufijo, seleccion, valores))
        }
        Spacer(Modifier.height(8.dp))
        BotonSecundario("INTERPOLAR", Modifier.fillMaxWidth(), altura = 46.dp, seleccionado = seleccion.size >= 4,
            onClick = TablaAplicarLambda(ejeX, ejeY, valores, columnas, seleccion, app, presionZ, tabla, minimo, maximo))
        if (!compacta) {
            Text(
                "Toca una celda; mantén el dedo en otra para elegir el rango.",
                Modifier.padding(top = 8.dp),
                style = cuerpo(12.sp, FontWeight.Normal, c.tenue),
            )
        }
    }
}

/**
 * Aplica [operacion] (en las unidades que se ven, según [presion]) a cada celda de [seleccion]
 * de la tabla [tabla], dentro de [minimo]..[maximo], y lo manda a la ECU por la sesión.
 * [columnas] es el ancho de la rejilla (la celda está en `y * columnas + x`); con [cerrar],
 * cierra la hoja abierta.
 */
internal fun panelCeldaAplicar(
    seleccion: Set<*>, app: EstadoApp, valores: DoubleArray, presion: VistaPresion, tabla: Tabla3D,
    minimo: Double, maximo: Double, columnas: Int, cerrar: Boolean, operacion: (Celda, Double) -> Double,
) {
    if (seleccion.isEmpty()) {
        app.avisar("Toca una celda primero", null)
        return
    }
    val nuevos = LinkedHashMap<String, Double>()
    for (celda in seleccion.filterIsInstance<Celda>()) {
        val i = celda.y * columnas + celda.x
        if (i !in valores.indices) continue
        val visto = operacion(celda, presion.mostrar(valores[i]))
        nuevos[i.toString()] = presion.aEcu(visto).coerceIn(minimo, maximo)
    }
    if (cerrar) app.hoja = null
    app.fijarVarios(tabla.valores, nuevos) { listo ->
        if (!listo) app.avisar("La ECU no tomó el cambio", NivelAviso.ADVERTENCIA)
    }
}
