/*
 * Runs one parameterless action on the shared EstadoApp, chosen by the fixed classId, covering
 * navigation, closing help and notices, connecting, resetting the demo, and controlling the
 * automatic WUE and VE tuning. The WUE and VE branches follow one pattern. Stop cancels the job,
 * clears the recording flag and bumps the revision counter. Discard does the same and also drops
 * the session. Apply checks the tuning first and then writes every proposal in a single
 * fijarVarios call.
 */
package com.quadenix.stuner.app.pantallas

import com.quadenix.stuner.app.AppLambda5
import com.quadenix.stuner.app.Destino
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.EstadoAppLambda8
import com.quadenix.stuner.app.avisarCambiosPerdidos
import com.quadenix.stuner.app.curvasWue
import com.quadenix.stuner.app.vigilarPicos
import com.quadenix.stuner.cuenta.AvisoVersion
import com.quadenix.stuner.app.TipoEquipo
import com.quadenix.stuner.ecu.PlanReconexion
import kotlinx.coroutines.launch

/** Acciones sin argumentos sobre [EstadoApp]; [classId] elige cuál se ejecuta. */
class ComunLambda6(private val app: EstadoApp, private val classId: Int) : () -> Any {

    override fun invoke(): Any {
        when (classId) {
            0 -> app.ir(Destino.Quemar)
            // The second value is true only when a reconnection plan exists and its case is
            // TRAS_CAIDA; a null reconexion gives false.
            1 -> return Pair(
                Triple(app.vigilarAtras, app.aLaVista, app.equipo),
                app.reconexion?.caso == PlanReconexion.Caso.TRAS_CAIDA
            )
            2 -> app.atras()
            3 -> {
                val lambda = AppLambda5(11)
                // revisarAutoafinacion runs before autoWue is read, so the read sees the state
                // that call leaves; with no session or an empty proposal, nothing is written.
                app.revisarAutoafinacion()
                val value = app.autoWue
                if (value != null) {
                    val propuesta = value.propuesta()
                    if (propuesta.isNotEmpty()) {
                        val clave = app.curvasWue().clave
                        // Índice del punto de la curva -> valor propuesto
                        val map = propuesta.associateBy({ it.indice }, { it.propuesta })
                        // The map is keyed by curve point, and associateBy keeps the last entry
                        // when two proposals share an index. For example, point 3 proposed at 120
                        // gives {3=120}.
                        app.fijarVarios(clave, map, EstadoAppLambda8(value, propuesta, app, lambda, 0))
                    }
                }
            }
            4 -> app.atras()
            5 -> app.atras()
            6 -> {
                app.trabajoAutoWue?.cancel(null)
                app.trabajoAutoWue = null
                app.autoWueGrabando = false
                // Each stop gets a new revision value, even if no job was running.
                app.revisionAutoWue += 1
            }
            7 -> empezar(app, true)
            8 -> {
                app.trabajoAutoWue?.cancel(null)
                app.trabajoAutoWue = null
                app.autoWueGrabando = false
                app.revisionAutoWue += 1
                // This matches branch 6 but also clears the session, so a later apply (branch 3)
                // finds null and does nothing.
                app.autoWue = null
            }
            9 -> app.ir(Destino.Curva(app.curvasWue().nombre))
            10 -> {
                app.trabajoAutoVe?.cancel(null)
                app.trabajoAutoVe = null
                app.autoVeGrabando = false
                app.revisionAutoVe += 1
            }
            11 -> empezar(app, false)
            12 -> {
                app.trabajoAutoVe?.cancel(null)
                app.trabajoAutoVe = null
                app.autoVeGrabando = false
                app.revisionAutoVe += 1
                app.autoVe = null
            }
            13 -> {
                val lambda = AppLambda5(12)
                app.revisarAutoafinacion()
                val value = app.autoVe
                if (value != null) {
                    val tablaVe = app.tablaVe()
                    if (tablaVe != null) {
                        val propuesta = value.propuesta()
                        if (propuesta.isNotEmpty()) {
                            // The rpm count is used as the row width. Row 2, column 5 with 16 rpm
                            // points gives 2*16+5 = 37. Nothing is written when tablaVe() returns
                            // null.
                            val size = value.rpm.size
                            val valores = tablaVe.valores
                            // Índice lineal de la celda (fila * columnas + columna) -> valor propuesto
                            val map = propuesta.associateBy({ it.fila * size + it.columna }, { it.propuesta })
                            app.fijarVarios(valores, map, EstadoAppLambda8(value, propuesta, app, lambda, 4))
                        }
                    }
                }
            }
            // Stores the dismissed version only for AvisoVersion.Nueva; any other notice stores
            // null.
            14 -> app.avisoVersionCerrado = (app.avisoVersion as? AvisoVersion.Nueva)?.version
            15 -> app.ayudaPantalla = null
            16 -> app.ayudaAbierta = null
            17 -> app.ayudaPantalla = null
            18 -> app.ayudaAbierta = null
            19 -> {
                if (!app.globoAyudaVisto) {
                    app.globoAyudaVisto = true
                    // The flag guard means the preference is saved only on the first call.
                    app.plataforma.guardarPreferencia("ayuda.globo", "visto")
                }
            }
            20 -> app.atras()
            21 -> app.atras()
            22 -> app.atras()
            23 -> app.atras()
            24 -> app.atras()
            25 -> app.ir(Destino.TuEcu)
            26 -> {
                val equipo = app.equipo
                if (equipo != null) {
                    app.conectar(equipo)
                }
            }
            27 -> {
                val equipo = app.equipo
                // A null equipo is not SIMULADA, so it also goes to explicarReinicio.
                if (equipo?.tipo == TipoEquipo.SIMULADA) {
                    app.reiniciarDemostracion()
                } else {
                    explicarReinicio(app)
                }
            }
            28 -> {
                app.quitarAviso("perdidos")
                app.avisarCambiosPerdidos()
            }
            else -> app.alcance.launch { app.vigilarPicos() }
        }
        // All branches except 1 reach this line; in the default branch the launched vigilarPicos
        // coroutine keeps running after invoke returns.
        return Unit
    }
}
