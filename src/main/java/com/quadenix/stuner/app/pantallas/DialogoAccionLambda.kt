package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.internal.composableLambdaInstance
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
    private val activo: Boolean,
    private val off: Int
) : () -> Unit {

    /** Acción sobre una constante de bits. */
    constructor(off: Int, app: EstadoApp, constante: Constante, s: String, s1: String, activo: Boolean) :
        this(0, app, constante, s, s1, null, null, null, activo, off)

    /** Acción sobre una celda de tabla. */
    constructor(app: EstadoApp, lista: ArrayList<*>, indice: Int?, activo: Boolean, escalar: Escalar, off: Int) :
        this(1, app, null, null, null, lista, indice, escalar, activo, off)

    override fun invoke() {
        if (tipo == 0) {
            // This cast assumes the first constructor received a Bits; any other Constante throws
            // ClassCastException here.
            val bits = constante as Bits
            // A bit stored in the ECU needs tuning mode first; the flag tells whether its name is
            // a calibration constant.
            if (bits.enEcu && !app.enAfinacion) {
                pedirAfinacion(app, app.constantesDeCalibracion().contains(bits.nombre))
            } else {
                app.hoja = composableLambdaInstance(-942334098, true, HojaDialogo(off, app, bits, s as String, s1 as String, activo))
            }
            return
        }
        // Table cells always require tuning mode, whatever the cell.
        if (!app.enAfinacion) {
            pedirAfinacion(app, false)
        } else {
            app.hoja = composableLambdaInstance(18540439, true, HojaDialogo(app, lista as ArrayList<*>, indice, activo, escalar as Escalar, off))
        }
    }
}
