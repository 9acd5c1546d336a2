/*
 * Serves as a tap action for a curve point. It first stores indice in seleccion. Outside tuning
 * mode it then calls pedirAfinacion with false. In tuning mode it sets app.hoja to an EditorPunto
 * built from the captured index, values, limits, decimals, ini, arreglo and pressure view.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.MutableIntState

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.ini.Arreglo
import com.quadenix.stuner.ini.DefinicionIni

/** Toca un punto de la curva: lo marca y abre su editor. */

class SeleccionarPunto(
    private val indice: Int,
    private val app: EstadoApp,
    private val seleccion: MutableIntState,
    private val valores: DoubleArray,
    private val decimales: Int,
    private val titulo: String,
    private val curvaReferencia: DoubleArray,
    private val etiqueta: String,
    private val minimo: Double,
    private val maximo: Double,
    private val paso: Double,
    private val decimalesEje: Int,
    private val ini: DefinicionIni,
    private val arreglo: Arreglo,
    private val presion: VistaPresion
) : () -> Unit {
    override fun invoke() {
        // The selection is set before the tuning check, so the point is highlighted even when the
        // editor does not open.
        seleccion.intValue = indice
        if (!app.enAfinacion) {
            pedirAfinacion(app, false)
        } else {
            // Only in tuning mode does the sheet open.
            app.hoja = {
                EditorPunto(
                    app,
                    indice,
                    valores,
                    titulo,
                    minimo,
                    maximo,
                    paso,
                    decimales,
                    ini,
                    arreglo,
                    presion
                )
            }
        }
    }
}
