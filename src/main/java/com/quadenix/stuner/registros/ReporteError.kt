package com.quadenix.stuner.registros

import org.json.JSONObject

/**
 * Un reporte de crash esperando envío o reintento.
 */
data class ReporteError(
    val firma: String,
    val app: String,
    val versionCode: Int,
    val android: String,
    val equipo: String,
    val fw: String?,
    val ecu: String?,
    val texto: String,
    val creadoMs: Long,
    val intentos: Int,
    val sinRed: Int,
    /** Después de cuándo ya se puede volver a intentar. */
    val proximoMs: Long,
) {
    /** Clave del reporte: firma y app juntas. */
    val clave: String get() = "$firma@$app"

    /** El reporte como objeto JSON: lo que guarda la cola y lo que se manda al sitio. */
    fun toJson(): JSONObject = JSONObject().apply {
        put("firma", firma); put("app", app); put("versionCode", versionCode)
        put("android", android); put("equipo", equipo); put("fw", fw); put("ecu", ecu)
        put("texto", texto); put("creadoMs", creadoMs)
    }
}
