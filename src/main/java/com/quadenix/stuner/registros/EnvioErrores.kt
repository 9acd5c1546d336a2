package com.quadenix.stuner.registros

import com.quadenix.stuner.datos.ClienteHttp
import com.quadenix.stuner.datos.Json
import com.quadenix.stuner.datos.PeticionHttp
import com.quadenix.stuner.datos.RespuestaHttp
import com.quadenix.stuner.datos.SinConexion
import com.quadenix.stuner.datos.conCandado

/**
 * Manda los reportes de la cola de errores al sitio, de a uno, por `POST` a
 * `<destino>/app/errores`, y aplica cada respuesta a la cola.
 *
 * @property destino dirección del sitio; null si no hay a dónde mandar.
 */
internal class EnvioErrores(
    val destino: String?,
    private val cola: ColaErrores,
    private val http: ClienteHttp,
    private val reloj: () -> Long = System::currentTimeMillis,
) {

    /**
     * Manda los reportes que ya toca mandar mientras [seguir] diga que sí y quede cupo; sin
     * conexión o con un límite del sitio deja de mandar. Devuelve cuándo volver a intentar (ms),
     * o null si la cola quedó vacía.
     */
    suspend fun mandar(seguir: () -> Boolean): Long? {
        val base = destino ?: return null
        while (seguir()) {
            val reporte = conCandado(cola.candado) { ColaErroresConsulta(reloj(), cola).invoke() as ReporteError? } ?: break
            val resultado = try {
                resultadoDe(
                    http.pedir(
                        PeticionHttp(
                            base.trimEnd('/') + "/app/errores",
                            mapOf("Content-Type" to "application/json"),
                            "POST",
                            reporte.toJson().toString(),
                        )
                    )
                )
            } catch (e: SinConexion) {
                ResultadoEnvio.SIN_CONEXION
            }
            conCandado(cola.candado) { RegistrarEnvio(cola, resultado, reloj(), reporte).invoke() }
            if (resultado == ResultadoEnvio.SIN_CONEXION || resultado == ResultadoEnvio.LIMITE ||
                resultado == ResultadoEnvio.LIMITE_DIARIO
            ) break
        }
        return conCandado(cola.candado) { ColaErroresConsulta(cola, reloj(), 0).invoke() as Long? }
    }

    /**
     * 2xx: recibido; 409: el sitio ya lo tenía; 429: límite del sitio (hasta mañana si la
     * respuesta dice `"limite": "dia"`); cualquier otra: fallo.
     */
    private fun resultadoDe(respuesta: RespuestaHttp): ResultadoEnvio = when (respuesta.estado) {
        in 200..299 -> ResultadoEnvio.ENVIADO
        409 -> ResultadoEnvio.DUPLICADO
        429 -> if (Json.leerONulo(respuesta.cuerpo)?.get("limite")?.texto == "dia") ResultadoEnvio.LIMITE_DIARIO
        else ResultadoEnvio.LIMITE
        else -> ResultadoEnvio.FALLO
    }
}
