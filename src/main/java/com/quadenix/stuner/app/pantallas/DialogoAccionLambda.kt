/*
 * Builds a no-argument action with two modes chosen by tipo: the bits constructor sets 0 and the
 * table-cell constructor sets 1. In each mode the action either asks for tuning through
 * pedirAfinacion or sets app.hoja to a sheet that builds an EditorOpcionesComposable from the
 * stored arguments.
 */
package com.quadenix.stuner.app.pantallas

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.ini.Bits
import com.quadenix.stuner.ini.Constante
import com.quadenix.stuner.ini.Escalar

class DialogoAccionLambda private constructor(
    private val tipo: Int,
    private val app: EstadoApp,
    private val constante: Constante?,
    private val s: String?,
    private val s1: String?,
    private val lista: ArrayList<*>?,
    private val indice: Int?,
    private val escalar: Escalar?,
    private val soloLectura: Boolean,
    private val off: Int
) : () -> Unit {

    /** Acción sobre una constante de bits. */
    constructor(off: Int, app: EstadoApp, constante: Constante, s: String, s1: String?, soloLectura: Boolean) :
        this(0, app, constante, s, s1, null, null, null, soloLectura, off)

    /** Acción sobre una celda de tabla. */
    constructor(app: EstadoApp, lista: ArrayList<*>, indice: Int?, soloLectura: Boolean, escalar: Escalar, off: Int) :
        this(1, app, null, null, null, lista, indice, escalar, soloLectura, off)

    override fun invoke() {
        if (tipo == 0) {
            // Throws a ClassCastException if the constante passed in is not a Bits.
            val bits = constante as Bits
            // Bits that live in the ECU need tuning mode first, and the flag says whether their
            // name is among the calibration constants.
            if (bits.enEcu && !app.enAfinacion) {
                pedirAfinacion(app, app.constantesDeCalibracion().contains(bits.nombre))
            } else {
                app.hoja = { EditorOpcionesComposable(off, app, bits, s as String, s1, soloLectura)() }
            }
            return
        }
        // Table cells always need tuning mode, and here the calibration flag is always false.
        if (!app.enAfinacion) {
            pedirAfinacion(app, false)
        } else {
            @Suppress("UNCHECKED_CAST")
            app.hoja = { EditorOpcionesComposable(app, lista as ArrayList<Int>, indice, soloLectura, escalar as Escalar, off)() }
        }
    }
}
