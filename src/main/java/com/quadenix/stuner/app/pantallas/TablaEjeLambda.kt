/*
 * Moves one end of a table axis to a value given in display units. It then spreads the same number
 * of points between both ends with Ejes.repartir, or shows a warning when they cannot fit.
 */
package com.quadenix.stuner.app.pantallas

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.ecu.Ejes

/**
 * Mueve el primer o el último punto de un eje al valor dado y reparte los
 * demás puntos entre ambos extremos.
 */
class TablaEjeLambda(
    private val app: EstadoApp,
    private val nombre: String,
    private val indice: Int,
    private val quedarseConElInicio: Boolean,
    private val presion: VistaPresion,
) : (Double) -> Unit {
    override fun invoke(directo: Double) {
        val sel = ejeDeTabla(app, nombre, indice, presion) ?: return
        val vista = sel.vista
        // When quedarseConElInicio is true, the first point stays and the converted value becomes
        // the new last point; otherwise the last point stays.
        val fin = if (quedarseConElInicio) {
            sel.puntos.first() to vista.aEcu(directo)
        } else {
            vista.aEcu(directo) to sel.puntos.last()
        }
        val nuevos = Ejes.repartir(fin.first, fin.second, sel.puntos.size, sel.paso)
        // A null result means the points do not fit with the minimum step. The message converts
        // that step back to display units with the view's factor.
        if (nuevos == null) {
            app.avisar(
                "No caben ${sel.puntos.size} puntos ahí: cada uno tiene que ser al menos " +
                        "${Ejes.formatear(sel.paso * vista.factor, sel.dec)} ${sel.unidad} más que el anterior.",
                null,
            )
        } else {
            sel.aplicar(app, nuevos, true)
        }
    }
}
