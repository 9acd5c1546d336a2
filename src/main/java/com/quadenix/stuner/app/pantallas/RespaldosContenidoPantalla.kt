/*
 * Lists the saved .msq backups and lets the user save, restore or open them. PantallaRespaldos
 * owns the state: the file list, a set of paths to highlight, and a counter whose change relists
 * the backups folder, as a change in app.revisionGaraje also does. RespaldosContenido splits the
 * list into manual and automatic backups by file name and draws a FilaRespaldo for each. Tapping a
 * row reads that file. restaurarAlConectar builds a memory from the pages read at connection and
 * opens it as a backup.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quadenix.stuner.android.ArchivoGuardado
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tema.BotonIcono
import com.quadenix.stuner.app.tema.BotonInclinado
import com.quadenix.stuner.app.tema.Cabecera
import com.quadenix.stuner.app.tema.Colores
import com.quadenix.stuner.app.tema.Fila
import com.quadenix.stuner.app.tema.LocalColores
import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.app.tema.Paletas
import com.quadenix.stuner.app.tema.Seccion
import com.quadenix.stuner.app.tema.cuerpo
import com.quadenix.stuner.app.tema.it
import com.quadenix.stuner.app.tema.panel
import com.quadenix.stuner.vehiculos.RespaldosAuto
import com.quadenix.stuner.app.leerRespaldo
import com.quadenix.stuner.ecu.MemoriaEcu
import kotlinx.coroutines.launch

/** La pantalla Respaldos: los .msq guardados de la ECU (o de su vehículo) y el botón para guardar uno. */
@Composable
fun PantallaRespaldos(app: EstadoApp) {
    val colores = LocalColores.current
    // Subirlo (al guardar) vuelve a leer la carpeta.
    val guardados = remember { mutableIntStateOf(0) }
    val lista = remember { mutableStateOf(emptyList<ArchivoGuardado>()) }
    // Paths in this set are drawn in blue by FilaRespaldo.
    val conectar = remember { mutableStateOf(emptySet<String>()) }
    // Either key changing restarts the effect, so saving a backup or a new garage revision reloads
    // the list; only names ending in .msq are kept.
    LaunchedEffect(guardados.intValue, app.revisionGaraje) {
        lista.value = app.plataforma.listar(app.carpeta("respaldos")).filter { it.nombre.endsWith(".msq") }
    }
    Pantalla(app) {
        RespaldosContenido(app, colores, guardados, lista, conectar)
    }
}

// pantalla con cabecera y el contenido desplazable de la lista
@Composable
internal fun RespaldosContenido(
    app: EstadoApp,
    colores: Colores,
    guardados: MutableIntState,
    error: MutableState<List<ArchivoGuardado>>,
    conectar: MutableState<Set<String>>,
) {
    // When the ECU's vehicle is known the subtitle names it; otherwise a generic line is shown.
    val ecu = app.vehiculoDeLaEcu
    val subtitulo = if (ecu != null)
        "De ${ecu.nombre} \u00b7 tambi\u00e9n se abren en TunerStudio"
    else "Mapas .msq: tambi\u00e9n se abren en TunerStudio"
    Cabecera("Respaldos", subtitulo, onAtras = { app.atras() }, trailing = { AyudaCabecera(app, "respaldos") })
    Desplazable(espacio = 8.dp) {
        // Nodo de la tarjeta para guardar el mapa actual
        Column(Modifier.fillMaxWidth().panel(16.dp).padding(16.dp)) {
            Text("Guardar el mapa de la ECU", style = it(17.sp))
            val ultimo = app.ultimoRespaldo
            Text(
                if (ultimo != null) "\u00daltimo respaldo: " + ultimo
                else "Todav\u00eda no hay respaldos de esta ECU",
                style = cuerpo(12.5.sp, color = colores.tenue),
            )
            Spacer(Modifier.height(12.dp))
            // Saving is disabled while the session is not connected; RegistrosGuardar receives the
            // counter that triggers the relist.
            BotonInclinado("GUARDAR AHORA", Marca.azul, Modifier.fillMaxWidth(), altura = 48.dp, habilitado = app.sesion.conectada) {
                RegistrosGuardar(app, guardados)
            }
        }
        Fila(
            "Como estaba al conectar",
            "Vuelve la ECU a lo que ten\u00eda cuando la abriste hoy",
            Paletas.pizarra.b,
            onClick = { restaurarAlConectar(app) },
        )
        // Los automáticos se reconocen por su nombre de archivo
        val automaticos = ArrayList<ArchivoGuardado>()
        val manuales = ArrayList<ArchivoGuardado>()
        // Every file lands in exactly one group, in the listing's order: names RespaldosAuto.leer
        // recognizes go to automaticos, the rest to manuales.
        for (guardado in error.value) {
            if (RespaldosAuto.leer(guardado.nombre) != null) {
                automaticos.add(guardado)
                continue
            }
            manuales.add(guardado)
        }
        Seccion("Guardados", Paletas.pizarra.b)
        // The empty notice covers manual backups only; the automatic section is left out entirely
        // when it has no entries.
        if (manuales.isEmpty()) {
            Vacio("Sin respaldos", "Guarda uno antes de afinar: es tu punto de regreso.")
        }
        for (guardado in manuales) {
            // Example: "antes_de_afinar.msq" becomes the title "antes de afinar".
            val titulo = guardado.nombre.removeSuffix(".msq").replace('_', ' ')
            // Size is whole kilobytes by integer division: 1536 bytes shows 1 KB, and anything
            // under 1024 bytes shows 0 KB.
            val detalle = "${app.plataforma.fecha(guardado.fecha)} \u00b7 ${guardado.bytes / 1024L} KB"
            val marcado = conectar.value.contains(guardado.ruta)
            FilaRespaldo(app, guardado, titulo, detalle, marcado)
        }
        if (automaticos.isNotEmpty()) {
            Seccion("Autom\u00e1ticos \u00b7 los \u00faltimos 10", Paletas.pizarra.b)
            for (guardado in automaticos) {
                // The non-null assertion holds because only names that RespaldosAuto.leer accepted
                // were put in automaticos.
                val nombre = RespaldosAuto.leer(guardado.nombre)!!
                val texto = nombre.origen.texto
                val base = nombre.base.replace('_', ' ')
                val detalle = "${app.plataforma.fecha(guardado.fecha)} \u00b7 $base \u00b7 ${guardado.bytes / 1024L} KB"
                val marcado = conectar.value.contains(guardado.ruta)
                FilaRespaldo(app, guardado, texto, detalle, marcado)
            }
        }
    }
}

/** Abre como respaldo la memoria que la ECU tenía al conectar (sus páginas leídas entonces). */
fun restaurarAlConectar(app: EstadoApp) {
    val definicion = app.sesion.definicion
    // Without a definition there is nothing to size the memory with, so the call does nothing.
    if (definicion != null) {
        val ecu = MemoriaEcu(definicion)
        // Copia las páginas leídas al conectar sobre una memoria nueva
        app.sesion.alConectar.forEachIndexed { indice, pagina ->
            pagina.copyInto(ecu.paginas[indice])
        }
        abrirRespaldo(app, "Como estaba al conectar", ecu, null, null)
    }
}

/** Una fila de respaldo guardado: su nombre, fecha y tamaño, y compartirlo. */
@Composable
fun FilaRespaldo(app: EstadoApp, guardado: ArchivoGuardado, titulo: String, detalle: String, marcado: Boolean) {
    // A tap reads the file in a coroutine on app.alcance, passing the row title; the share icon
    // passes the file path to app.compartir.
    Fila(titulo, detalle, if (marcado) Marca.azul else Paletas.pizarra.b, onClick = {
        app.alcance.launch { app.leerRespaldo(guardado, titulo, false) }
    }, trailing = {
        BotonIcono("compartir", "Compartir", { app.compartir(guardado.ruta) })
    })
}
