/*
 * Runs the click action chosen by classId, using the shared state and app. Id 0 reacts to the
 * session state, ids 1 and 2 open the support sheet with or without a WhatsApp destination, and
 * any other id reads the state as a vehicle name.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.State

import com.quadenix.stuner.app.Destino
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.Para
import com.quadenix.stuner.ecu.EstadoSesion

internal class ComunLambda8(private val classId: Int, private val state: State<*>, private val app: EstadoApp) : () -> Unit {
  override fun invoke() {
    when (classId) {
      0 -> when {
        // A failed session reconnects only if equipment is set, a data-only connection gets an
        // explanation, and anything else navigates to TuEcu.
        state.value is EstadoSesion.Fallo -> app.equipo?.let { app.conectar(it) }
        (state.value as? EstadoSesion.Conectada)?.soloDatos == true -> explicarTablero(app, (state.value as EstadoSesion.Conectada).motivo)
        else -> app.ir(Destino.TuEcu)
      }
      1 -> hojaSoporteMandar(app, state, destino = Para.WhatsApp("50655550100"))
      2 -> hojaSoporteMandar(app, state, destino = null)
      else -> {
                      val textoNombre = state.value
                      // The value must be a String; the vehicle is created and given the ECU
                      // before the sheet closes and the notice names it.
                      val nombre = textoNombre as String
                      val vehiculo = app.nuevoVehiculo(nombre)
                      app.asignarEcu(vehiculo)
                      app.hoja = null
                      app.avisar("ECU asignada a ${vehiculo.nombre}", null)
                    }
    }
  }
}
