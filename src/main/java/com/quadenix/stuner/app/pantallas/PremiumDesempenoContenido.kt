/*
 * Builds the GPS meter body: a header subtitled with the active vehicle, whose back action goes to
 * Inicio, then two columns filling the rest, with meter data on the left and the GPS meter on the
 * right.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.quadenix.stuner.app.Destino
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tema.Cabecera
import com.quadenix.stuner.app.tema.Colores
import com.quadenix.stuner.medidor.MedidorDesempeno

/** Contenido del Medidor GPS: cabecera con el vehículo activo y dos columnas. */
@Composable
internal fun ColumnScope.PremiumDesempenoContenido(
    app: EstadoApp,
    colores: Colores,
    desempeno: MedidorDesempeno?,
    marcado: Boolean,
) {
    val vehiculo = app.vehiculoActivo
    // With no active vehicle, the subtitle falls back to "Sin vehículo".
    val subtitulo = vehiculo?.nombre ?: "Sin vehículo"
    Cabecera("Medidor GPS", subtitulo, onAtras = { app.ir(Destino.Inicio) }) { AccionesCabecera(app) }
    // weight(1f) gives the columns the height the header leaves.
    DosColumnas(
        Modifier.weight(1f),
        izquierda = { ColumnaIzquierdaMedidor(desempeno, app) },
        derecha = { MedidorGpsLambda(app, colores, desempeno, marcado) },
    )
}
