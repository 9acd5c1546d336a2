/*
 * Builds the screens for saved engine logs: a sheet for picking which channels the viewer shows,
 * the Registros tab listing saved recordings, and a viewer that loads one log. The picker keeps a
 * collection of column indices capped at 8, excluding the first column. On apply it stores the
 * chosen channel names, comma-joined, under the preference "visor.canales" and passes the same
 * text to its callback. PantallaVisor reads that preference back into state for VisorRegistro. A
 * file log is parsed into a Grabacion made of header text, one Columna per tab-separated name,
 * numeric rows and marks, while the live recording comes straight from EstadoApp.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.Textos
import com.quadenix.stuner.app.tema.BotonInclinado
import com.quadenix.stuner.app.tema.BotonSecundario
import com.quadenix.stuner.app.tema.LocalColores
import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.app.tema.Pestanas
import com.quadenix.stuner.app.tema.TextoAjustable
import com.quadenix.stuner.app.tema.cuerpo
import com.quadenix.stuner.app.tema.disp
import com.quadenix.stuner.registros.CanalesVisor
import com.quadenix.stuner.registros.Columna
import com.quadenix.stuner.registros.Grabacion

import java.io.File

import kotlinx.coroutines.delay

// ─── Traducción de los canales de registro ───────────────────────────────────
//
// Nombres en español de los canales del registro. Los que no están aquí
// toman el nombre del tablero y, si tampoco está, su propia etiqueta.

val NOMBRES_CANALES_REGISTRO: Map<String, String> = mapOf(
    "coolant"         to "Temp. del motor",
    ""                to "Temp. del aire",
    "secl"            to "Segundos de la ECU",
    ""                to "",
    "engine"          to "Estado del motor",
    ""                to "Corte en desaceleración",
    "airCorrection"   to "Corrección por aire",
    "bat_correction"  to "Corrección por batería",
    "baroCorrection"  to "Corrección por barómetro",
    "veCurr"          to "VE actual",
    ""                to "",
    "pulseWidth2"     to "Inyección 2",
    "pulseWidth3"     to "Inyección 3",
    "pulseWidth4"     to "Inyección 4",
    "lambdaTarget"    to "Lambda objetivo",
    "stgDutyCycle"    to "Duty iny. (etapa 2)",
    "dwellActual"     to "Dwell medido",
    ""                to "Boost (psi)",
    "flex"            to "Etanol",
    "flexFuelCor"     to "Corrección por etanol",
    "fuelTemp"        to "Temp. combustible",
    "fuelTempCor"     to "Corrección temp. comb.",
    "errorNum"        to "Número de error",
    "currentError"    to "Código de error",
    "boostCutOut"     to "Corte por turbo",
    "launchHard"      to "Launch (hard cut)",
    "hardLimitOn"     to "",
    "idleControlOn"   to "Control de ralentí",
    "CLIdleTarget"    to "RPM de ralentí objetivo",
    "CLIdleDelta"     to "Diferencia de ralentí",
    "nitrousOn"       to "Nitro",
    "fanStatus"       to "Electroventilador",
    ""                to "Electroventilador (duty)",
    "syncLossCounter" to "Pérdidas de sincronía",
    "syncStatus"      to "Estado de sincronía",
    "vvt1Angle"       to "VVT1 ángulo",
    "vvt1Target"      to "VVT1 objetivo",
    ""                to "",
    "vvt2Angle"       to "VVT2 ángulo",
    "vvt2Target"      to "VVT2 objetivo",
    ""                to "",
    "loopsPerRev"     to "",
    "MAPdot"          to "MAP/s",
    "advance1"        to "Avance 1",
    "advance2"        to "Avance 2",
    "emap"            to "MAP de escape",
    "fuelLoad"        to "Carga de combustible",
    ""                to "Carga de encendido",
)

/**
 * Looks the name up in three steps: the log-specific map, then NOMBRES_CANALES, then the
 * translated column title; for canal "coolant" the first map already answers "Temp. del motor".
 */
fun nombreCanalVisor(col: Columna): String =
    NOMBRES_CANALES_REGISTRO[col.canal]
        ?: NOMBRES_CANALES[col.canal]
        ?: Textos.es(col.titulo)

// ─── Selector de canales (se abre desde la barra del visor) ──────────────────

@Composable
fun HojaCanalesVisor(
    app: EstadoApp,
    columnas: ArrayList<Columna>,
    guardados: String?,
    alAplicar: (String) -> Unit,
) {
    val colores = LocalColores.current
    // Memorizado desde el primer cuadro.
    var visibles by remember { mutableStateOf(CanalesVisor.columnasVisibles(guardados, columnas)) }
    // Index 0 is never offered; with 5 columns this yields 1..4, which chunked(2) splits into rows
    // [1,2] and [3,4].
    val indices = columnas.indices.drop(1)   // la primera columna no se elige
    Column(Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 8.dp)) {
        Text("Canales del registro", style = disp(22.sp))
        Text(
            "Elegidos ${visibles.size} de 8 · cada uno es un carril",
            style = cuerpo(12.5.sp, color = colores.tenue),
            modifier = Modifier.padding(top = 4.dp),
        )
        // Altura tope + scroll.
        Column(
            Modifier
                .padding(top = 12.dp)
                .heightIn(max = 360.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Dos por fila.
            for (fila in indices.chunked(2)) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    for (idx in fila) {
                        val elegido = idx in visibles
                        // Once 8 channels are chosen, unchosen cells are disabled and drawn at
                        // half opacity, but chosen ones stay clickable so one can be dropped to
                        // free a slot.
                        val lleno = visibles.size >= 8
                        Row(
                            Modifier
                                .weight(1f)
                                .height(42.dp)
                                .background(
                                    if (elegido) Marca.azul.copy(alpha = 0.14f) else colores.fila,
                                    RectangleShape,
                                )
                                .then(
                                    if (elegido) Modifier.border(1.5.dp, Marca.azul, RectangleShape)
                                    else Modifier
                                )
                                .clickable(
                                    enabled = elegido || !lleno,
                                    role = Role.Checkbox,
                                ) {
                                    // Assigning a new collection built with plus or minus, rather
                                    // than changing it in place, is what lets Compose see the
                                    // change and redraw the count and every cell.
                                    visibles = if (elegido) visibles - idx else visibles + idx
                                }
                                .alpha(if (lleno && !elegido) 0.5f else 1f)
                                .padding(horizontal = 10.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // Apagada: marco vacío; elegida: punto relleno.
                            Box(
                                Modifier
                                    .size(16.dp)
                                    .border(
                                        if (elegido) 5.dp else 2.dp,
                                        if (elegido) Marca.azul else colores.apagado,
                                        RectangleShape,
                                    )
                            )
                            Spacer(Modifier.width(9.dp))
                            // Channel label fills the rest of the cell; 10.sp is passed to
                            // TextoAjustable alongside the 13.sp style.
                            TextoAjustable(
                                nombreCanalVisor(columnas[idx]),
                                cuerpo(13.sp, FontWeight.SemiBold, colores.texto),
                                Modifier.weight(1f),
                                10.sp,
                            )
                        }
                    }
                    // Fila de uno solo: la celda vacía conserva la mitad.
                    if (fila.size == 1) {
                        // With an odd number of choosable channels, say 7, the last row holds only
                        // index 7, and this spacer keeps that cell at half width instead of
                        // stretching it.
                        Spacer(Modifier.weight(1f))
                    }
                }
            }
        }
        Row(
            Modifier.padding(top = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Restores the default selection from CanalesVisor with no saved text; nothing is
            // stored until Aplicar is pressed.
            BotonSecundario(
                "Los de siempre",
                onClick = {
                    visibles = CanalesVisor.columnasVisibles(null, columnas)
                },
                modifier = Modifier.weight(1.7f),
                altura = 46.dp,
            )
            // Disabled while nothing is chosen; otherwise indices map to their canal names, so
            // columns "coolant" and "secl" become "coolant,secl", which is saved and then handed
            // to alAplicar.
            BotonInclinado(
                "Aplicar", Marca.azul, habilitado = visibles.isNotEmpty(),
                onClick = {
                    val texto = visibles.joinToString(",") { columnas[it].canal }
                    app.plataforma.guardarPreferencia("visor.canales", texto)
                    alAplicar(texto)
                },
                modifier = Modifier.weight(1f), altura = 46.dp,
            )
        }
    }
}

// ─── Pestaña Registros: biblioteca de grabaciones guardadas ──────────────────

@Composable
fun PantallaRegistros(app: EstadoApp) {
    val colores = LocalColores.current
    // Holds the file names from the platform; starts empty until the first effect run fills it.
    val registros = remember { mutableStateOf(emptyList<String>()) }
    // Subirla vuelve a leer la lista.
    val recarga = remember { mutableIntStateOf(0) }
    // Re-reads the list whenever recarga is bumped, recording starts or stops, or revisionGaraje
    // changes.
    LaunchedEffect(recarga.intValue, app.grabando, app.revisionGaraje) {
        registros.value = app.plataforma.registros()
    }

    // Segundos de la grabación en curso.
    val segundos = remember { mutableIntStateOf(0) }
    // Keyed on app.grabando, so any start or stop cancels the running counter and starts a fresh
    // run at 0; after a stop the loop body never runs and the counter stays at 0.
    LaunchedEffect(app.grabando) {
        segundos.intValue = 0
        // The flag is re-read each pass, so the loop ends on its own if recording stops before the
        // effect is restarted.
        while (app.grabando) {
            delay(1000)
            segundos.intValue++
        }
    }

    Pantalla(app, Pestanas.REGISTROS) {
        // The counter and the reload trigger go down as state objects, not values, so
        // ListaRegistros reads their current values.
        ListaRegistros(app, colores, segundos, recarga, registros)
    }
}

// ─── Visor de un registro ────────────────────────────────────────────────────

@Composable
fun PantallaVisor(app: EstadoApp, ruta: String?) {
    val plataforma = app.plataforma
    val colores = LocalColores.current
    // Los registros de más de 30 MB no se leen.
    val demasiadoGrande = ruta != null && File(ruta).length() > 31457280L
    // Parsed once per path; a null path means the viewer shows the recording held in app.grabacion
    // rather than reading a file.
    val grabacion = remember(ruta) {
        when {
            ruta == null -> app.grabacion
            demasiadoGrande -> null
            else -> {
                val texto = plataforma.leer(ruta)
                // An unreadable file yields no recording, the same result as an oversized one.
                if (texto == null) {
                    null
                } else {
                    val lineas = texto.lines()
                    var i = 0
                    var fecha = ""
                    var titulo = ""
                    // Cabecera: las líneas sin tabuladores antes de los nombres de columna.
                    while (i < lineas.size && !lineas[i].contains('\t')) {
                        // Header lines may be wrapped in double quotes; they are trimmed and
                        // unquoted before being checked.
                        val linea = lineas[i].trim().removeSurrounding("\"")
                        if (linea.startsWith("Capture Date:")) {
                            fecha = linea.removePrefix("Capture Date:").trim()
                        } else if (linea.isNotEmpty() && titulo.isEmpty()) {
                            // Only the first non-empty header line that is not the capture date
                            // becomes the title; later ones are ignored.
                            titulo = linea
                        }
                        i++
                    }
                    // The first line with a tab holds the column names and the next one the units;
                    // if no line has a tab, both lists are empty and the result has no columns or
                    // rows.
                    val nombres = lineas.getOrNull(i)?.split('\t') ?: emptyList()
                    val unidades = lineas.getOrNull(i + 1)?.split('\t') ?: emptyList()
                    // Each column uses its name for both canal and titulo, so nombreCanalVisor can
                    // translate raw log names; a missing unit becomes empty text.
                    val columnas = nombres.mapIndexed { n, nombre ->
                        Columna(nombre, nombre, unidades.getOrElse(n) { "" }, 3)
                    }
                    val leida = Grabacion(columnas, titulo, fecha)
                    for (linea in lineas.drop(i + 2)) {
                        if (linea.isBlank()) continue
                        // A mark is stored against the index the next row will get, offset by
                        // anteriores; "MARK - pit" after 10 rows with anteriores 0 gives (10,
                        // "pit"), and without "- " the whole line is kept.
                        if (linea.startsWith("MARK")) {
                            leida.marcas.add(
                                (leida._filas.size + leida.anteriores) to linea.substringAfter("- ", linea)
                            )
                            continue
                        }
                        val valores = linea.split('\t')
                        // Rows whose field count differs from the names line are skipped silently.
                        if (valores.size != nombres.size) continue
                        // Fields that do not parse as numbers become NaN, so "1000\t\t95" under
                        // three names gives [1000.0, NaN, 95.0].
                        val fila = DoubleArray(valores.size) {
                            valores[it].trim().toDoubleOrNull() ?: Double.NaN
                        }
                        // The check above makes the row as long as nombres; require throws
                        // IllegalArgumentException if leida.columnas has a different size.
                        require(fila.size == leida.columnas.size)
                        leida._filas.add(fila)
                    }
                    leida
                }
            }
        }
    }
    // Kept across recompositions and handed to VisorRegistro; it starts at 0.5.
    val fraccion = remember { mutableFloatStateOf(0.5f) }
    // Read from the same key HojaCanalesVisor writes; it is read only on first composition and is
    // not keyed to the path.
    val canales = remember { mutableStateOf(plataforma.preferencia("visor.canales")) }
    val medidor = rememberTextMeasurer()
    // BoxWithConstraints exposes the available size to the content it wraps, here VisorRegistro.
    BoxWithConstraints(Modifier.fillMaxSize()) {
        VisorRegistro(app, ruta, grabacion, demasiadoGrande, colores, medidor, canales, fraccion)
    }
}
