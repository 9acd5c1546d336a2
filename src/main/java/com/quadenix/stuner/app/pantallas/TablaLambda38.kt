/*
 * Builds the sheet that raises or lowers the selected cells by a percentage. The editor starts at
 * 0, accepts -50 to 50 in steps of 1, and passes the result to AplicarCeldaLambda in mode 0.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.ini.Tabla3D

internal class TablaLambda38(
    private val min: Double,
    private val max: Double,
    private val cols: Int,
    private val app: EstadoApp,
    private val presion: VistaPresion,
    private val tabla: Tabla3D,
    private val seleccion: Set<Celda>,
    private val valores: DoubleArray,
) : @Composable () -> Unit {
    @Composable
    override fun invoke(): Unit {
        // Remembered, so recomposition reuses the same callback while the keys stay unchanged.
        val alAceptar = remember(seleccion, app, valores, presion, tabla, cols, min, max) {
            AplicarCeldaLambda(seleccion, app, valores, presion, tabla, min, max, cols, 0)
        }
        EditorNumero(
            app, "Subir o bajar en %", 0.0,
            "%", -50.0, 50.0, 1.0, 1, "Ejemplo: 5 sube 5 %; -3 baja 3 %.", false,
            alCambiar = alAceptar
        )
    }
}
