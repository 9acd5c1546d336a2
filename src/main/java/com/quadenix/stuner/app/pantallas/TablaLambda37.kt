/*
 * Builds the sheet that sets every selected cell to one typed value. It shows a number editor
 * titled with the selection size and hands the accepted value to AplicarCeldaLambda in mode 1.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.ini.Tabla3D

internal class TablaLambda37(
    private val min: Double,
    private val max: Double,
    private val paso: Double,
    private val decimales: Int,
    private val cols: Int,
    private val app: EstadoApp,
    private val celda: Celda?,
    private val presion: VistaPresion,
    private val tabla: Tabla3D,
    private val unidad: String,
    private val seleccion: Set<Celda>,
    private val valores: DoubleArray,
) : @Composable () -> Unit {
    @Composable
    override fun invoke(): Unit {
        // Starts from the tapped cell's value, read row by row, or from 0.0 when no cell is given.
        // For example, cols = 16 with x 3 and y 2 gives index 35.
        val valor = if (celda != null) valores[celda.y * cols + celda.x] else 0.0
        val equivalencia = presion.equivalencia
        // The callback is rebuilt only when one of these keys changes.
        val alAceptar = remember(
            seleccion,
            app,
            valores,
            presion,
            tabla,
            cols,
            min,
            max
        ) {
            AplicarCeldaLambda(seleccion, app, valores, presion, tabla, min, max, cols, 1)
        }
        EditorNumero(
            app, "Fijar ${seleccion.size} celda(s)",
            valor,
            unidad, min, max, paso, decimales, null, false,
            equivalencia = equivalencia,
            alCambiar = alAceptar
        )
    }
}
