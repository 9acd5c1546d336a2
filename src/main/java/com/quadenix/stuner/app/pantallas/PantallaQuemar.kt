/*
 * Shows the Quemar tab. It collects pendiente and estado from the session, so the screen
 * recomposes when changes or the connection state change. The screen lists each page with unburned
 * changes in ascending order, or an empty message when there are none. Below that come a DESHACER
 * button and, at the bottom, BarraQuemar.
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
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.deshacer
import com.quadenix.stuner.app.tema.BotonSecundario
import com.quadenix.stuner.app.tema.Cabecera
import com.quadenix.stuner.app.tema.LocalColores
import com.quadenix.stuner.app.tema.Pestanas
import com.quadenix.stuner.app.tema.cuerpo
import com.quadenix.stuner.ecu.EstadoSesion

/**
 * La pestaña Quemar: los cambios que están en la RAM de la ECU y no en su memoria, por página,
 * con DESHACER (el último cambio), MARCA y la barra para quemarlos.
 */
@Composable
fun PantallaQuemar(app: EstadoApp) {
    // pendiente and estado are collected as state, so any update redraws the list and the
    // subtitle.
    val sesion = app.sesion
    val pendiente by sesion.pendiente.collectAsState()
    val estado by sesion.estado.collectAsState()
    val c = LocalColores.current
    Pantalla(app, Pestanas.QUEMAR) {
        // The subtitle depends only on whether the state is Conectada.
        Cabecera(
            "Quemar",
            if (estado is EstadoSesion.Conectada) "Lo que cambiaste va a la RAM; quemar lo guarda en la ECU" else "Sin ECU conectada",
        )
        // weight(1f) gives this column the leftover height, which keeps BarraQuemar pinned below
        // it.
        Column(Modifier.weight(1f).fillMaxWidth().padding(horizontal = 18.dp)) {
            if (pendiente.paginas.isEmpty()) {
                Vacio("Nada por quemar", "La ECU guarda lo que ves.")
            } else {
                // Pages are sorted as Int before becoming text, so page 10 comes after 2, not
                // after 1.
                pendiente.paginas.sortedBy { it as Int }.map { it.toString() }.forEach { pagina ->
                    Text("Página $pagina con cambios sin quemar", style = cuerpo(14.sp), modifier = Modifier.padding(vertical = 4.dp))
                }
                Text(
                    "Si apagas la llave sin quemar, la ECU vuelve a lo que tenía.",
                    style = cuerpo(12.sp, color = c.tenue),
                    modifier = Modifier.padding(top = 8.dp),
                )
            }
            Spacer(Modifier.height(12.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Shown even when the list is empty. It passes the session's connection to
                // deshacer.
                BotonSecundario("DESHACER", Modifier.weight(1f), altura = 46.dp) {
                    app.deshacer(sesion.conexion)
                }
            }
        }
        // Outside the weighted column, so the burn bar keeps its own height at the bottom.
        BarraQuemar(app)
    }
}
