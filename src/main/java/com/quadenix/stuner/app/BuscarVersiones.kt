/*
 * Fetches the version manifest from the site and checks its signature with Versiones.leer against
 * the app's permission keys. Only an accepted manifest is stored, as the raw JWS plus the clock
 * time, and then applied. A rejected signature is logged as a warning. Any other outcome leaves
 * state untouched, including a non-200 status, unreadable JSON, a missing "jws" or a thrown
 * exception.
 */
package com.quadenix.stuner.app

import com.quadenix.stuner.cuenta.Versiones
import com.quadenix.stuner.datos.ClienteHttp
import com.quadenix.stuner.datos.PeticionHttp
import com.quadenix.stuner.datos.Json
import com.quadenix.stuner.registros.Nivel
import java.util.Collections

/**
 * Pide el manifiesto de versiones al sitio [url]; si su firma vale, lo guarda con la hora y lo usa.
 */
suspend fun EstadoApp.buscarVersiones(http: ClienteHttp, url: String) {
    val app = this
    try {
        val resp = http.pedir(
            PeticionHttp(
                url + "/app/versiones",
                Collections.singletonMap("Accept", "application/json")
            )
        )
        if (resp.estado == 200) {
            val doc = Json.leerONulo(resp.cuerpo)
            val jwsNode = doc?.get("jws")
            val jws = jwsNode?.texto
            // A reply whose "jws" is absent or has no text ends the search without any log entry.
            if (jws != null) {
                val m = Versiones.leer(jws, app.llavesPermiso, url)
                if (m != null) {
                    // The JWS and the fetch time are saved before usarManifiesto runs.
                    app.plataforma.guardarPreferencia("versiones.jws", jws)
                    app.plataforma.guardarPreferencia("versiones.hora", app.reloj().toString())
                    app.usarManifiesto(m)
                } else {
                    app.anotar(Nivel.AVISO, "versiones", "El manifiesto del sitio no tiene una firma válida", null)
                }
            }
        }
    } catch (e: Throwable) {
        // Los errores se ignoran.
    }
}
