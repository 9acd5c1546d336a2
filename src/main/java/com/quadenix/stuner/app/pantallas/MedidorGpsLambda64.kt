package com.quadenix.stuner.app.pantallas

import com.quadenix.stuner.app.Destino
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.medidor.Pasada

import kotlin.Unit
import kotlin.jvm.functions.Function0

/** Abre el visor con el registro de la pasada, o el resultado GPS de la pasada. */
class MedidorGpsLambda64 private constructor(private val p: Pasada, private val app: EstadoApp, private val verResultado: Boolean) : Function0<Unit> {
    /**
     * The two constructors differ only in parameter order, and that order picks the action: (p,
     * app) opens the log viewer.
     */
    constructor(p: Pasada, app: EstadoApp) : this(p, app, false)

    /**
     * (app, p) opens the GPS result.
     */
    constructor(app: EstadoApp, p: Pasada) : this(p, app, true)

    override fun invoke() {
        if (verResultado) {
            app.pasadaVista = p.id
            app.ir(Destino.GpsResultado)
        } else {
            val reg = p.registro
            // A run without a log does nothing.
            if (reg != null) app.ir(Destino.Visor(reg))
        }
    }
}
