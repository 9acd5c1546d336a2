/*
 * Runs one of seven actions on the shared EstadoApp, picked by caso and steered by the condicion
 * flag. The actions are: asking for a tuning session, restarting the demo or explaining the
 * restart, connecting a simulated ECU, opening a sheet, stopping or confirming the output test,
 * and creating a vehicle and opening it. The secondary constructor only reorders its arguments so
 * callers can pass the flag first.
 */
package com.quadenix.stuner.app

import androidx.compose.runtime.internal.ComposableLambdaImpl

import com.quadenix.stuner.app.pantallas.HojasLambda9
import com.quadenix.stuner.app.pantallas.explicarReinicio
import com.quadenix.stuner.app.pantallas.pedirAfinacion
import com.quadenix.stuner.vehiculos.Vehiculo

class EstadoAppLambda0(
    val app: EstadoApp,
    val condicion: Boolean,
    val caso: Int,
) : Function0<Unit> {
    constructor(condicion: Boolean, app: EstadoApp, caso: Int) : this(app, condicion, caso)

    override fun invoke() {
        when (caso) {
            0 -> pedirAfinacion(app, condicion)
            1 -> {
                if (condicion) {
                    app.reiniciarDemostracion()
                } else {
                    explicarReinicio(app)
                }
            }
            // Case 2 repeats case 1 exactly: with condicion the demo restarts, otherwise
            // explicarReinicio is shown.
            2 -> {
                if (condicion) {
                    app.reiniciarDemostracion()
                } else {
                    explicarReinicio(app)
                }
            }
            3 -> {
                if (!condicion) {
                    // demoProtocolo is set before conectar, so it already holds 5 when the
                    // simulated connection starts.
                    app.demoProtocolo = 5
                    app.conectar(
                        Equipo(
                            "demo",
                            "Demostración",
                            "ECU simulada con valores de ejemplo",
                            TipoEquipo.SIMULADA,
                        )
                    )
                }
            }
            4 -> {
                if (!condicion) {
                    app.hoja = ComposableLambdaImpl(-1298129892, true, AppLambda1(app, 16))
                }
            }
            // A true condicion stops the test mode. Starting it first needs an active tuning
            // session, and then an explicit confirmation whose accepted action is HojasLambda9
            // with code 24.
            5 -> {
                if (condicion) {
                    app.comando("cmdStopTestMode")
                } else if (!app.enAfinacion) {
                    pedirAfinacion(app, true)
                } else {
                    app.confirmar(
                        "Activar la prueba de salidas",
                        "Las salidas se mueven de verdad: los inyectores echan combustible y las bobinas dan chispa. «On» deja la salida encendida sin parar: no lo uses con los inyectores ni con las bobinas conectados. Forzar los inyectores o las bobinas puede inundar el motor o dañar las bobinas para siempre.",
                        "Activar",
                        true,
                        confirmado = HojasLambda9(app, 24),
                    )
                }
            }
            else -> {
                // The vehicle is always created from an empty string. The ECU is attached only
                // when condicion holds and app.ecuSinVehiculo is true, and the navigation to the
                // new vehicle's id happens either way.
                val vehiculo: Vehiculo = app.nuevoVehiculo("")
                if (condicion && app.ecuSinVehiculo) {
                    app.asignarEcu(vehiculo)
                }
                app.ir(Destino.Vehiculo(vehiculo.id))
            }
        }
    }
}
