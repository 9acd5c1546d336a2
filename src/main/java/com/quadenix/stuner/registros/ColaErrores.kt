/*
 * Holds pending error reports plus send-limit state: keys already handled (vistas), a daily send
 * counter tied to a day number (ms / 86,400,000), and a pause deadline. The fields are meant to be
 * guarded by candado, and ColaErroresConsulta and RegistrarEnvio read and change them directly.
 * guardar writes everything as JSON through persistir, and cargar restores that JSON.
 */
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
     * The counter is not reset here. A different day number simply means the stored count is
     * stale, so the full 20 is returned; on the same day with enviadosHoy 7 the result is 13.
     */
    fun cupoHoy(ahoraMs: Long): Int = synchronized(candado) {
        val hoy = ahoraMs / 86_400_000L
        if (hoy != dia) 20 else 20 - enviadosHoy
    }

    /**
     * Pone [reporte] al final de la cola si su clave no está ya en ella ni entre las vistas; true
     * si entró. Quien llama tiene el candado.
     */
    fun encolar(reporte: ReporteError): Boolean {
        if (reporte.clave in vistas || lista.any { it.clave == reporte.clave }) return false
        lista.add(reporte)
        guardar()
        return true
    }

    /** Vuelve a poner lo que dejó [guardar]; un texto que falta o no se puede leer no cambia nada. */
    fun cargar(texto: String?) {
        if (texto.isNullOrBlank()) return
        // A parse error in any entry aborts the load before the locked block runs, so the queue
        // keeps its previous contents.
        runCatching {
            val raiz = JSONObject(texto)
            val pendientes = raiz.optJSONArray("pendientes") ?: JSONArray()
            val leidos = (0 until pendientes.length()).map { i ->
                val x = pendientes.getJSONObject(i)
                val r = x.getJSONObject("r")
                ReporteError(
                    x.optString("n", r.optString("firma")), r.getString("app"), r.optInt("versionCode"),
                    r.optString("android"), r.optString("equipo"), r.opt("fw") as? String, r.opt("ecu") as? String,
                    r.optString("texto"), x.optLong("t"), x.optInt("a"), x.optInt("s"), x.optLong("p"),
                )
            }
            val vistasLeidas = raiz.optJSONArray("vistas") ?: JSONArray()
            conCandado(candado) {
                lista.clear(); lista.addAll(leidos)
                vistas.clear(); for (i in 0 until vistasLeidas.length()) vistas.addLast(vistasLeidas.getString(i))
                // A missing dia gives -1, which never equals a real day number, so cupoHoy reports
                // the full quota.
                dia = raiz.optLong("dia", -1L); enviadosHoy = raiz.optInt("enviados")
                pausaHastaMs = raiz.optLong("pausa")
            }
        }
    }

    fun guardar() {
        // Persistence errors are swallowed. The JSON is built while holding the lock, but
        // persistir runs after the lock is released.
        runCatching {
            persistir(conCandado(candado) {
                JSONObject().apply {
                    put("pendientes", JSONArray().apply {
                        for (x in lista) put(JSONObject().apply {
                            put("r", x.toJson()); put("n", x.firma); put("a", x.intentos)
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
