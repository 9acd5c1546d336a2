/*
 * Runs one of seven actions on a given Equipo against the shared EstadoApp, chosen by caso. They
 * cover opening the module update screen, checking reconnection, connecting with an update marked,
 * resetting navigation and reconnecting, showing a sheet, forgetting the stored PIN, and closing
 * the sheet before the update screen. Case 1 is the only one that returns a Boolean; every other
 * case returns Unit.
 */
package com.quadenix.stuner.app

import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.node.`NodeChainKt$$ExternalSyntheticLambda0`

import com.quadenix.stuner.app.pantallas.ConectarLambda17
import kotlin.collections.removeAll

class EstadoAppLambda31(
    val app: EstadoApp,
    val equipo: Equipo,
    val caso: Int,
) : Function0<Any> {
    override fun invoke(): Any {
        return when (caso) {
            0 -> {
                app.ir(Destino.ActualizarModulo(equipo))
                Unit
            }
            1 -> {
                val condiciones = app.condicionesReconexion(equipo, true)
                // True when either reconnection condition holds.
                condiciones.aLaVista || condiciones.vigilaAtras
            }
            2 -> {
                // The equipment id is stored before conectar runs, so it is already set during the
                // connection.
                app.actualizarAlConectar = equipo.id
                app.conectar(equipo)
                Unit
            }
            3 -> {
                // Removes every updater matched by the predicate built from this equipo and clears
                // any output lock. It then leaves the back stack holding only Destino.Conectar
                // before reconnecting.
                app.actualizadores.values.removeAll(`NodeChainKt$$ExternalSyntheticLambda0`(19, equipo))
                app.salidaBloqueada = null
                val pila = app.pila
                pila.clear()
                pila.add(Destino.Conectar)
                app.conectar(equipo)
                Unit
            }
            4 -> {
                app.hoja = ComposableLambdaImpl(-760079419, true, ConectarLambda17(app, equipo, 2))
                Unit
            }
            5 -> {
                // Overwrites the secret stored under "pin." plus the equipment id with null, then
                // bumps revisionEquipos and closes the sheet before notifying.
                app.plataforma.secretos.escribir("pin." + equipo.id, null)
                app.revisionEquipos++
                app.hoja = null
                app.avisar("PIN olvidado", null)
                Unit
            }
            else -> {
                app.hoja = null
                app.ir(Destino.ActualizarModulo(equipo))
                Unit
            }
        }
    }
}
