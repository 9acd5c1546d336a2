package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.State
import com.quadenix.stuner.android.PlataformaAndroid
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.Para
import com.quadenix.stuner.ecu.MemoriaEcu
import com.quadenix.stuner.registros.RegistroErrores
import com.quadenix.stuner.vehiculos.Vehiculo
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * «Enviar a soporte»: un .zip con el mapa, el último registro, los datos del vehículo y el
 * registro de errores de la app, que se comparte por WhatsApp, por correo o con otra app.
 */

/**
 * Lo que manda la hoja «Enviar a soporte»: [state] tiene el «Qué pasa» escrito. El mapa es el de
 * la ECU si está conectada, si no el del vehículo activo. Sin [destino] el usuario elige la app.
 */
fun hojaSoporteMandar(app: EstadoApp, state: State<*>, destino: Para?) {
    app.enviarASoporte(state.value as? String ?: "", destino)
    app.hoja = null
}

/**
 * «Enviar a soporte» de Tu ECU: el paquete del vehículo activo (con el mapa de la ECU conectada),
 * con [motivo], a [destino] (sin él, a la app que se elija).
 */
fun EstadoApp.enviarASoporte(motivo: String = "", destino: Para? = null) =
    enviarSoporte(vehiculoActivo, if (sesion.conectada) sesion.memoria else null, motivo, destino)

/** Arma el paquete de [vehiculo] (con el mapa de [memoria], si la hay) y lo comparte con [destino]. */
internal fun EstadoApp.enviarSoporte(vehiculo: Vehiculo?, memoria: MemoriaEcu?, motivo: String, destino: Para?) {
    val salida = ByteArrayOutputStream()
    ZipOutputStream(salida).use { zip ->
        fun agregar(nombre: String, bytes: ByteArray) {
            zip.putNextEntry(ZipEntry(nombre))
            zip.write(bytes)
            zip.closeEntry()
        }
        val mapaEcu = memoria?.let { msqDe(it, "Enviado a soporte") }
        if (mapaEcu != null) {
            agregar("ecu.msq", mapaEcu.toByteArray())
        } else {
            vehiculo?.let(::rutaMapa)?.let { ruta -> PlataformaAndroid.leerBytes(ruta)?.let { agregar(File(ruta).name, it) } }
        }
        val registroUltimo = vehiculo?.let { v -> plataforma.listar(v.carpeta("registros")).firstOrNull { it.nombre.endsWith(".msl") } }
        registroUltimo?.let { r -> PlataformaAndroid.leerBytes(r.ruta)?.let { agregar(r.nombre, it) } }
        vehiculo?.let { agregar("vehiculo.txt", datosParaSoporte(it).toByteArray()) }
        agregar("errores.txt", RegistroErrores.limpiar(registro.texto()).toByteArray())
    }
    val ruta = plataforma.guardarBytes("diagnostico", "soporte_" + plataforma.fechaArchivo() + ".zip", salida.toByteArray())
    val texto = "Soporte de STuner " + versionApp + " (" + plataforma.versionSistema + ")" +
        (vehiculo?.let { ": «" + it.nombre + "»" } ?: "") + "." +
        (if (motivo.isBlank()) "" else "\nQué pasa: " + motivo.trim())
    plataforma.enviar(ruta, "application/zip", texto, destino)
}

/** Los datos de [v] que lee soporte, uno por línea. */
private fun datosParaSoporte(v: Vehiculo): String = listOfNotNull(
    "Vehículo: " + v.nombre,
    "Serie de la ECU: " + v.serie,
    "Notas: " + v.notas,
    v.equipoNombre?.let { "Conectada con: $it" },
    v.firma?.let { "Firma: $it" },
    v.versionFirmware?.let { "Firmware: $it" },
    v.mapa?.let { "Mapa: $it" },
    v.taller?.let { "Taller: " + it.nombre + " " + it.whatsapp },
).joinToString("\n", postfix = "\n")
