/*
 * Stores every argument PanelCelda was called with. When invoked with a composer, it calls
 * PanelCelda again with those same values, so the panel can be composed anew without rebuilding
 * its inputs.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.ini.Arreglo
import com.quadenix.stuner.ini.Tabla3D

/** Vuelve a componer PanelCelda con los mismos argumentos. */
class TablaPanelCeldaLambda(
    private val app: EstadoApp, private val tabla3d: Tabla3D, private val arreglo: Arreglo,
    private val ejeX: DoubleArray, private val ejeY: DoubleArray,
    private val valoresX: DoubleArray, private val valoresY: DoubleArray,
    private val indice: Int, private val etiqueta: String, private val seleccion: Set<Celda>,
    private val presionA: VistaPresion, private val presionB: VistaPresion, private val presionC: VistaPresion,
    private val flag: Boolean,
    private val ultimo: Int,
): Function2<GapComposer, Int, Unit> {
    /**
     * The changed flags sent to PanelCelda are always Updater.updateChangedFlags(9), whatever
     * value cambios holds.
     */
    override fun invoke(composer: GapComposer, cambios: Int) {
        PanelCelda(
            app, tabla3d, arreglo, ejeX, ejeY, valoresX, valoresY, indice, etiqueta, seleccion,
            presionA, presionB, presionC, flag, composer, Updater.updateChangedFlags(9), ultimo,
        )
    }
}
