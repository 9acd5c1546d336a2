package com.quadenix.stuner.registros

import com.quadenix.stuner.datos.conCandado
import org.json.JSONArray
import org.json.JSONObject

internal class ColaErrores(private val persistir: (String) -> Unit) {
    val candado = Any()
    val lista = arrayListOf<ReporteError>()
    val vistas = ArrayDeque<String>()
    var dia: Long = -1L
    var enviadosHoy = 0
    var pausaHastaMs = 0L

    /**
     * The day is UTC ms / 86,400,000; a new day with nothing recorded yet gets the full quota of
     * 20.
     */
    fun cupoHoy(ahoraMs: Long): Int = synchronized(candado) {
        val hoy = ahoraMs / 86_400_000L
        if (hoy != dia) 20 else 20 - enviadosHoy
    }

    fun guardar() {
        runCatching {
            // Only building the JSON runs inside conCandado; persistir gets the finished string,
            // and runCatching drops any exception.
            persistir(conCandado(candado) {
                JSONObject().apply {
                    put("pendientes", JSONArray().apply {
                        for (x in lista) put(JSONObject().apply {
                            put("r", x.reporte.toJson()); put("n", x.firmas); put("a", x.intentos)
                            put("p", x.proximoMs); put("s", x.sinRed); put("t", x.creadoMs)
                        })
                    })
                    put("vistas", JSONArray(vistas.toList()))
                    put("dia", dia); put("enviados", enviadosHoy)
                    put("pausa", pausaHastaMs)
                }.toString()
            })
        }
    }
}
