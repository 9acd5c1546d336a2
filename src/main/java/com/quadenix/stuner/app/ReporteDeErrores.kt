/*
 * Turns an ERROR or CIERRE log line into an anonymized error report and queues it for sending. It
 * first gathers the user's own names: vehicles, saved maps, the device and its nickname, the last
 * module, and the active account's name and email. It then flattens the throwable's stack trace
 * into trimmed frames and builds a readable detail plus a grouping signature. Both pass through
 * LimpiezaError.limpiar with those names. The report is queued under the queue's lock, and
 * nuevosErrores only rises when encolar returns true.
 */
package com.quadenix.stuner.app

import com.quadenix.stuner.cuenta.EstadoCuenta
import com.quadenix.stuner.datos.conCandado
import com.quadenix.stuner.datos.sha256
import com.quadenix.stuner.ecu.Ejes
import com.quadenix.stuner.registros.LimpiezaError
import com.quadenix.stuner.registros.Nivel
import com.quadenix.stuner.registros.ReporteError
import com.quadenix.stuner.vehiculos.MapaGuardado

import java.io.PrintWriter
import java.io.StringWriter

/**
 * Lo que hace el registro al anotar una línea ([com.quadenix.stuner.registros.RegistroErrores.alAnotar]):
 * un ERROR o un CIERRE, con el envío de errores encendido, entra como reporte limpio en la cola de
 * errores, y [EstadoApp.nuevosErrores] sube para que la vigilancia del envío lo mande.
 */
internal fun EstadoApp.encolarReporte(nivel: Nivel, etiqueta: String, texto: String, error: Throwable?) {
    val app = this
    val plataforma = app.plataforma
    // Both sending flags must be on; any other level or state returns Unit without touching the
    // queue.
    if ((nivel == Nivel.ERROR || nivel == Nivel.CIERRE) && app.conEnvioErrores && app.enviarErrores) {
        val versionApp = app.versionApp
        val compilacion = app.compilacion
        val numeroSistema = plataforma.numeroSistema
        val modeloEquipo = plataforma.modeloEquipo
        // runCatching leaves the ECU model null if reading it throws, instead of losing the whole
        // report.
        val modeloEcu = runCatching { app.modeloEcu?.nombre }.getOrNull()
        val epoch = System.currentTimeMillis()
        // Nombres propios del usuario que se borran del reporte antes de enviarlo
        val etiquetas = buildList {
            // Each source sits in its own try, so one failing lookup does not drop the names
            // already gathered from the others.
            try {
                for (vehiculo in app.garaje.vehiculos.toList()) {
                    add(vehiculo.nombre)
                }
            } catch (ignorado: Throwable) {
            }
            try {
                val mapas = app.misMapas()
                if (mapas != null) {
                    for (mapa in mapas.mapas as List<MapaGuardado>) {
                        add(mapa.nombre)
                    }
                }
            } catch (ignorado: Throwable) {
            }
            try {
                val equipo = app.equipo
                if (equipo != null) {
                    add(equipo.nombre)
                    add(equipo.id)
                    val serie = equipo.serie
                    if (serie != null) {
                        add(serie)
                    }
                    val apodo = app.apodo(equipo)
                    if (apodo != null) {
                        add(apodo)
                    }
                }
            } catch (ignorado: Throwable) {
            }
            try {
                val modulo = app.ultimoModulo()
                if (modulo != null) {
                    add(modulo.nombre)
                    add(modulo.id)
                    val serie = modulo.serie
                    if (serie != null) {
                        add(serie)
                    }
                }
            } catch (ignorado: Throwable) {
            }
            try {
                val activa = app.cuenta.estado.value as? EstadoCuenta.Activa
                if (activa != null) {
                    add(activa.nombre)
                    add(activa.correo)
                }
            } catch (ignorado: Throwable) {
            }
        }
        val frames = error?.let {
            val escritor = StringWriter()
            val impresor = PrintWriter(escritor)
            it.printStackTrace(impresor)
            impresor.flush()
            // drop(1) skips the first printed line, the class and message, because those are
            // appended separately; blank lines are removed.
            escritor.toString().lines().drop(1).map { linea -> linea.trim() }.filter { linea -> linea.isNotEmpty() }
        }.orEmpty()
        // simpleName is null for anonymous classes, so "Error" stands in.
        val clase = if (error != null) error::class.simpleName ?: "Error" else null
        val detalle = buildString {
            append(nivel.name)
            append(" [")
            append(etiqueta)
            append("] ")
            append(texto)
            if (error != null) {
                append(" · ")
                append(clase)
                append(": ")
                append(error.message ?: "")
            }
            // The detail carries at most 60 frames.
            for (frame in frames.take(60)) {
                append("\n    ")
                append(frame)
            }
        }
        // La firma agrupa errores iguales: sin números ni espacios repetidos
        val lugar = frames.firstOrNull { it.startsWith("at ") } ?: texto
        val motivo = clase ?: (nivel.name + " [" + etiqueta + "]")
        val normalizado = LimpiezaError.limpiar(lugar, etiquetas).trim().removePrefix("at ")
            .replace(Regex("\\d+"), "#").replace(Regex("\\s+"), " ")
        // The SHA-256 hex of motivo, then a newline, then the normalized place, so the same class
        // at the same code spot gives the same firma.
        val firma = Ejes.hex(sha256((motivo + "\n" + normalizado).encodeToByteArray()))
        // The cleaned detail is cut to 8,000 characters.
        val cola = LimpiezaError.limpiar(detalle, etiquetas).take(8_000)
        val reporte = ReporteError(
            firma, versionApp, compilacion, numeroSistema, modeloEquipo,
            null, modeloEcu, cola, epoch, 0, 0, 0L,
        )
        val colaErrores = app.colaErrores
        // encolar runs while holding the queue's lock; the counter that wakes the sender only
        // rises when it returns true.
        if (conCandado(colaErrores.candado) { colaErrores.encolar(reporte) }) {
            val nuevosErrores = app.nuevosErrores
            nuevosErrores.value = nuevosErrores.value + 1
        }
        Unit
    } else {
        Unit
    }
}
