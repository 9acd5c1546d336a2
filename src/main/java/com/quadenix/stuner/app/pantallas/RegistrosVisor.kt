/*
 * Displays a saved log, or the recording in progress when ruta is null, as one coloured lane per
 * chosen channel with a cursor. Two states are shared with the caller: canales holds the channel
 * selection and fraccion holds the cursor position. The header's action bar can raise a flag that
 * opens the channel sheet. The canvas, its touch handler and the step buttons all read and write
 * fraccion, so the drawn cursor and the "Lectura n de m" row stay in step.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tema.BotonIcono
import com.quadenix.stuner.app.tema.Cabecera
import com.quadenix.stuner.app.tema.Colores
import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.app.tema.Paletas
import com.quadenix.stuner.app.tema.cuerpo
import com.quadenix.stuner.registros.CanalesVisor
import com.quadenix.stuner.registros.Grabacion
import com.quadenix.stuner.registros.numero

import java.io.File

/** Colores de los carriles del visor, en el orden de los canales elegidos (a lo sumo 8). */
private val COLORES_VISOR = listOf(
    Marca.azul, Marca.ambar, Marca.verde, Paletas.rosa.b, Paletas.cian.b, Paletas.violeta.b, Paletas.lima.b, Marca.rojo,
)

/**
 * El cuerpo del visor: la cabecera con sus acciones ([RegistrosBarraAcciones]), un carril por canal
 * elegido ([RegistrosTrazo]) con el cursor, y los pasos del cursor. Con [ruta] nula muestra la
 * grabación en curso.
 */
@Composable
internal fun VisorRegistro(
    app: EstadoApp,
    ruta: String?,
    grabacion: Grabacion?,
    demasiadoGrande: Boolean,
    colores: Colores,
    medidor: TextMeasurer,
    canales: MutableState<String?>,
    fraccion: MutableFloatState,
) {
    // With a null ruta the name is null, so the title falls back to "Grabación en curso" and the
    // action bar gets no file name.
    val nombre = ruta?.let { File(it).name }
    val mostrarCanales = remember { mutableStateOf(false) }
    // El selector de canales va en la hoja de abajo; al aplicar se cierra y el visor se redibuja.
    LaunchedEffect(mostrarCanales.value) {
        if (mostrarCanales.value && grabacion != null) {
            app.hoja = {
                HojaCanalesVisor(app, ArrayList(grabacion.columnas), canales.value) { texto ->
                    canales.value = texto
                    // The sheet is closed only after canales is updated, so the next composition
                    // draws the new selection.
                    app.hoja = null
                }
            }
            // The flag is cleared at once so a later press changes the key again and relaunches
            // the effect; the sheet stays open because it lives in app.hoja.
            mostrarCanales.value = false
        }
    }
    Pantalla(app, navegacion = false) {
        Cabecera(
            nombre?.removeSuffix(".msl")?.replace('_', ' ') ?: "Grabación en curso",
            grabacion?.let { listOf(it.firma, it.fecha).filter { s -> s.isNotBlank() }.joinToString(" · ") },
            onAtras = { app.atras() },
            trailing = { RegistrosBarraAcciones(grabacion, false, app, nombre, mostrarCanales) },
        )
        // The checks run in this order, so an oversized log reports its size rather than being
        // unreadable; after the null branch grabacion is known to be non-null.
        when {
            demasiadoGrande -> Vacio("Registro muy grande", "Los registros de más de 30 MB se abren en MegaLogViewer.")
            grabacion == null -> Vacio("No se pudo leer el registro", "El archivo no está o no es un .msl.")
            grabacion.filas.isEmpty() -> Vacio("Registro vacío", "Todavía no tiene lecturas.")
            else -> {
                val columnas = grabacion.columnas
                // Colours follow a lane's position among the chosen channels, not its column
                // index, and wrap after eight, so a ninth lane reuses Marca.azul.
                val carriles = CanalesVisor.columnasVisibles(canales.value, columnas).mapIndexed { n, idx ->
                    Triple(columnas[idx], idx, COLORES_VISOR[n % COLORES_VISOR.size])
                }
                if (carriles.isEmpty()) {
                    Vacio("Sin canales", "Elige los canales del registro con el lápiz.")
                } else {
                    val estilo = cuerpo(12.sp, FontWeight.SemiBold)
                    // The canvas takes the remaining height, and its pointer handler writes the
                    // same fraccion that RegistrosTrazo draws as the cursor.
                    Canvas(
                        Modifier.weight(1f).fillMaxWidth().padding(horizontal = 8.dp)
                            .pointerInput(fraccion, PantallaVisorPointerHandler(fraccion)),
                    ) {
                        RegistrosTrazo(grabacion, carriles, fraccion, estilo, colores, medidor)
                    }
                    // Pasos finos del cursor: una fila por toque.
                    val divisiones = (grabacion.filas.size - 1).coerceAtLeast(1)
                    // The cursor row is fraccion scaled by rows minus one and truncated. With 101
                    // rows and fraccion 0.257, 25.7 gives row 25, shown as "Lectura 26 de 101".
                    // With a single row, divisiones is held at 1 and the row stays 0.
                    val fila = (fraccion.floatValue * divisiones).toInt().coerceIn(0, grabacion.filas.size - 1)
                    Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                        // The same divisiones used for fila is passed, so each tap moves the
                        // cursor by one reading.
                        BotonIcono("atras", "Lectura anterior", { RegistrosAjusteCursor(fraccion, divisiones, -1) })
                        // The time is the row's first field with two decimals; it is left out if
                        // the row is missing.
                        Text(
                            "Lectura ${fila + 1} de ${grabacion.filas.size}" +
                                (grabacion.filas.getOrNull(fila)?.let { " · " + numero(it[0], 2) + " s" } ?: ""),
                            Modifier.weight(1f), style = cuerpo(12.5.sp, color = colores.tenue),
                        )
                        BotonIcono("sig", "Lectura siguiente", { RegistrosAjusteCursor(fraccion, divisiones, 1) })
                    }
                }
            }
        }
    }
}
