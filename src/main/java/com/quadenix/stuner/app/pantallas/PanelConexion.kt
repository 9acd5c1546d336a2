/*
 * Shows the ECU link screen: a header titled with the current link's name and a scrollable body
 * that delegates every counter and control to PanelLecturas, passing the same statistics, app
 * state, colours and rate through unchanged.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.unit.dp
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tema.Cabecera
import com.quadenix.stuner.app.tema.Colores
import com.quadenix.stuner.protocolo.Estadisticas

/** Estado del enlace con la ECU y sus lecturas por segundo. */
@Composable
fun ColumnScope.PanelConexion(
    app: EstadoApp,
    estadisticas: Estadisticas?,
    colores: Colores,
    ritmo: State<Double>,
) {
    // The subtitle falls back to "Sin conexión" when either the session's exchange or its link is
    // null, so the header still draws before any connection exists.
    Cabecera("Enlace con la ECU",
        app.sesion.intercambio?.enlace?.nombre ?: "Sin conexión", onAtras = { app.atras() }) {
        AyudaCabecera(app, "enlace")
    }
    Desplazable(espacio = 8.dp) {
        PanelLecturas(estadisticas, app, colores, ritmo)
    }
}
