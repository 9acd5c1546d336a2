/*
 * Renders the editing sheet for one vehicle inside a scrollable column: editable fields, ECU
 * details, working-map actions, the saved-maps catalog, support and deletion. The text fields read
 * and write MutableStates owned by the caller, and nothing reaches the stored vehicle until
 * GUARDAR builds a copy and passes it to app.guardarVehiculo. The ECU, map and catalog sections
 * are derived from the vehicle, app.equipo and the conectada flag on every recomposition. All
 * actions are handed to EstadoApp methods or to helper functions, and map opening and loading run
 * as coroutines in app.alcance.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tema.BotonInclinado
import com.quadenix.stuner.app.tema.BotonPanel
import com.quadenix.stuner.app.tema.Cabecera
import com.quadenix.stuner.app.tema.CampoTexto
import com.quadenix.stuner.app.tema.Colores
import com.quadenix.stuner.app.tema.Fila
import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.app.tema.Paletas
import com.quadenix.stuner.app.tema.Seccion
import com.quadenix.stuner.app.tema.cuerpo
import com.quadenix.stuner.vehiculos.MisMapas
import com.quadenix.stuner.vehiculos.Taller
import com.quadenix.stuner.vehiculos.Vehiculo
import kotlinx.coroutines.launch

/** Ficha de un vehículo: datos, ECU, mapa de trabajo, mis mapas y soporte. */
@Composable
fun FichaVehiculo(
    vehiculo: Vehiculo,
    app: EstadoApp,
    nombreEstado: MutableState<String>,
    serieEcuEstado: MutableState<String>,
    notasEstado: MutableState<String>,
    tallerEstado: MutableState<String>,
    whatsappEstado: MutableState<String>,
    habilitado: Boolean,
    colores: Colores,
    conectada: Boolean,
) {
    // These delegates write straight into the caller's states, so typed text lives as long as the
    // caller keeps those states, and the vehicle itself is untouched while typing.
    var nombre by nombreEstado
    var serieEcu by serieEcuEstado
    var notas by notasEstado
    var taller by tallerEstado
    var whatsapp by whatsappEstado

    // The subtitle depends only on whether this vehicle's id equals the garage's active id.
    Cabecera(vehiculo.nombre,
        if (vehiculo.id == app.garaje.activo) "Vehículo activo" else "Vehículo",
        { app.atras() },
        trailing = { OjoGarbanzo(app) }
    )
    Desplazable(espacio = 10.dp) {
        // The same active-id comparison decides whether the switch button is shown, so an already
        // active vehicle never offers to activate itself.
        val activo = vehiculo.id == app.garaje.activo

        if (!activo) {
            BotonPanel("Usar este vehículo",
                Modifier.fillMaxWidth(1f)) {
                app.activarVehiculo(vehiculo.id)
            }
        }

        Seccion("Datos", Marca.azul)
        CampoTexto("Nombre", nombre, { nombre = it }, placeholder = "Corolla 1NZ de Juan")
        CampoTexto("Número de serie de la ECU", serieEcu, { serieEcu = it },
            placeholder = "El de la etiqueta")
        CampoTexto("Notas", notas, { notas = it },
            placeholder = "Inyectores, turbo, lo que hay que recordar", multilinea = 3)
        CampoTexto("Taller o distribuidor", taller, { taller = it },
            placeholder = "Para «Enviar a soporte»")

        CampoTexto("WhatsApp del taller", whatsapp, { whatsapp = it },
            placeholder = "8888 7777 o con código de país",
            numerico = true)

        // Con 8 dígitos se toma como número local y se le antepone el 506;
        // de 10 a 15 dígitos va tal cual; cualquier otro largo no se usa.
        // Example: "8888 7777" gives 8 digits, so "50688887777"; 11 digits like "15551234567" pass
        // unchanged; 9 digits give null and no preview line.
        val numeroWa = numeroWhatsapp(whatsapp)
        // The preview appears only when numeroWhatsapp accepts the input, so a rejected length
        // shows nothing here.
        if (numeroWa != null) {
            Text("Se manda a +$numeroWa", style = cuerpo(12.sp, color = colores.tenue))
        }

        BotonInclinado("GUARDAR", Marca.azul, Modifier.fillMaxWidth(1f),
            altura = 46.dp, habilitado = habilitado) {
            // Sin nombre ni WhatsApp el vehículo queda sin taller.
            val tallerGuardado = if (taller.isBlank() && whatsapp.isBlank()) {
                null
            } else {
                // If the number is rejected, the trimmed raw text is stored instead, so "8888 777"
                // (7 digits) is kept as typed; a blank shop name with a valid number still gives a
                // Taller with an empty name.
                val numeroTaller = numeroWhatsapp(whatsapp)
                Taller(taller.trim(), numeroTaller ?: whatsapp.trim())
            }
            // A blank name falls back to the current one, while serial and notes are stored
            // trimmed even when empty; copy keeps every field not listed, including id.
            app.guardarVehiculo(
                vehiculo.copy(
                    nombre = nombre.trim().ifEmpty { vehiculo.nombre },
                    serie = serieEcu.trim(),
                    notas = notas.trim(),
                    taller = tallerGuardado,
                )
            )
            // The notice is shown right after guardarVehiculo is called, in the same click
            // handler.
            app.avisar("Guardado", null)
        }

        // La ECU de este vehículo: con qué se conectó y qué firmware dice tener.
        Seccion("ECU", Paletas.lima.b)
        val conectado = vehiculo.equipoNombre?.let { "Conectada con: $it" }
        val firmado = vehiculo.firma?.let { "Firmware: ${firmaVisible(it)}" }
        val superpuesto = vehiculo.versionFirmware
            ?.let { NOMBRE_FIRMWARE.replace(it, "Firmware ") }
        // listOfNotNull drops each missing field, so a vehicle with only a connection name shows
        // one line, and one with none of the three gets the fallback text.
        val info = listOfNotNull(conectado, firmado, superpuesto).joinToString("\n")
        Text(info.ifEmpty { "Todavía no se conectó a ninguna ECU." },
            style = cuerpo(13.sp, color = colores.textoSuave))
        val idConectado = app.equipo?.id
        // The assign button needs a live connection and a device id, and appears whenever
        // porEquipo maps that id to another vehicle or to none.
        if (conectada && idConectado != null) {
            if (app.garaje.porEquipo(idConectado)?.id != vehiculo.id) {
                val equipo = app.equipo
                BotonPanel("Asignar la ECU conectada (${equipo?.nombre})",
                    Modifier.fillMaxWidth(1f)) {
                    app.asignarEcu(vehiculo)
                }
            }
        }

        Seccion("Mapa de trabajo", Paletas.ambar.b)
        // A null route selects the base-map branch; any non-null route gives the open and load
        // actions that follow.
        val mapaFicha = app.rutaMapa(vehiculo)
        if (mapaFicha == null) {
            Text(
                "Sin mapa de trabajo. Empieza con un mapa base o guarda " +
                    "un respaldo de la ECU.",
                style = cuerpo(13.sp, color = colores.tenue),
            )
            BotonPanel("Elegir un mapa base", Modifier.fillMaxWidth(1f),
                premium = estadoPremium(app).bloqueado) { prepararAfinado(app, vehiculo) }
        } else {
            // When the vehicle has a route but no stored map name, "mapa.msq" is shown as the
            // label.
            Fila(
                vehiculo.mapa ?: "mapa.msq",
                "Se abre sin ECU para afinarlo, o se carga en la ECU " +
                    "comparando antes",
                Paletas.ambar.b,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                BotonPanel("Afinar sin ECU", Modifier.weight(1f)) {
                    // Opening without the ECU passes the route from rutaMapa, not the displayed
                    // name.
                    conectarHojaSinEcu(app, mapaFicha, vehiculo)
                }
                // Loading is enabled only with a connection, and abrirRespaldoMsq runs inside a
                // coroutine in app.alcance.
                BotonPanel("Cargar en la ECU", Modifier.weight(1f),
                    habilitado = conectada) {
                    app.alcance.launch { abrirRespaldoMsq(mapaFicha, vehiculo, app) }
                }
            }
            if (!conectada) {
                Text("Para cargarlo, conecta la ECU del vehículo: " +
                    "antes de escribir se muestra qué cambia.",
                    style = cuerpo(12.sp, color = colores.tenue))
            }
        }

        Seccion("Mis mapas", Paletas.naranja.b)
        val revision = app.revisionMisMapas
        // Se vuelve a leer cuando cambia el vehículo o la revisión de sus mapas.
        val catalogo = remember(vehiculo.id, revision) {
            // The catalog is built from the files in the vehicle's "mis-mapas" folder.
            val carpeta = vehiculo.carpeta("mis-mapas")
            MisMapas(app.archivos(carpeta))
        }
        val total = catalogo.mapas.size
        // Wording depends on the count: 0 and 1 have their own text, and 3 gives "3 mapas
        // guardados".
        val cantidad = when (total) {
            0 -> "Sin mapas guardados"
            1 -> "1 mapa guardado"
            else -> "$total mapas guardados"
        }
        // The active entry is looked up by file through porArchivo; if there is no active file or
        // the lookup yields null, the generic description is shown.
        Fila(cantidad,
            catalogo.activo?.let(catalogo::porArchivo)?.let { "Activo: ${it.nombre}" }
                ?: "Mapas completos con nombre, para cambiarlos con un toque",
            Paletas.naranja.b,
            onClick = { conectarRutaMisMapas(app, vehiculo) },
            premium = estadoPremium(app).bloqueado)

        Seccion("Soporte", Paletas.rosa.b)
        // Support sending and deletion both take only the vehicle id, so unsaved edits in the
        // fields are not part of either.
        BotonPanel("Enviar a soporte",
            Modifier.fillMaxWidth(1f), icono = "compartir") { app.enviarVaultSoporte(vehiculo.id) }

        Spacer(Modifier.height(8.dp))
        BotonPanel("Borrar este vehículo",
            Modifier.fillMaxWidth(1f)) { app.borrarVehiculo(vehiculo.id) }
    }
}
