/*
 * Applies one send result to ColaErrores and then saves it. Every result except SIN_CONEXION
 * counts toward the daily quota. Sent or duplicate reports move their key to vistas, and rate
 * limits set a pause.
 */
package com.quadenix.stuner.registros

internal class RegistrarEnvio(
    private val errores: ColaErrores,
    private val envio: ResultadoEnvio,
    private val ahoraMs: Long,
    private val error: ReporteError,
) : () -> Any? {

    override fun invoke() {
        val lista = errores.lista
        val vistas = errores.vistas
        val i = lista.indexOfFirst { it.clave == error.clave }
        if (envio != ResultadoEnvio.SIN_CONEXION) {
            val dia = ahoraMs / 86_400_000L
            if (dia != errores.dia) { errores.dia = dia; errores.enviadosHoy = 0 }
            errores.enviadosHoy++
        }
        when (envio) {
            ResultadoEnvio.ENVIADO, ResultadoEnvio.DUPLICADO -> if (i >= 0) {
                vistas.addLast(lista.removeAt(i).clave)
                // vistas keeps only the 300 newest keys, dropping the oldest first.
                while (vistas.size > 300) vistas.removeFirst()
            }
            ResultadoEnvio.LIMITE -> errores.pausaHastaMs = ahoraMs + 43_200_000L
            ResultadoEnvio.LIMITE_DIARIO -> errores.pausaHastaMs = (ahoraMs / 86_400_000L + 1) * 86_400_000L
            ResultadoEnvio.FALLO -> if (i >= 0) {
                val rep = lista[i]
                val n = rep.intentos + 1
                if (n >= 10) {
                    vistas.addLast(lista.removeAt(i).clave)
                    while (vistas.size > 300) vistas.removeFirst()
                } else {
                    lista[i] = rep.copy(
                        intentos = n, sinRed = 0,
                        proximoMs = ahoraMs + minOf(60_000L shl rep.intentos.coerceIn(0, 20), 43_200_000L),
                    )
                }
            }
            ResultadoEnvio.SIN_CONEXION -> if (i >= 0) {
                val rep = lista[i]
                lista[i] = rep.copy(
                    sinRed = rep.sinRed + 1,
                    proximoMs = ahoraMs + minOf(30_000L shl rep.sinRed.coerceIn(0, 20), 1_800_000L),
                )
            }
        }
        errores.guardar()
    }
}
