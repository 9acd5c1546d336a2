package com.quadenix.stuner.app.pantallas

import androidx.compose.ui.layout.`SubcomposeLayoutKt$$ExternalSyntheticLambda2`

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.ini.Tabla3D

/** Aplica el cambio a la tabla con sus ejes. */
class TablaAplicarLambda4(
    private val ejeX: DoubleArray, private val ejeY: DoubleArray, private val valores: DoubleArray,
    private val indice: Int, private val seleccion: Set<Celda>,
    private val app: EstadoApp, private val presionC: VistaPresion, private val tabla3d: Tabla3D,
    private val minimo: Double, private val maximo: Double,
) : () -> kotlin.Unit {
    /**
     * Unlike the range variant, no minimum selection size is checked here.
     */
    override fun invoke() {
        `PanelCelda$aplicar`(
            seleccion, app, valores, presionC, tabla3d, minimo, maximo, indice, false,
            `SubcomposeLayoutKt$$ExternalSyntheticLambda2`(ejeX, ejeY, valores, indice, 15),
        )
    }
}
