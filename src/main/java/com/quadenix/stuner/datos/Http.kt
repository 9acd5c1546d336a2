package com.quadenix.stuner.datos

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Una petición HTTP: dirección, encabezados, método y cuerpo de texto. */
data class PeticionHttp(
    val direccion: String,
    val encabezados: Map<String, String> = emptyMap(),
    val metodo: String = "GET",
    val cuerpo: String? = null,
)

/**
 * La respuesta a una [PeticionHttp]: el código de estado (también 4xx y 5xx),
 * el cuerpo de texto y los encabezados, con el nombre como llegó.
 */
data class RespuestaHttp(
    val estado: Int,
    val cuerpo: String?,
    val encabezados: Map<String, List<String>> = emptyMap(),
)

/** Un cliente HTTP: hace una petición y devuelve su respuesta. */
interface ClienteHttp {
    /** Hace [p]; lanza [SinConexion] si no hay red o el sitio no responde. */
    suspend fun pedir(p: PeticionHttp): RespuestaHttp
}

/** El mismo cliente HTTP, con el nombre que usa la app. */
typealias Http = ClienteHttp

/** No hubo conexión con el sitio: sin red, sin nombre o sin respuesta. */
class SinConexion(causa: Throwable?) : IOException(causa?.message ?: "Sin conexión", causa)

/** Un fallo con un mensaje que se muestra tal cual a la persona. */
class FalloClaro(mensaje: String, causa: Throwable?) : Exception(mensaje, causa)

/** El cliente HTTP del sistema, con [HttpURLConnection]. */
class HttpDelSistema(
    private val esperaMs: Int = 15_000,
) : ClienteHttp {

    override suspend fun pedir(p: PeticionHttp): RespuestaHttp = withContext(Dispatchers.IO) {
        try {
            val conexion = URL(p.direccion).openConnection() as HttpURLConnection
            try {
                conexion.requestMethod = p.metodo
                conexion.connectTimeout = esperaMs
                conexion.readTimeout = esperaMs
                p.encabezados.forEach { (nombre, valor) -> conexion.setRequestProperty(nombre, valor) }
                if (p.cuerpo != null) {
                    conexion.doOutput = true
                    conexion.outputStream.use { it.write(p.cuerpo.encodeToByteArray()) }
                }
                val estado = conexion.responseCode
                val flujo = if (estado >= 400) conexion.errorStream else conexion.inputStream
                val cuerpo = flujo?.use { String(it.readBytes(), Charsets.UTF_8) }
                val encabezados = conexion.headerFields.filterKeys { it != null }
                RespuestaHttp(estado, cuerpo, encabezados)
            } finally {
                conexion.disconnect()
            }
        } catch (e: IOException) {
            throw SinConexion(e)
        }
    }
}

/** El cliente HTTP del sistema. */
fun httpDelSistema(): HttpDelSistema = HttpDelSistema()
