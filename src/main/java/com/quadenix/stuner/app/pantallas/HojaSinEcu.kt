package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tema.Fila
import com.quadenix.stuner.app.tema.LocalColores
import com.quadenix.stuner.app.tema.Paletas
import com.quadenix.stuner.app.tema.cuerpo
import com.quadenix.stuner.app.tema.it
import com.quadenix.stuner.vehiculos.Vehiculo
import kotlinx.coroutines.launch

/**
 * La hoja «Abrir un mapa sin ECU»: el mapa de trabajo de cada vehículo que lo tiene, o un .msq
 * elegido en el teléfono.
 */
@Composable
fun HojaSinEcu(app: EstadoApp) {
    val c = LocalColores.current
    app.revisionGaraje
    val conMapa = app.garaje.vehiculos.filter { app.rutaMapa(it) != null }
    Column(Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text("Abrir un mapa sin ECU", style = it(18.sp))
        Text("Se afina sin conexión; «Quemar» lo guarda en el archivo.", style = cuerpo(13.sp, color = c.textoSuave))
        for (v in conMapa) {
            Fila(v.nombre, v.mapa ?: "mapa.msq", Paletas.ambar.b, onClick = { abrirMapaDeVehiculo(app, v) })
        }
        Fila("Elegir un .msq", "Un mapa guardado en el teléfono", Paletas.pizarra.b, onClick = {
            app.hoja = null
            elegirMapaSinEcu(app)
        })
    }
}

/** Lee el mapa de trabajo de [vehiculo], lo deja activo y abre el mapa sin ECU. */
fun abrirMapaDeVehiculo(app: EstadoApp, vehiculo: Vehiculo) {
    // texto is null when rutaMapa gives no path. It is read before the vehicle is activated.
    val texto = app.rutaMapa(vehiculo)?.let { app.plataforma.leer(it) }
    app.hoja = null
    app.activarVehiculo(vehiculo.id)
    app.alcance.launch { abrirMapaSinEcu(texto, vehiculo, app) }
}
