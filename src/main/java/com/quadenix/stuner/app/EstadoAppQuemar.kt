package com.quadenix.stuner.app

import com.quadenix.stuner.avisos.NivelAviso
import com.quadenix.stuner.ecu.ResultadoCambio
import com.quadenix.stuner.registros.Nivel
import com.quadenix.stuner.vehiculos.OrigenRespaldo
import java.util.concurrent.CancellationException

/**
 * Graba el mapa pendiente en la computadora y, si estaba trabajando sobre
 * un mapa abierto de archivo, GUARDA también ese mapa en su archivo.
 */
internal suspend fun EstadoApp.quemarYGuardar(
    alanzar: Long,
    alTerminar: (ResultadoCambio) -> Unit,
) {
    // Si hay cambios sin quemar, se respalda el mapa antes de grabar.
    if (sesion.sinQuemar.value.isNotEmpty()) {
        // The backup is taken only when there are unburned changes, and always before the burn
        // overwrites them.
        respaldoAutomatico(OrigenRespaldo.ANTES_DE_QUEMAR)
    }
    val cambio = sesion.quemar(alanzar)
    if (cambio == ResultadoCambio.Hecho) {
        // Local copies let the null checks and smart casts hold on these mutable properties.
        val equipo = equipo
        if (equipo?.tipo == TipoEquipo.ARCHIVO) {
            // Modo sin ECU: aquí el quemado ES el guardado en el archivo.
            val archivoAbierto = archivoAbierto
            val carpeta = carpetaArchivo
            // A null problem means the save worked. Any other value is the message shown to the
            // user.
            val problema = when {
                archivoAbierto == null || carpeta == null -> "No hay un mapa abierto"
                else -> {
                    val msq = sesion.memoria?.let { msqDe(it, "Afinado sin ECU") }
                    if (msq == null) "No se pudo armar el mapa" else try {
                        // Antes del primer guardado sobre él, se copia el
                        // mapa original.
                        if (!copiaDelArchivo) {
                            // The original is copied only once per opened file. If the copy
                            // throws, the flag stays false and the next save tries again.
                            copiarAntesDePisar(carpeta, archivoAbierto)
                            copiaDelArchivo = true
                        }
                        plataforma.guardar(carpeta, archivoAbierto, msq)
                        null
                    } catch (e: CancellationException) {
                        // Cancellation is rethrown so a cancelled coroutine is not reported as a
                        // failed save.
                        throw e
                    } catch (e: Exception) {
                        anotar(Nivel.ERROR, "sin-ecu",
                            "No se pudo guardar el mapa abierto sin ECU", e)
                        "No se pudo guardar el archivo del mapa. Revisa que haya espacio libre."
                    }
                }
            }
            if (problema == null) {
                avisar("Guardado en el archivo del mapa", NivelAviso.HECHO)
            } else avisar(problema, NivelAviso.ADVERTENCIA)
        } else if (sesion.reinicioPendiente.value && !avisosNuevos) {
            // Hay cambios que sólo toman efecto tras reiniciar la llave.
            avisar("Quemado y verificado. Ahora apaga y enciende la llave.", null)
        } else {
            avisar("Quemado y verificado", NivelAviso.HECHO)
        }
    } else if (cambio is ResultadoCambio.Error) {
        anotar(Nivel.ERROR, "quemar", cambio.mensaje, null)
        avisar(cambio.mensaje, NivelAviso.ADVERTENCIA)
    } else if (cambio is ResultadoCambio.Bloqueado) {
        avisar(cambio.bloqueo.motivo, NivelAviso.INFORMACION)
    }
    // Runs for every result, including Bloqueado and any other outcome not handled above.
    alTerminar(cambio)
}
