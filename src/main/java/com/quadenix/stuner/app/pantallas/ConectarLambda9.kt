/*
 * Eleven actions on one vehicle, chosen by classId. They cover opening its map, navigating to it,
 * activating it before moving to a screen or sheet, assigning the ECU, and deleting it in two
 * steps. vehiculo may be null only for classId 1 and 7. The other branches use !! on it and throw
 * NullPointerException on null.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.internal.ComposableLambdaImpl
import com.quadenix.stuner.app.Destino
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.vehiculos.Vehiculo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Acciones sobre un vehículo; classId elige cuál se ejecuta.
class ConectarLambda9(val app: EstadoApp, val vehiculo: Vehiculo?, val classId: Int) : () -> Unit {
    override fun invoke() {
        when (classId) {
            0 -> {
                abrirMapaDeVehiculo(app, vehiculo!!)
            }
            1 -> {
                // An ECU with no vehicle opens a sheet. Otherwise the app goes to this vehicle, or
                // to the vehicle list when vehiculo is null.
                if (app.ecuSinVehiculo) {
                    app.hoja = ComposableLambdaImpl(-989439320, true, `TablaKt$$ExternalSyntheticLambda82`(app, 8))
                } else {
                    app.ir(vehiculo?.let { Destino.Vehiculo(it.id) } ?: Destino.Vehiculos)
                }
            }
            2 -> {
                app.activarVehiculo(vehiculo!!.id)
            }
            3 -> {
                app.activarVehiculo(vehiculo!!.id)
                app.ir(Destino.MisMapas)
            }
            4 -> {
                app.activarVehiculo(vehiculo!!.id)
                app.hoja = ComposableLambdaImpl(-1322435400, true, `TablaKt$$ExternalSyntheticLambda82`(app, 6))
            }
            5 -> {
                // Deletion asks first. The confirm callback is a new instance with classId 6,
                // which does the removal.
                app.confirmar(
                    "Borrar «${vehiculo!!.nombre}»",
                    "Se borra de la lista. Sus archivos (respaldos, registros, mapas) " +
                        "quedan en la carpeta de la app.",
                    "Borrar",
                    activar = true,
                    intentar = ConectarLambda9(app, vehiculo, 6),
                )
            }
            6 -> {
                val id = vehiculo!!.id
                val garaje = app.garaje
                @Suppress("UNCHECKED_CAST")
                val lista = garaje.mRootNode as ArrayList<Vehiculo>
                // Every entry with a matching id is removed from the garage list in place.
                lista.removeAll { it.id == id }
                // Si se borró el vehículo activo, pasa a serlo el primero que quede.
                if (garaje.mTypeface as String? == id) {
                    garaje.mTypeface = lista.firstOrNull()?.id
                }
                // The garage is saved only after both the list and the active id are updated, then
                // revisionGaraje is incremented and the screen goes back.
                garaje.`guardar$1`()
                app.revisionGaraje++
                app.atras()
            }
            7 -> {
                app.asignarEcu(vehiculo)
            }
            8 -> {
                val v = vehiculo!!
                app.activarVehiculo(v.id)
                app.ir(Destino.MapasBase)
            }
            9 -> {
                app.ir(Destino.Vehiculo(vehiculo!!.id))
            }
            else -> {
                // The ECU is assigned before the sheet closes, and the notice then names the
                // vehicle.
                app.asignarEcu(vehiculo)
                app.hoja = null
                app.avisar("ECU asignada a ${vehiculo!!.nombre}", null)
            }
        }
    }
}
