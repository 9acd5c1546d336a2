/*
 * Reacts to values from several app flows, one collector per flow, with classId choosing the
 * branch that casts the emitted value and acts on the shared EstadoApp. The branches track
 * per-channel minimum and maximum peaks, feed filtered GPS speed into the session's movement
 * state, warn about driving while tuning, resume a pending file after connecting, and show or
 * remove keyed notices such as "reinicio", "movimiento" and "tablero". Each branch assumes its
 * flow's value type: a mismatched value throws ClassCastException at the cast.
 */
package com.quadenix.stuner.app

import com.quadenix.stuner.app.pantallas.canalSegunUnidades
import com.quadenix.stuner.app.pantallas.explicarTablero
import com.quadenix.stuner.app.pantallas.pasosTableroUsb
import com.quadenix.stuner.app.pantallas.reiniciarEcu
import com.quadenix.stuner.app.pantallas.textoVelocidad
import com.quadenix.stuner.app.tablero.CanalesApp
import com.quadenix.stuner.app.tablero.Plantilla
import com.quadenix.stuner.avisos.AvisoApp
import com.quadenix.stuner.avisos.NivelAviso
import com.quadenix.stuner.cuenta.EstadoCuenta
import com.quadenix.stuner.ecu.DatosVivos
import com.quadenix.stuner.ecu.FuenteVelocidad
import com.quadenix.stuner.ecu.LecturaGps
import com.quadenix.stuner.ecu.PreferenciaVelocidad
import com.quadenix.stuner.registros.Nivel

import kotlin.math.round
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * classId picks the branch in emit; values 0 to 9 have their own branch and any other id falls
 * into the notification-permission branch.
 */
internal class VigilarPicosCollector(
    private val app: EstadoApp,
    private val classId: Int,
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        when (classId) {
            0 -> {
                run {
                    // A null reading ends the run block, so the peaks stay unchanged.
                    val dato = value as DatosVivos? ?: return@run
                    // Watches each page's large gauge channel when its pico flag is set, plus
                    // every casilla of PISTA pages; toSet drops a channel that appears on several
                    // pages.
                    var aVigilar = app.tablero.paginas.flatMap { p ->
                        (p.grande?.takeIf { it.pico }?.let { listOf(it.canal) } ?: emptyList()) +
                            if (p.plantilla == Plantilla.PISTA) p.casillas else emptyList()
                    }.toSet()
                    // With a definition loaded, each channel's canalSegunUnidades counterpart for
                    // the current units is watched as well, so peaks are kept under both names.
                    app.sesion.definicion?.let { d ->
                        aVigilar = aVigilar + aVigilar.map { canal -> canalSegunUnidades(canal, d, app.unidades) }
                    }
                    // Both maps are updated in place.
                    val minimos = app.picos.minimos
                    val maximos = app.picos.maximos
                    // Channels with no value in this reading are skipped; the infinite defaults
                    // make the first value set both peaks, e.g. 12.5 becomes both the maximum and
                    // the minimum.
                    for (canal in aVigilar) {
                        val v = CanalesApp.valor(dato, canal) ?: continue
                        if (v > (maximos[canal] ?: Double.NEGATIVE_INFINITY)) maximos[canal] = v
                        if (v < (minimos[canal] ?: Double.POSITIVE_INFINITY)) minimos[canal] = v
                    }
                }
            }
            1 -> {
                (value as EstadoCuenta?)
                // The account state is only cast; each emission just triggers the module-lock
                // check.
                app.revisarModuloBloqueado()
            }
            2 -> {
                val fix = value as LecturaGps?
                val mov = app.sesion.movimiento
                if (!mov.activo || fix == null || mov.preferencia == PreferenciaVelocidad.VSS) return
                // Fixes are ignored for 3_000 ms after gpsDesde, e.g. with gpsDesde 10_000 and a
                // clock of 12_500 the gap is 2_500 and the fix is dropped; a null gpsDesde never
                // blocks.
                if (mov.gpsDesde?.let { mov.reloj() - it < 3_000L } ?: false) return
                // Solo se usan lecturas precisas y recientes.
                val error = fix.errorM ?: return
                // The reported accuracy must lie in (0, 20]; zero or negative values are rejected
                // along with coarse ones.
                if (error <= 0.0 || error > 20.0) return
                if (fix.edadMs > 3_000L || fix.edadMs < 0L) return
                val errorVel = fix.errorVelKmh
                // A missing speed error is accepted, and only a known error above 5.4 km/h rejects
                // the fix.
                if (errorVel != null && errorVel > 5.4) return
                // ultimoGps marks every accepted fix, even when the speed below is not applied.
                mov.ultimoGps = mov.reloj()
                // Under AUTOMATICA, a VSS reading newer than 2_000 ms wins, e.g. at clock 5_000
                // with ultimaVss 4_000 the GPS speed is not applied; a negative ultimaVss never
                // blocks it.
                if (mov.preferencia != PreferenciaVelocidad.AUTOMATICA ||
                    mov.ultimaVss < 0L || mov.reloj() - mov.ultimaVss >= 2_000L
                ) {
                    mov.aplicar(fix.kmh, FuenteVelocidad.GPS)
                }
            }
            3 -> {
                // Only true asks anything; once copiloto is set, neither the log line nor the
                // dialog appears again.
                if (value as Boolean) {
                    if (app.sesion.movimiento.copiloto) return
                    val origen = app.sesion.movimiento.fuente.value?.texto
                    val kmh = app.sesion.movimiento.velocidad.value
                    app.anotar(
                        Nivel.INFO,
                        "movimiento",
                        "Aviso de carro en movimiento: más de 5 km/h por 3 s" +
                            ", según ${origen ?: "la velocidad"}" +
                            (kmh?.let { " (${round(it).toInt()} km/h)" } ?: ""),
                        null,
                    )
                    // «Voy de copiloto» lo deja seguir sin volver a preguntar; Monitoreo
                    // abandona la autoafinación antes de cambiar.
                    app.confirmar(
                        "Carro en movimiento",
                        "No afines mientras manejas: es peligroso." +
                            " Si vas de copiloto y otra persona maneja, puedes seguir;" +
                            " si no, pasa a Monitoreo." +
                            (kmh?.let {
                                // The dialog shows the speed through textoVelocidad, while the log
                                // line above uses the rounded integer km/h.
                                val n = app.textoVelocidad(it)
                                val seg = origen?.let { f -> ", según $f" } ?: ""
                                "\n\nVelocidad: $n${seg}."
                            } ?: ""),
                        "Monitoreo",
                        false,
                        "Voy de copiloto",
                        { app.sesion.movimiento.copiloto = true },
                        {
                            app.olvidarAutoafinacion()
                            app.setAfinacion(false)
                        },
                    )
                }
            }
            4 -> {
                // The emitted number is only cast; each emission announces the restart.
                value as Int
                app.avisar("La ECU arrancó de nuevo: ya puedes seguir afinando", NivelAviso.HECHO)
                app.anotar(Nivel.INFO, "reinicio", "La ECU arrancó de nuevo: se quitó el reinicio pendiente", null)
            }
            5 -> {
                // The work runs in app.alcance, so the collector returns at once; an ini whose
                // firma differs from the pending file's iniId is selected before connecting.
                if (value as Boolean) app.alcance.launch {
                    app.archivoPendiente?.let { pendiente ->
                        if (app.sesion.definicion?.firma != pendiente.iniId) {
                            app.seleccionarIni(pendiente.iniId)
                        }
                    }
                    // archivoPendiente is read again after conectar returns, and it is only
                    // cleared once the file was opened on a successful connection, so a failed
                    // connection keeps it pending.
                    val conectado = app.conectar()
                    val pendiente = app.archivoPendiente
                    if (conectado && pendiente != null) {
                        app.abrirArchivo(pendiente.uri)
                        app.archivoPendiente = null
                    }
                }
            }
            6 -> {
                // The value is only cast; each emission triggers the autotune check.
                value as Long
                app.revisarAutoafinacion()
            }
            7 -> {
                val (conectado, elControlador) = value as Pair<Boolean, Boolean>
                // Without a connection the restart notice is removed and nothing else is shown.
                if (!conectado) {
                    app.quitarAviso("reinicio")
                    return
                }
                // When elControlador is set and "reinicio" is among the recently closed notices,
                // that notice is removed before notifying again.
                if (elControlador && app.colaAvisos.cerradasAhora.contains("reinicio")) {
                    app.quitarAviso("reinicio")
                }
                // The notice uses the key "reinicio" and a null seVaMs, and its button label
                // depends on whether the device is SIMULADA.
                app.notificar(
                    AvisoApp(
                        nivel = NivelAviso.ADVERTENCIA,
                        titulo = if (elControlador) "La ECU no se reinició"
                        else "Apaga y enciende la llave",
                        texto = if (elControlador)
                            "Siguió encendida. Si está conectada por USB a la PC," +
                                " desconéctala y apaga la llave hasta que se corte la conexión."
                        else
                            "La ECU toma lo que quemaste al arrancar:" +
                                " hasta entonces no se cambia ni se quema nada.",
                        boton = if (app.equipo?.tipo == TipoEquipo.SIMULADA) "Reiniciar" else "¿Cómo?",
                        accion = app::reiniciarEcu,
                        clave = "reinicio",
                        seVaMs = null,
                    ),
                )
            }
            8 -> {
                // Null removes the "movimiento" notice; any text becomes the title, and the body
                // depends on the copiloto flag.
                val motivo = value as String?
                if (motivo == null) app.quitarAviso("movimiento") else app.notificar(
                    AvisoApp(
                        nivel = NivelAviso.ADVERTENCIA,
                        titulo = motivo,
                        texto = if (app.sesion.movimiento.copiloto)
                            "Vas de copiloto. Quien maneja no toca la app."
                        else
                            "No afines mientras manejas. Si vas de copiloto, puedes seguir.",
                        clave = "movimiento",
                        seVaMs = null,
                    ),
                )
            }
            9 -> {
                // A null list removes the "tablero" notice; a non-null list must hold at least one
                // element for first().
                val motivo = value as List<String?>?
                if (motivo == null) app.quitarAviso("tablero") else {
                    // A null first element falls back to the generic data-mode text.
                    val causa = motivo.first()
                    // The USB cause is matched by exact text; only non-USB notices go away
                    // after 6_000 ms.
                    val usb = causa == "TunerStudio está conectado por USB"
                    app.notificar(
                        AvisoApp(
                            nivel = NivelAviso.INFORMACION,
                            titulo = "Modo dashboard · solo lectura",
                            texto = if (usb) "La ECU deja afinar a uno solo y no devuelve el permiso hasta reiniciar.\n" +
                                pasosTableroUsb(app, true)
                                else causa ?: "El puerto está en modo de datos",
                            cuidado = if (usb) "Con el USB puesto, la ECU sigue encendida aunque apagues la llave." else null,
                            boton = "¿Afinar?",
                            accion = { explicarTablero(app, causa) },
                            clave = "tablero",
                            seVaMs = if (usb) null else 6_000L,
                        ),
                    )
                }
            }
            else -> {
                // The cast runs for any classId outside 0 to 9; permission is requested only on
                // true, with notices enabled and a device that is not ARCHIVO.
                if (value as Boolean && app.avisosNotificaciones &&
                    app.equipo?.tipo != TipoEquipo.ARCHIVO
                ) {
                    app.pedirPermisoNotificaciones()
                }
            }
        }
    }
}
