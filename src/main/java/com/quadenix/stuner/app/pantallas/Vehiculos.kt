/*
 * Shows the vehicle garage and the base maps, and opens a base map either directly without an ECU
 * or as the start of a new vehicle. PantallaVehiculos lists the garage and leads to each vehicle's
 * screen, to a new vehicle, or to PantallaMapasBase. A base map's row there opens HojaMapaBase as
 * app.hoja, and its buttons close the sheet and launch their work on app.alcance. abrirMapaBase
 * turns the base into .msq text, hands it to abrirSinEcu and reports any failure through
 * app.avisar.
 */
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quadenix.stuner.app.Destino
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tema.Aviso
import com.quadenix.stuner.app.tema.BotonInclinado
import com.quadenix.stuner.app.tema.BotonSecundario
import com.quadenix.stuner.app.tema.Cabecera
import com.quadenix.stuner.app.tema.Fila
import com.quadenix.stuner.app.tema.LocalColores
import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.app.tema.Paletas
import com.quadenix.stuner.app.tema.cuerpo
import com.quadenix.stuner.app.tema.it
import com.quadenix.stuner.mapas.IndiceMapas
import com.quadenix.stuner.mapas.MapaBase
import kotlinx.coroutines.launch

/** El garaje: los vehículos de este teléfono, crear uno nuevo o empezar uno desde un mapa base. */
@Composable
fun PantallaVehiculos(app: EstadoApp) {
    // Con la ECU conectada, la pantalla recuerda asignarle un vehículo.
    val z = app.sesion.conectada
    // Only the read matters: borrarVehiculo bumps revisionGaraje after changing the garage, and
    // reading it here ties this screen to that counter.
    val revision = app.revisionGaraje
    Pantalla(app) {
        // Gives, for example, "2 en este teléfono"; the count, the emptiness test and the loop
        // below each work on a fresh copy of the list.
        val subtitulo = app.garaje.vehiculos.toList().size.toString() +
            " en este teléfono"
        Cabecera("Vehículos", subtitulo, { app.atras() }, trailing = { BotonAyuda(app, "vehiculos", Modifier) })
        Desplazable(espacio = 8.dp) {
            val garaje = app.garaje
            if (garaje.vehiculos.toList().isEmpty()) {
                Vacio(
                    "Sin vehículos",
                    "Crea uno por carro: guarda sus respaldos, registros, su mapa y notas.",
                )
            }
            for (vehiculo in garaje.vehiculos.toList()) {
                // A vehicle is marked active when its id equals the active id of the garage.
                val activo = vehiculo.id == garaje.activo
                val equipoNombre = vehiculo.equipoNombre
                val ecu = if (equipoNombre != null) "ECU: " + equipoNombre else null
                val firma = vehiculo.firma
                // substringAfterLast keeps the last space-separated word of the signature, or the
                // whole signature when it has no space.
                val finFirma = firma?.substringAfterLast(' ')
                val serie = vehiculo.serie.takeIf { it.isNotBlank() }
                // Missing parts are dropped before joining. With ECU name "Norte", signature "alfa
                // beta" and series "7" the line reads "ECU: Norte · beta · Serie 7", and with only
                // the series it reads "Serie 7".
                var detalle = arrayOf(ecu, finFirma, if (serie != null) "Serie " + serie else null)
                    .filterNotNull()
                    .joinToString(" · ")
                if (detalle.isEmpty()) {
                    detalle = "Sin ECU asignada"
                }
                val acento = if (activo) Marca.verde else Paletas.pizarra.b
                val etiqueta = if (activo) "ACTIVO" else null
                // A blank name shows as "Sin nombre", and tapping the row opens that vehicle's
                // screen by its id.
                Fila(vehiculo.nombre.ifBlank { "Sin nombre" }, detalle, acento, etiqueta = etiqueta,
                    onClick = { app.ir(Destino.Vehiculo(vehiculo.id)) })
            }
            Spacer(Modifier.height(6.dp))
            BotonInclinado("NUEVO VEHÍCULO", Marca.azul, Modifier.fillMaxWidth(1.0f), altura = 48.dp) {
                // A vehicle with an empty name is always created and opened; it is tied to the ECU
                // only when z holds and the ECU has none.
                val vehiculo = app.nuevoVehiculo("")
                if (z && app.ecuSinVehiculo) {
                    app.asignarEcu(vehiculo)
                }
                app.ir(Destino.Vehiculo(vehiculo.id))
            }
            // bloqueado is passed to the button as its premium flag, while the click handler here
            // navigates to the base maps either way.
            val bloqueado = estadoPremium(app).bloqueado
            BotonSecundario("DESDE UN MAPA BASE", Modifier.fillMaxWidth(1.0f), null, 46.dp, premium = bloqueado) {
                app.ir(Destino.MapasBase)
            }
            // This is the same test as in the new-vehicle handler, so the hint shows exactly when
            // a new vehicle would be tied to the connected ECU.
            if (z && app.ecuSinVehiculo) {
                Aviso(
                    "La ECU conectada todavía no tiene vehículo: ábrelo y toca «Asignar la ECU conectada».",
                    Marca.azul,
                )
            }
        }
    }
}

/** Los mapas base: el de ejemplo de la app, para abrirlo sin ECU o empezar un vehículo con él. */
@Composable
fun PantallaMapasBase(app: EstadoApp) {
    val c = LocalColores.current
    Pantalla(app) {
        Cabecera("Mapas base", "Un punto de partida para afinar", { app.atras() },
            trailing = { BotonAyuda(app, "mapas-base", Modifier) })
        Desplazable(espacio = 8.dp) {
            // The list has a single entry, so only the app's sample base map is shown; each base
            // gets its row followed by its notes.
            for (base in listOf(IndiceMapas.EJEMPLO)) {
                // Sample bases get the amber accent and the EJEMPLO tag, and tapping the row opens
                // HojaMapaBase for that base.
                Fila(base.titulo, base.motor, if (base.ejemplo) Marca.ambar else Paletas.pizarra.b,
                    etiqueta = if (base.ejemplo) "EJEMPLO" else null,
                    onClick = { app.hoja = { HojaMapaBase(app, base) } })
                Text(base.notas, style = cuerpo(12.5.sp, color = c.tenue))
            }
        }
    }
}

/** Hoja de un mapa base: abrirlo sin ECU, o crear con él un vehículo nuevo. */
@Composable
fun HojaMapaBase(app: EstadoApp, base: MapaBase) {
    val c = LocalColores.current
    Column(Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(base.titulo, style = it(18.sp))
        Text(base.notas, style = cuerpo(13.sp, color = c.tenue))
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            BotonSecundario("ABRIR SIN ECU", Modifier.weight(1f), null, 46.dp) {
                app.hoja = null
                app.alcance.launch { abrirMapaBase(app, base) }
            }
            BotonInclinado("NUEVO VEHÍCULO", Marca.azul, Modifier.weight(1f), altura = 46.dp) {
                app.hoja = null
                app.alcance.launch {
                    // The base title doubles as the new vehicle's name. A null result is reported
                    // as a failure to prepare the base; otherwise the new vehicle's screen opens.
                    val v = app.vehiculoConMapa(base, base.titulo)
                    if (v == null) app.avisar("No se pudo preparar «${base.titulo}»", null)
                    else app.ir(Destino.Vehiculo(v.id))
                }
            }
        }
    }
}

/** Escribe el .msq de [base] y lo abre sin ECU; avisa si algo falla. */
suspend fun abrirMapaBase(app: EstadoApp, base: MapaBase) {
    // Null means no .msq text could be made from the base, so the warning names the base title and
    // nothing is opened.
    val texto = app.msqDeMapa(base)
    if (texto == null) {
        app.avisar("No se pudo preparar «${base.titulo}»", null)
        return
    }
    // Sample bases always open as "ejemplo.msq". Other bases use base.archivo, or their id plus
    // ".msq" when archivo is null, so id "b1" gives "b1.msq".
    val nombre = if (base.ejemplo) "ejemplo.msq" else base.archivo ?: (base.id + ".msq")
    // A null origin folder is passed; abrirSinEcu returns an error message or null, and only a
    // message is shown.
    val error = app.abrirSinEcu(texto, nombre, null)
    if (error != null) app.avisar(error, null)
}
