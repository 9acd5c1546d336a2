/*
 * Lists the saved maps, opens a sheet for one of them through app.hoja, and from that sheet loads
 * and burns it on the ECU. cargarMiMapaEnEcu first checks motivoNoCambiar, then sets
 * cargandoMiMapa and reads and parses the file in a coroutine. After that it passes the memory to
 * cargarMiMapa and reports the result as a notice. While cargandoMiMapa is true, the sheet's
 * button is disabled.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.cargarMiMapa
import com.quadenix.stuner.app.tema.BotonInclinado
import com.quadenix.stuner.app.tema.Cabecera
import com.quadenix.stuner.app.tema.Fila
import com.quadenix.stuner.app.tema.LocalColores
import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.app.tema.Paletas
import com.quadenix.stuner.app.tema.cuerpo
import com.quadenix.stuner.app.tema.it
import com.quadenix.stuner.ecu.ResultadoCambio
import com.quadenix.stuner.vehiculos.MapaGuardado
import com.quadenix.stuner.vehiculos.MisMapas
import kotlinx.coroutines.launch

/** Los mapas guardados con nombre del vehículo activo (o de la ECU); tocar uno abre su hoja para cargarlo. */
@Composable
fun PantallaMisMapas(app: EstadoApp) {
    val revision = app.revisionMisMapas
    // The list is rebuilt only when the maps revision or the garage revision changes.
    val mis = remember(revision, app.revisionGaraje) { app.misMapas() }
    Pantalla(app) {
        Cabecera("Mis mapas", app.vehiculoActivo?.nombre, { app.atras() },
            trailing = { BotonAyuda(app, "mis-mapas", Modifier) })
        Desplazable(espacio = 8.dp) {
            // A null result gives an empty list, so the empty message shows.
            val mapas = mis?.mapas.orEmpty().filterIsInstance<MapaGuardado>()
            if (mapas.isEmpty()) {
                Vacio("Sin mapas guardados", "Quema el mapa que quieres guardar y toca GUARDAR COMO… para ponerle nombre.")
            }
            for (guardado in mapas) {
                // A row is active when its file matches mis.activo. It then turns green and
                // carries the ACTIVO tag.
                val activo = guardado.archivo == mis?.activo
                Fila(guardado.nombre, guardado.guardado, if (activo) Marca.verde else Paletas.naranja.b,
                    etiqueta = if (activo) "ACTIVO" else null,
                    onClick = { if (mis != null) app.hoja = { HojaMiMapa(app, mis, guardado) } })
            }
        }
    }
}

/** Hoja de un mapa guardado: CARGAR Y QUEMAR lo manda a la ECU conectada. */
@Composable
fun HojaMiMapa(app: EstadoApp, mis: MisMapas, guardado: MapaGuardado) {
    val c = LocalColores.current
    Column(Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(guardado.nombre, Modifier.weight(1f), style = it(18.sp))
            PuntoInfo(app, "mis-mapas.cargar")
        }
        Text("Lo que no has quemado se reemplaza por este mapa.", style = cuerpo(13.sp, color = c.tenue))
        BotonInclinado("CARGAR Y QUEMAR", Marca.azul, Modifier.fillMaxWidth(), altura = 46.dp,
            habilitado = app.sesion.conectada && !app.cargandoMiMapa) {
            // The sheet closes before the load starts.
            app.hoja = null
            cargarMiMapaEnEcu(app, mis, guardado)
        }
    }
}

/** Lee [guardado] de su carpeta y lo carga y quema en la ECU con [cargarMiMapa]; avisa el resultado. */
fun cargarMiMapaEnEcu(app: EstadoApp, mis: MisMapas, guardado: MapaGuardado) {
    // A non-null reason is shown as a notice, and the function returns before cargandoMiMapa is
    // set.
    val motivo = app.motivoNoCambiar(false, "Pasa a modo Afinación para cargar un mapa", false)
    if (motivo != null) {
        app.avisar(motivo, null)
        return
    }
    // The connection is taken here, before the file is read, and passed to cargarMiMapa.
    val conexion = app.sesion.conexion
    app.cargandoMiMapa = true
    app.alcance.launch {
        // The result is null if the folder gives no path, the read gives nothing, or the .msq
        // cannot be parsed.
        val leido = mis.carpeta.ruta(guardado.archivo)?.let { app.plataforma.leer(it) }?.let { app.leerMsq(it) }
        if (leido == null) {
            // Clearing the flag here enables the CARGAR Y QUEMAR button again.
            app.cargandoMiMapa = false
            app.avisar("No se pudo leer «${guardado.nombre}»", null)
            return@launch
        }
        app.cargarMiMapa(leido.memoria, false, conexion, mis, guardado) { cambio ->
            app.avisar(
                when (cambio) {
                    // SinCambio is reported the same as Hecho. Any result not named here is
                    // reported as a changed connection.
                    ResultadoCambio.Hecho, ResultadoCambio.SinCambio -> "«${guardado.nombre}» cargado y quemado"
                    is ResultadoCambio.Bloqueado -> cambio.bloqueo.motivo
                    is ResultadoCambio.Error -> cambio.mensaje
                    else -> "La conexión cambió: no se cargó"
                },
                null,
            )
        }
    }
}
