/*
 * Four no-argument actions share one invoke; classId picks the branch, and each branch casts the
 * five untyped slots back to the types it needs. Branch 0 starts a device connection with an
 * entered PIN. Branch 1 forwards to PopupLayout.updateParameters. Branch 2 sends calibration bytes
 * through mandarCalibracion. Any other classId checks the license, session and engine state, then
 * asks before loading a saved map and burning it. The secondary constructors fix the slot order
 * for branches 2 and 3. Callers of the primary constructor must supply matching slot types, or the
 * casts throw ClassCastException.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.text.`BasicTextKt$$ExternalSyntheticLambda9`
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.`FocusOwnerImpl$$ExternalSyntheticLambda1`
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupLayout
import androidx.compose.ui.window.PopupProperties
import com.quadenix.stuner.app.Equipo
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.`EstadoApp$abrirSinEcu$3`
import com.quadenix.stuner.app.TipoEquipo
import com.quadenix.stuner.cuenta.FuncionPremium
import com.quadenix.stuner.cuenta.PermisoAfinar
import com.quadenix.stuner.ecu.Msq
import com.quadenix.stuner.ecu.PlanCarga
import com.quadenix.stuner.vehiculos.MapaGuardado
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Varias lambdas de la pantalla Conectar en una sola clase; classId elige cuál se ejecuta.
class ConectarLambda19(
    val receptor: Any?,
    val primero: Any?,
    val segundo: Any?,
    val tercero: Any?,
    val cuarto: Any?,
    val classId: Int,
) : () -> Unit {
    /**
     * nombre is stored in the fourth slot and the two states in the second and third, which
     * matches the casts in branch 2.
     */
    constructor(app: EstadoApp, bytes: ByteArray, nombre: String, trabajando: MutableState<Boolean>, pedirNombre: MutableState<Boolean>) : this(
        app, bytes, trabajando, pedirNombre, nombre, 2,
    )
    /**
     * quemar goes into the second slot, ahead of m and p. classId 3 has no case of its own, so it
     * reaches the else branch.
     */
    constructor(app: EstadoApp, g: MapaGuardado, m: Msq.Lectura, p: PlanCarga, quemar: MutableState<Boolean>) : this(
        app, g, quemar, m, p, 3,
    )
    override fun invoke() {
        @Suppress("UNCHECKED_CAST")
        when (classId) {
            0 -> {
                val app = receptor as EstadoApp
                val equipo = primero as Equipo
                val conectando = segundo as MutableState<Boolean>
                val pin = tercero as State<String>
                val err = cuarto as MutableState<String?>
                // The in-progress flag is set before the device type is checked, so both paths
                // start from it.
                conectando.value = true
                // The PIN is read once here, so later edits to the State do not affect this
                // attempt.
                val nombre = pin.value
                val alTerminar = `FocusOwnerImpl$$ExternalSyntheticLambda1`(app, conectando, err, 15)
                // For BLE, alTerminar runs at once with null and the trimmed PIN is stored in
                // memory under the device id. The id is queued in pinPorGuardar and the connection
                // starts. Other types hand the untrimmed PIN and alTerminar to a coroutine.
                if (equipo.tipo == TipoEquipo.BLE) {
                    alTerminar.invoke(null)
                    // The copy keeps the same id but drops clave, so the PIN stored under
                    // conPin.id is the one kept in clavesEnMemoria.
                    val conPin = equipo.copy(clave = null)
                    app.clavesEnMemoria[conPin.id] = nombre.trim()
                    app.pinPorGuardar.add(conPin.id)
                    app.conectar(conPin)
                } else {
                    // launch returns at once, and alTerminar is passed on so the coroutine can use
                    // it.
                    app.alcance.launch(block = `EstadoApp$abrirSinEcu$3`(app, equipo, nombre, alTerminar, null, 11) as suspend CoroutineScope.() -> Unit)
                }
            }
            1 -> {
                (receptor as PopupLayout).updateParameters(
                    (primero as () -> Unit),
                    segundo as PopupProperties,
                    tercero as String,
                    cuarto as LayoutDirection,
                )
            }
            2 -> {
                val app = receptor as EstadoApp
                val bytes = primero as ByteArray
                // nombre is read from the fourth slot, not the third, because the secondary
                // constructor stores it last.
                val nombre = cuarto as String
                val trabajando = segundo as MutableState<Boolean>
                val pedirNombre = tercero as MutableState<Boolean>
                // The two callbacks are built from the trabajando state and from nombre with both
                // states.
                mandarCalibracion(
                    2,
                    app,
                    nombre,
                    `BasicTextKt$$ExternalSyntheticLambda9`(trabajando, 9),
                    `CalibracionKt$$ExternalSyntheticLambda3`(nombre, trabajando, pedirNombre, 1),
                    bytes,
                )
            }
            else -> {
                val app = receptor as EstadoApp
                val g = primero as MapaGuardado
                val m = tercero as Msq.Lectura
                val p = cuarto as PlanCarga
                val quemar = segundo as State<Boolean>
                // The open sheet is cleared before any check, so it closes even when loading is
                // refused.
                app.hoja = null
                // quemar is read once here, and that Boolean is what the confirm callback
                // receives.
                val activar = quemar.value
                val memActual = m.memoria
                val sesion = app.sesion
                val lic = app.permisoPremium(FuncionPremium.AFINAR)
                // The checks run in order and only the first match acts. A missing license shows
                // the premium explanation. Not being in tuning mode asks for it. A pending
                // ignition cycle shows a notice, and so does an rpm reading above zero (a null
                // reading counts as 0.0). Only after all of these is the confirmation built.
                when {
                    lic is PermisoAfinar.No ->
                        explicarPremium(app, lic, FuncionesPremium.MIS_MAPAS)
                    !app.enAfinacion ->
                        pedirAfinacion(app, false)
                    sesion.reinicioPendiente.value ->
                        app.avisar(
                            "Primero apaga y enciende la llave: la ECU tiene que arrancar " +
                                "de nuevo para tomar lo que quemaste. Hasta entonces no se " +
                                "puede cambiar ni quemar nada.",
                            null,
                        )
                    (sesion.vivo.value?.humano(0.0, "rpm") ?: 0.0) > 0.0 ->
                        app.avisar("Apaga el motor para cargar un mapa.", null)
                    else -> {
                        // Example: with 3 differences the text says 3 settings change and are
                        // burned. With 1 it uses the singular. With 0 the ECU already holds the
                        // map and only a burn happens.
                        val cambios = p.diferencias.size
                        val ajustes = buildString {
                            if (app.guardaAutomaticos) {
                                append("Antes se guarda un respaldo automático de lo que tiene la ECU. ")
                            }
                            append(
                                when (cambios) {
                                    0 -> "La ECU ya lo tiene, sin quemar: se quema."
                                    1 -> "Se cambia 1 ajuste en la ECU y se quema."
                                    else -> "Se cambian $cambios ajustes en la ECU y se queman."
                                },
                            )
                            append(" Con el motor apagado.")
                            // The note about unburned changes is added only when the map changes
                            // at least one setting and sinQuemar is not empty.
                            if (cambios > 0 && sesion.sinQuemar.value.isNotEmpty()) {
                                append("\n\nLo que no has quemado se reemplaza por el mapa.")
                            }
                            // pideLlave appends the reminder to cycle the ignition after burning.
                            if (p.pideLlave) append(
                                "\n\nTrae ajustes que la ECU toma al arrancar: " +
                                    "después, apaga y enciende la llave.",
                            )
                        }
                        val firma = sesion.definicion?.firma
                        // firma is null when the session has no definition, and it is passed to
                        // otraFirma as is.
                        val ajeno = m.otraFirma(firma)
                        // When the signatures differ, the mismatch text comes before the settings
                        // summary and the button label changes.
                        val aviso = buildString {
                            if (ajeno) {
                                append(textoOtraFirma(m, firma))
                                append(" Los nombres que coinciden se cargan igual.\n\n")
                            }
                            append(ajustes)
                        }
                        // Nothing is loaded until the user confirms. intentar then receives the
                        // app, the saved map, the memory read earlier and the quemar value.
                        app.confirmar(
                            "Cargar «${g.nombre}»",
                            aviso,
                            if (ajeno) "Cargar igual y quemar" else "Cargar y quemar",
                            activar = true,
                            intentar = `FiltrosKt$$ExternalSyntheticLambda0`(app, g, memActual, activar, 1),
                        )
                    }
                }
            }
        }
    }
}
