/*
 * Draws the Registros screen, a header and then a scrolling area with a recording panel and a list
 * of saved .msl logs. While app.grabando is true, the panel shows live figures from app.grabacion
 * and the lecturas counter, with stop and marker buttons. Otherwise it shows the rate the session
 * will record at and a record button. The list is built from the paths in archivos, and tapping an
 * entry opens it with Destino.Visor.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.quadenix.stuner.app.Destino
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.iconos.IconoLinea
import com.quadenix.stuner.app.tema.BotonInclinado
import com.quadenix.stuner.app.tema.BotonSecundario
import com.quadenix.stuner.app.tema.Cabecera
import com.quadenix.stuner.app.tema.Colores
import com.quadenix.stuner.app.tema.Fila
import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.app.tema.Paletas
import com.quadenix.stuner.app.tema.Seccion
import com.quadenix.stuner.app.tema.cuerpo
import com.quadenix.stuner.app.tema.disp
import com.quadenix.stuner.app.tema.panel
import com.quadenix.stuner.ecu.Ejes

import java.io.File

/**
 * La pestaña Registros: la cabecera y, debajo, el área desplazable con el panel de grabación
 * (grabar/detener, marca) y la lista de los .msl guardados.
 */
@Composable
internal fun ListaRegistros(app: EstadoApp, colores: Colores, lecturas: MutableIntState, ultimo: MutableIntState, archivos: MutableState<List<String>>) {
    Cabecera("Registros", "Archivos .msl para MegaLogViewer y TunerStudio", trailing = { AyudaCabecera(app, "registros") })
    Desplazable(espacio = 8.dp) {
        val sesion = app.sesion

        // Status panel: a column holding a row with the record icon and the summary texts
        Column(Modifier.panel(16.dp).padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The record icon turns red only while recording; otherwise it uses the muted text
                // colour.
                val recColor = if (app.grabando) Marca.rojo else colores.textoSuave
                IconoLinea("rec", 26.dp, recColor)
                Spacer(Modifier.width(10.dp))
                Column(Modifier.weight(1f)) {
                    Text(if (app.grabando) "Grabando" else "Listo para grabar", style = disp(20.sp))
                    val grabacion = app.grabacion
                    // The live summary also needs a non-null grabacion: it shows the reading
                    // count, the first value of the last row as seconds (0.0 when there are no
                    // rows yet), and the number of columns as channels.
                    val subtitulo = if (app.grabando && grabacion != null) {
                        "${lecturas.intValue} lecturas · ${Ejes.formatear(grabacion.filas.lastOrNull()?.get(0) ?: 0.0, 0)} s · ${grabacion.columnas.size} canales"
                    } else {
                        "Graba todos los canales del registro del .ini a " + (if (sesion.soloDatos) Math.min(sesion.objetivoHz, 15) else sesion.objetivoHz) + " lecturas por segundo"
                    }
                    Text(subtitulo, style = cuerpo(12.5.sp, color = colores.tenue))
                }
            }
            Spacer(Modifier.height(14.dp))

            // Buttons row: record/stop, marker and help point
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // While recording, the row holds DETENER and MARCA; otherwise it holds only
                // GRABAR.
                if (app.grabando) {
                    BotonInclinado("DETENER", Marca.rojoST, Modifier.weight(1f), altura = 48.dp) {
                        // ultimo is handed to the stop routine along with the app state.
                        RegistrosDetenerGrabacion(app, ultimo)
                    }
                    BotonSecundario("MARCA", Modifier.weight(0.7f), "marca", 48.dp) {
                        // The marker is added to the recording first, and then a confirmation
                        // notice is shown.
                        app.marcar("Marca")
                        app.avisar("Marca puesta", null)
                    }
                } else {
                    // GRABAR stays disabled until the session reports it is connected.
                    BotonInclinado("GRABAR", Marca.rojoST, Modifier.weight(1f), altura = 48.dp, habilitado = sesion.conectada) {
                        app.iniciarGrabacion()
                    }
                }
                PuntoInfo(app, "registros.grabar", Modifier.align(Alignment.CenterVertically))
            }
        }

        // Saved .msl logs
        Seccion("Guardados", Paletas.rosa.b)
        // The placeholder depends on the unfiltered list, so a list holding only non-.msl paths
        // shows neither the placeholder nor any row.
        if (archivos.value.isEmpty()) {
            Vacio("Sin registros todavía", "Graba un recorrido para verlo aquí.")
        }
        // Each entry is taken as a file path, and only names ending in .msl become rows.
        archivos.value.map(::File).filter { it.name.endsWith(".msl") }.forEach { msl ->
            val nombre = msl.name.removeSuffix(".msl").replace('_', ' ')
            // The size uses whole-number division, so 1500 bytes shows as 1 KB and anything under
            // 1024 bytes shows as 0 KB.
            val detalle = "${app.plataforma.fecha(msl.lastModified())} · ${msl.length() / 1024L} KB"
            // The full path, not the shortened label, is what the viewer receives.
            Fila(nombre, detalle, Paletas.rosa.b, onClick = { app.ir(Destino.Visor(msl.path)) })
        }
    }
}
