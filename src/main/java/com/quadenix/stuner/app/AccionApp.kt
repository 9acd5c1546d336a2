/*
 * Bundles many small parameterless actions and queries over one EstadoApp into a single function
 * object, where the classId fixed at construction picks the branch that invoke runs. Some branches
 * change app state and return Unit. Others read a value, such as a clock, a flag, a settings map
 * or a notification triple, and return it as Any?, so each caller must cast the result to the type
 * its id yields. Several ids share the same body: 2 and 5 resend lost changes, and 3 and 4 discard
 * them. Every id outside 0 to 28 falls into the final else branch.
 */
package com.quadenix.stuner.app

import android.os.SystemClock
import com.quadenix.stuner.app.pantallas.explicarReinicio
import com.quadenix.stuner.avisos.AjustesNotificaciones
import com.quadenix.stuner.avisos.NivelAviso
import com.quadenix.stuner.ecu.ModeloEcu
import com.quadenix.stuner.ecu.PreferenciaVelocidad
import com.quadenix.stuner.ecu.Procesador
import com.quadenix.stuner.ini.DefinicionIni
import com.quadenix.stuner.registros.Nivel
import com.quadenix.stuner.unidades.Mezcla
import com.quadenix.stuner.unidades.Presion
import com.quadenix.stuner.unidades.Temperatura

/** Acciones sin parámetros sobre el estado de la app; [classId] elige cuál se ejecuta. */
class AccionApp(private val app: EstadoApp, private val classId: Int) : () -> Any? {

    override fun invoke(): Any? {
        return when (classId) {
            0 -> {
                app.mensaje = null
                Unit
            }
            1 -> {
                app.aperturaVista = true
                Unit
            }
            2 -> {
                app.reenviarCambiosPerdidos()
                Unit
            }
            3 -> {
                app.descartarCambiosPerdidos()
                Unit
            }
            4 -> {
                app.descartarCambiosPerdidos()
                Unit
            }
            5 -> {
                app.reenviarCambiosPerdidos()
                Unit
            }
            6 -> {
                // The lost-changes notice is raised only while avisosNuevos is false; when it is
                // true, this id does nothing and returns Unit.
                if (!app.avisosNuevos) {
                    app.avisarCambiosPerdidos()
                }
                Unit
            }
            7 -> {
                // Se quedan los valores de la ECU y se olvidan los cambios pendientes
                val sesion = app.sesion
                // The preview map and the conflict set are both cleared before the partial-load
                // check, so the ECU values win even when cargaAMedias is kept.
                sesion.previaConflictos = emptyMap()
                sesion._conflictos.value = emptySet()
                // cargaAMedias is reset only when it has entries and paginasAMedias() reports none
                // left; while some pages are still partial, the map stays.
                if (sesion.cargaAMedias.isNotEmpty() && sesion.paginasAMedias().isEmpty()) {
                    sesion.cargaAMedias = emptyMap()
                }
                // The same "perdidos" tag links the notice that is removed here with the log entry
                // written next.
                app.quitarAviso("perdidos")
                app.anotar(Nivel.INFO, "perdidos", "Descartados: quedan los valores de la ECU", null)
                app.avisar("Descartados: quedan los valores de la ECU", NivelAviso.HECHO)
                Unit
            }
            8 -> app.enviarErrores
            // Ids 9 and 10 return wall-clock milliseconds, while 11 and 20 return elapsedRealtime,
            // which does not follow changes to the wall clock.
            9 -> System.currentTimeMillis()
            10 -> System.currentTimeMillis()
            11 -> SystemClock.elapsedRealtime()
            12 -> app.cuenta.disponible
            13 -> app.cuenta.disponible
            14 -> app.plataforma.fechaArchivo()
            15 -> {
                // Ajustes del INI según las unidades elegidas y el procesador de la ECU
                val unidades = app.unidades
                // With map + map, keys from the right side replace those on the left. If
                // AJUSTES_CR held CELSIUS = false and the chosen temperature is C, the result
                // holds CELSIUS = true, and the processor's ajustesIni added afterwards override
                // both.
                val ajustes = DefinicionIni.AJUSTES_CR + mapOf(
                    "CELSIUS" to (unidades.temperatura == Temperatura.C),
                    "LAMBDA" to (unidades.mezcla == Mezcla.LAMBDA),
                    "pressure_bar" to (unidades.presion == Presion.BAR),
                )
                // Falls back to MEGA2560 when there is no equipo, its name is null, or
                // ModeloEcu.de returns null.
                val procesador = ModeloEcu.de(app.equipo?.nombre)?.procesador ?: Procesador.MEGA2560
                ajustes + procesador.ajustesIni
            }
            16 -> app.plataforma.preferencia("sin.quemar")
            17 -> {
                // A counter is bumped instead of a flag being set, so each call produces a new
                // value that observers can tell apart.
                app.revisionVinculos += 1
                Unit
            }
            18 -> {
                app.setAfinacion(false)
                Unit
            }
            19 -> {
                app.sesion.movimiento.copiloto = true
                Unit
            }
            20 -> SystemClock.elapsedRealtime()
            21 -> {
                app.pestana(Destino.Quemar)
                Unit
            }
            22 -> {
                // La velocidad no viene del VSS y hay una ECU real conectada
                var velocidadAfinacionTomada = false
                // The result is true only when tuning is on, the speed source is not VSS, and the
                // device type is known and is neither SIMULADA nor ARCHIVO. For example, a
                // SIMULADA device in tuning with a non-VSS source gives false.
                if (app.enAfinacion && app.origenVelocidad != PreferenciaVelocidad.VSS) {
                    val tipo = app.equipo?.tipo
                    if (tipo != TipoEquipo.SIMULADA && tipo != TipoEquipo.ARCHIVO && tipo != null) {
                        velocidadAfinacionTomada = true
                    }
                }
                velocidadAfinacionTomada
            }
            23 -> app.enAfinacion
            24 -> {
                // The top of the navigation stack decides. Salidas passes straight on. A Dialogo
                // passes only when a definition is loaded and dialogoDePrueba accepts its name,
                // starting from an empty set. Anything else, including an empty stack (null),
                // returns false early.
                val destino = app.pila.lastOrNull()
                if (destino != Destino.Salidas) {
                    if (destino !is Destino.Dialogo) {
                        return false
                    }
                    val definicion = app.sesion.definicion
                    if (definicion == null || !EstadoApp.dialogoDePrueba(definicion, destino.nombre, HashSet())) {
                        return false
                    }
                }
                // Even when the screen qualifies, the result also needs tuning mode and aLaVista
                // to be true.
                app.enAfinacion && app.aLaVista
            }
            25 -> {
                val equipo = app.equipo
                // With no equipo, nothing is connected and the id returns Unit.
                if (equipo != null) {
                    app.conectar(equipo)
                }
                Unit
            }
            26 -> {
                // A simulated device restarts the demo in place; every other case, including no
                // device, goes to explicarReinicio.
                if (app.equipo?.tipo == TipoEquipo.SIMULADA) {
                    app.reiniciarDemostracion()
                } else {
                    explicarReinicio(app)
                }
                Unit
            }
            27 -> app.enAfinacion
            // Id 28 returns only avisos. The else branch adds aLaVista and the notification
            // settings, and it compares notificacionesPermitidas with true, so null counts as not
            // allowed.
            28 -> app.avisos
            else -> Triple(
                app.avisos,
                app.aLaVista,
                AjustesNotificaciones(
                    app.avisosNuevos,
                    app.avisosNotificaciones,
                    app.notificacionesPermitidas == true
                )
            )
        }
    }
}
