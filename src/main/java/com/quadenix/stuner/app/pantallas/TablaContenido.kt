/*
 * Renders the body of a 3D table, either as a 3D surface or as an editable grid, based on the
 * boolean held in superficieEstado. In grid mode it computes a few things first: the saved range
 * to apply, whether the live view is running, and the axis labels. It also builds callbacks that
 * write back into the shared MutableState fields passed in by the caller. Writes to the ECU,
 * reconnection and axis-point edits are delegated to EstadoApp, so this class only connects state
 * to the Rejilla.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.ecu.ContextoEcu
import com.quadenix.stuner.ini.DefinicionIni
import com.quadenix.stuner.ini.Tabla3D

/**
 * Cuerpo de una tabla 3D: conmuta entre la rejilla editable y la superficie 3D.
 * El rango guardado ([rangoEstado]) sólo se aplica si cabe en los ejes actuales.
 */
internal class TablaContenido(
    val ejeX: DoubleArray,
    val ejeY: DoubleArray,
    val valores: DoubleArray,
    val alCambiar: () -> Pair<Double, Double>?,
    val pesos: DoubleArray,
    val decimales: Int,
    val presionX: VistaPresion,
    val presionY: VistaPresion,
    val ini: DefinicionIni,
    val ecu: ContextoEcu,
    val tabla: Tabla3D,
    val app: EstadoApp,
    val etiquetaBase: String,
    val rangoEstado: MutableState<Rango?>,
    val superficieEstado: MutableState<Boolean>,
    val seguirEstado: MutableState<EstadoSeguir>,
    val pausaEstado: MutableState<Boolean>,
    val ejeEstado: MutableState<Int?>,
    val extraEstado: MutableState<Int?>,
) {
    /**
     * Reads superficieEstado, rangoEstado, seguirEstado and pausaEstado on every recomposition, so
     * a change to any of them redraws the body. The mostrarSuperficie argument is only passed on
     * to Rejilla and alternarCarga; which body is shown is decided by superficieEstado alone.
     */
    @Composable
    operator fun invoke(modifier: Modifier, mostrarSuperficie: Boolean) {
        // The surface view gets only the axes, the values and alCambiar; ranges, tracking and
        // editing exist only in the grid branch.
        if (superficieEstado.value) {
            Superficie3D(ejeX, ejeY, valores, alCambiar, modifier.padding(8.dp))
        } else {
            // A saved range that no longer fits, for example after the axes shrink from 16 to 12
            // points, becomes null rather than being clipped.
            val rm = rangoEstado.value
                ?.takeIf { it.cabeEn(ejeX.size, ejeY.size) }
            val seguir = seguirEstado.value
            // The live view counts as active only when tracking is on and not paused; a paused
            // tracker passes false here.
            val enVivo = seguir.encendido && !seguir.pausa
            // La unidad de la vista manda sobre la etiqueta del INI.
            val rotuloX = etiquetaEje(ini, ecu, tabla, 0)
                .let { presionX.unidadVista ?: it }
            val rotuloY = etiquetaEje(ini, ecu, tabla, 1)
                .let { presionY.unidadVista ?: it }
            // Sólo se recrean al cambiar el estado del rango.
            val onRango: (Rango?) -> Unit = remember(rangoEstado) {
                { nuevo ->
                    rangoEstado.value = nuevo; ejeEstado.value = null
                }
            }
            // onRango and onEje clear each other's state, so at most one of a range selection or
            // an axis selection is active after either callback runs.
            val onEje: (Int?) -> Unit = remember(rangoEstado) {
                { nuevo ->
                    ejeEstado.value = nuevo; rangoEstado.value = null
                }
            }
            // Keyed on app and mostrarSuperficie, so the remembered lambda is rebuilt whenever the
            // flag it passes to alternarCarga changes.
            val onExtra: () -> Unit = remember(app, mostrarSuperficie) {
                {
                    extraEstado.value = null; app.alternarCarga(mostrarSuperficie)
                }
            }
            // Arguments are positional, so their order must match Rejilla's parameter list. Axis
            // values and axis indices are formatted with the X or Y pressure view and the matching
            // true or false flag. The last lambda picks presionX for axis 0 and presionY for any
            // other axis index.
            Rejilla(
                ejeX, ejeY, valores, pesos, decimales, rm, alCambiar,
                enVivo, mostrarSuperficie, pausaEstado.value, modifier,
                { numeroEje(it, presionX, true) },
                { numeroEje(it, presionY, false) },
                rotuloX, rotuloY,
                { app.escribirTabla(etiquetaBase, it) },
                { numeroEje(ejeX[it], presionX, true) },
                { numeroEje(ejeY[it], presionY, false) },
                onRango, onEje, onExtra,
                { app.reconectar() },
                { x, y -> app.escribirCelda(etiquetaBase, x, y) },
                { eje, i -> app.editarPuntoEje(tabla, eje, i, if (eje == 0) presionX else presionY) },
            )
        }
    }
}
