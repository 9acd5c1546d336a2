/*
 * Runs no-argument actions for EstadoApp, each closing over one string p1, with classId picking
 * the action; what p1 holds depends on the branch. Most branches forward p1 to plataforma or app
 * in one step. Saving to Mis mapas and deleting a log take several steps, and deletion first asks
 * for confirmation in branch 13, whose callback builds a new instance with classId 14 for the same
 * path.
 */
package com.quadenix.stuner.app

import com.quadenix.stuner.app.pantallas.explicarTablero
import com.quadenix.stuner.vehiculos.limpiarNombre
import com.quadenix.stuner.registros.Nivel
import com.quadenix.stuner.vehiculos.MapaGuardado

import java.util.concurrent.CancellationException

internal class EstadoAppLambda7(
    private val app: EstadoApp,
    private val p1: String,
    private val classId: Int,
) : Function0<Any?> {
    /**
     * Unlisted classId values share p1 as application/xml.
     */
    override fun invoke(): Any? = when (classId) {
        0 -> {
            app.plataforma.leerIni(p1)
        }
        1 -> {
            app.plataforma.leerIni(p1)
        }
        2 -> {
            explicarTablero(app, p1)
            Unit
        }
        3 -> {
            app.plataforma.abrirEnlace(p1)
            Unit
        }
        4 -> {
            // The bubble is marked seen and stored only once; the help screen changes only when
            // AyudaPantallas knows p1, otherwise it keeps its previous value.
            if (!app.globoAyudaVisto) {
                app.globoAyudaVisto = true
                app.plataforma.guardarPreferencia("ayuda.globo", "visto")
            }
            if (AyudaPantallas.pantalla(p1) != null) {
                app.ayudaPantalla = p1
            }
            Unit
        }
        5 -> {
            app.ayudaAbierta = p1
            Unit
        }
        6 -> {
            explicarTablero(app, p1)
            Unit
        }
        7 -> {
            // Closes the sheet before navigating to the module request.
            app.hoja = null
            app.ir(Destino.PedidoModulo(p1))
            Unit
        }
        8 -> {
            // For p1 "X", branches 8, 9 and 10 send "XPulsed", "Xon" and "Xoff".
            app.enviarComando(p1 + "Pulsed")
            Unit
        }
        9 -> {
            app.enviarComando(p1 + "on")
            Unit
        }
        10 -> {
            app.enviarComando(p1 + "off")
            Unit
        }
        11 -> {
            app.hoja = null
            val sesion = app.sesion
            var guardado: MapaGuardado? = null
            // Saving needs misMapasConEcu, a map store, an ECU memory and a built msq; any miss
            // leaves guardado null and the failure message is shown.
            if (app.misMapasConEcu) {
                val mapas = app.misMapas()
                if (mapas != null) {
                    // Prefer the burned memory; fall back to the live one
                    val ecu = sesion.memoriaQuemada() ?: sesion.memoria
                    if (ecu != null) {
                        val msq = app.msqDe(ecu, "Mis mapas: " + limpiarNombre(p1))
                        if (msq != null) {
                            try {
                                val fecha = app.plataforma.fechaArchivo()
                                guardado = mapas.guardar(p1, msq, fecha)
                                if (guardado != null) {
                                    val archivo = guardado.archivo
                                    // The new map becomes active, and the index is written, only
                                    // if the index lists its file.
                                    if (mapas.porArchivo(archivo) != null) {
                                        mapas.activo = archivo
                                        mapas.activoDesde = fecha
                                        mapas.guardarIndice()
                                    }
                                }
                            } catch (e: CancellationException) {
                                // Cancellation is rethrown so an enclosing coroutine still stops;
                                // other errors are logged and reported as a failed save.
                                throw e
                            } catch (e: Exception) {
                                app.anotar(Nivel.ERROR, "mis-mapas", "No se pudo guardar el mapa", e)
                                guardado = null
                            } finally {
                                // The revision goes up after each attempt that reached this point,
                                // whether or not it saved.
                                app.revisionMisMapas = app.revisionMisMapas + 1
                            }
                        }
                    }
                }
            }
            app.avisar(
                if (guardado != null) "Guardado como \u00ab${guardado.nombre}\u00bb" else "No se pudo guardar",
                null,
            )
            Unit
        }
        12 -> {
            app.plataforma.enviar(p1, "text/plain", "", null)
            Unit
        }
        13 -> {
            // For "C:\logs/mi_pasada.msl" the shown name is "mi pasada": both separator kinds are
            // stripped, then the suffix, then underscores.
            val nombre = p1.substringAfterLast('\\').substringAfterLast('/').removeSuffix(".msl").replace('_', ' ')
            app.confirmar(
                "Borrar el registro",
                "Se borra \u00ab" + nombre +
                    "\u00bb del tel\u00e9fono y no se puede deshacer. Si lo quieres guardar, comp\u00e1rtelo antes.",
                "Borrar",
                true,
            ) { EstadoAppLambda7(app, p1, 14).invoke() }
            Unit
        }
        14 -> {
            // A file being recorded is never deleted; atras runs only after a successful delete,
            // so on any error the screen stays.
            val error = if (app.grabando && p1 == app.rutaGrabacion) {
                "Este registro se est\u00e1 grabando: detenlo primero."
            } else if (app.plataforma.borrar(p1)) {
                null
            } else {
                "No se pudo borrar el registro"
            }
            app.avisar(error ?: "Registro borrado", null)
            if (error == null) {
                app.atras()
            }
            Unit
        }
        else -> {
            app.plataforma.enviar(p1, "application/xml", "", null)
            Unit
        }
    }
}
