/*
 * Routes callbacks for EstadoApp through one Function1 whose classId, fixed at construction, picks
 * the branch; the untyped argument is cast to whatever that branch expects. Several branches
 * update a field of app and persist it at once through plataforma.guardarPreferencia, as "si"/"no"
 * or a name, so memory and stored preference change together. Other branches load stored PC
 * variables, write diagnostic files, turn tabs into destinations or build dispose handlers for
 * help buttons. The last branches return session values instead of Unit.
 */
package com.quadenix.stuner.app

import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.findRootCoordinates

import com.quadenix.stuner.app.pantallas.AyudaBotonOnDispose
import com.quadenix.stuner.app.pantallas.pedirAfinacion
import com.quadenix.stuner.app.tema.Pestanas
import com.quadenix.stuner.avisos.NivelAviso
import com.quadenix.stuner.ecu.PreferenciaVelocidad
import com.quadenix.stuner.ecu.ResultadoCambio
import com.quadenix.stuner.ecu.VariablesPc
import com.quadenix.stuner.ini.DefinicionIni

/**
 * Holds only app and classId; a p1 of the wrong type for the chosen classId fails with
 * ClassCastException.
 */
internal class EstadoAppLambda4(
    private val app: EstadoApp,
    private val classId: Int,
) : Function1<Any?, Any?> {
    /**
     * classId values above 28 or below 0 fall into the else branch, which behaves like branch 27.
     */
    override fun invoke(p1: Any?): Any? = when (classId) {
        0 -> {
            val cambio = p1 as ResultadoCambio
            // Only a blocked change produces a message, at information level; every other result
            // is ignored.
            if (cambio is ResultadoCambio.Bloqueado) {
                app.avisar(cambio.bloqueo.motivo, NivelAviso.INFORMACION)
            }
            Unit
        }
        1 -> {
            val texto = p1 as String
            // Nothing is stored while the equipment is simulated; with no equipment (equipo null)
            // the comparison holds and the text is stored.
            if (app.equipo?.tipo != TipoEquipo.SIMULADA) {
                app.plataforma.guardarPreferencia("sin.quemar", texto)
            }
            Unit
        }
        2 -> {
            p1 as DefinicionIni
            // The key is per active vehicle, "pcvars." plus its id, or "pcvars.general" when no
            // vehicle is active.
            val id = app.vehiculoActivo?.id
            val texto = app.plataforma.preferencia("pcvars." + (id ?: "general"))
            // Each line is "name=value,value,..."; lines with any non-numeric value are skipped
            val mapa: Map<String, List<Double>> = if (texto != null && !texto.isBlank()) {
                // LinkedHashMap keeps names in text order; a repeated name stays at its first
                // position but takes the values of its last valid line.
                val valores = LinkedHashMap<String, List<Double>>()
                for (linea in texto.lines()) {
                    val igual = linea.indexOf('=')
                    // igual > 0 drops lines without '=' and lines starting with it, so "=3" is
                    // skipped for lacking a name.
                    if (igual > 0) {
                        val numeros = linea.substring(igual + 1).split(',').map { it.trim().toDoubleOrNull() }
                        // For "rpm = 1, 2.5" this yields rpm -> [1.0, 2.5]; "rpm=1,x" and "rpm="
                        // (one empty piece) are skipped whole.
                        if (numeros.isNotEmpty() && numeros.none { it == null }) {
                            valores[linea.substring(0, igual).trim()] = numeros.filterNotNull()
                        }
                    }
                }
                valores
            } else {
                emptyMap()
            }
            // The raw flag depends only on the trimmed first line being "#crudo"; that line has no
            // '=' so it never enters the map. A null or blank preference gives an empty map and a
            // false flag.
            val primera = texto?.lineSequence()?.firstOrNull()?.trim()
            VariablesPc.Guardadas(mapa, primera == "#crudo")
        }
        3 -> {
            app.plataforma.guardar("diagnostico", "errores-pendientes.json", p1 as String)
            Unit
        }
        4 -> {
            app.plataforma.guardar("diagnostico", "errores.log", p1 as String)
            Unit
        }
        5 -> {
            app.plataforma.guardarPreferencia("reinicio.pendiente", p1 as String)
            Unit
        }
        6 -> {
            p1 as DisposableEffectScope
            // Returns the dispose handler for help button 0; branches 23, 22, 21, 24 and 26 do the
            // same for indices 1 to 5.
            AyudaBotonOnDispose(app, 0)
        }
        7 -> {
            val coordenadas = p1 as LayoutCoordinates
            // Bounding box of the node in root coordinates, clipped by its ancestors (true), kept
            // in anclaGlobo.
            val rect = coordenadas.findRootCoordinates().localBoundingBoxOf(coordenadas, true)
            app.anclaGlobo = rect
            Unit
        }
        8 -> {
            val pestana = p1 as Pestanas
            // Maps by declaration order of Pestanas: the first five entries go to Inicio, Tablero,
            // Registros, Quemar and Premium, and any further ordinal throws.
            val destino = when (pestana.ordinal) {
                0 -> Destino.Inicio
                1 -> Destino.Tablero
                2 -> Destino.Registros
                3 -> Destino.Quemar
                4 -> Destino.Premium
                else -> throw NoWhenBranchMatchedException()
            }
            app.pestana(destino)
            Unit
        }
        9 -> {
            val activa = p1 as Boolean
            app.conectarSola = activa
            app.plataforma.guardarPreferencia("conexion.sola", if (activa) "si" else "no")
            // Turning automatic connection off sends one signal on toqueReconexion; trySend
            // returns without suspending.
            if (!activa) {
                app.toqueReconexion.trySend(Unit)
            }
            Unit
        }
        10 -> {
            val valor = p1 as Int
            // 1 requests tuning only when it is not already on, 0 turns it off, any other value
            // does nothing.
            if (valor == 1 && !app.enAfinacion) {
                pedirAfinacion(app, false)
            } else if (valor == 0) {
                app.setAfinacion(false)
            }
            Unit
        }
        11 -> {
            val activa = p1 as Boolean
            app.enviarErrores = activa
            app.plataforma.guardarPreferencia("errores.auto", if (activa) "si" else "no")
            if (!activa) {
                val colaErrores = app.colaErrores
                // Clearing and saving happen under the candado lock, so no other holder of that
                // lock can add or write in between.
                synchronized(colaErrores.candado) {
                    colaErrores.lista.clear()
                    colaErrores.guardar()
                }
            }
            Unit
        }
        12 -> {
            // Branches 12 and 13 both call cambiarTimbre, 12 through the vibracion parameter and
            // 13 as the first positional argument; 17 and 15 split cambiarNotificaciones the same
            // way.
            app.cambiarTimbre(vibracion = p1 as Boolean)
            Unit
        }
        13 -> {
            app.cambiarTimbre(p1 as Boolean)
            Unit
        }
        14 -> {
            val activa = p1 as Boolean
            app.avisoCorteRpm = activa
            app.plataforma.guardarPreferencia("avisos.corteRpm", if (activa) "si" else "no")
            Unit
        }
        15 -> {
            app.cambiarNotificaciones(p1 as Boolean)
            Unit
        }
        16 -> {
            // 1 selects the light theme; every other integer stores "oscuro".
            val sol = (p1 as Int) == 1
            app.sol = sol
            app.plataforma.guardarPreferencia("tema", if (sol) "sol" else "oscuro")
            Unit
        }
        17 -> {
            app.cambiarNotificaciones(persistente = p1 as Boolean)
            Unit
        }
        18 -> {
            // p1 indexes PreferenciaVelocidad.entries, so it must lie from 0 up to the entry count
            // minus one.
            val velocidad = PreferenciaVelocidad.entries[p1 as Int]
            app.origenVelocidad = velocidad
            val movimiento = app.sesion.movimiento
            // Movement history is cleared only when the source actually changes; the name is
            // stored either way.
            if (velocidad != movimiento.preferencia) {
                movimiento.preferencia = velocidad
                movimiento.olvidar()
            }
            app.plataforma.guardarPreferencia("velocidad", velocidad.name)
            Unit
        }
        19 -> {
            app.plataforma.enviar(p1 as String, "image/png", "", null)
            Unit
        }
        20 -> {
            val activa = p1 as Boolean
            app.grabarConPasada = activa
            app.plataforma.guardarPreferencia("gps.grabar", if (activa) "si" else "no")
            Unit
        }
        21 -> {
            p1 as DisposableEffectScope
            AyudaBotonOnDispose(app, 3)
        }
        22 -> {
            p1 as DisposableEffectScope
            AyudaBotonOnDispose(app, 2)
        }
        23 -> {
            p1 as DisposableEffectScope
            AyudaBotonOnDispose(app, 1)
        }
        24 -> {
            p1 as DisposableEffectScope
            AyudaBotonOnDispose(app, 4)
        }
        25 -> {
            val ruta = p1 as String
            // Unlike branch 19, this one shows a notice before sharing the image.
            app.avisar("Imagen guardada en las pasadas del veh\u00edculo", null)
            app.plataforma.enviar(ruta, "image/png", "", null)
            Unit
        }
        26 -> {
            p1 as DisposableEffectScope
            AyudaBotonOnDispose(app, 5)
        }
        27 -> {
            // Branches 27, 28 and else return the session's value instead of Unit, for the caller
            // to use.
            app.sesion.valor(p1 as String)
        }
        28 -> {
            app.sesion.valores(p1 as String)
        }

        else -> {
            app.sesion.valor(p1 as String)
        }
    }
}
