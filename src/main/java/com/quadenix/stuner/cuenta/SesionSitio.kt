package com.quadenix.stuner.cuenta

import com.quadenix.stuner.datos.HttpDelSistema
import com.quadenix.stuner.datos.Json
import com.quadenix.stuner.datos.PeticionHttp
import com.quadenix.stuner.datos.SinConexion
import com.quadenix.stuner.ecu.Ejes

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * La sesión en el sitio: entra con correo y clave en `/app/entrar` y guarda
 * la galleta de sesión `st_m` en `cuenta.sesion`; al salir la olvida.
 *
 * La sesión sola no da ST Premium: la membresía llega solo con el permiso
 * firmado, así que el estado [EstadoCuenta.Activa] de aquí la lleva inactiva.
 */
class SesionSitio(
    private val base: String?,
    private val http: HttpDelSistema,
    private val guardado: AlmacenCifrado,
    private val ahora: () -> Long,
) {

    private val _estado = MutableStateFlow(
        if (guardado.leer("cuenta.sesion") != null) abierta("", guardado.leer("cuenta.correo") ?: "")
        else EstadoCuenta.SinSesion
    )

    /** Activa mientras hay sesión guardada; si no, SinSesion. */
    val estado: StateFlow<EstadoCuenta> = _estado.asStateFlow()

    /** Entra con [correo] y [clave]; con Hecho la sesión queda guardada. */
    suspend fun entrar(correo: String, clave: String): ResultadoCuenta {
        val base = this.base
            ?: return ResultadoCuenta.Error("La cuenta del sitio todavía no está conectada en esta versión de la app.")
        val respuesta = try {
            http.pedir(
                PeticionHttp(
                    metodo = "POST",
                    direccion = "$base/app/entrar",
                    encabezados = mapOf(
                        "x-st-premium" to "1",
                        "Content-Type" to "application/json",
                        "Accept" to "application/json"
                    ),
                    cuerpo = Json.Objeto(linkedMapOf<String, Json>().apply {
                        put("correo", Json.de(correo.trim()))
                        put("clave", Json.de(clave))
                    }).escribir()
                )
            )
        } catch (_: SinConexion) {
            return ResultadoCuenta.SinSenal.INSTANCE
        }
        val cuerpo = Json.leerONulo(respuesta.cuerpo)
        if (respuesta.estado != 200) {
            return ResultadoCuenta.Error(
                cuerpo?.get("error")?.texto
                    ?: if (respuesta.estado == 401) "El correo o la clave no coinciden."
                    else "El sitio no dejó entrar (código ${respuesta.estado})."
            )
        }
        val sesion = Ejes.galletaDe(respuesta) ?: return ResultadoCuenta.Error("El sitio no abrió la sesión.")
        guardado.escribir("cuenta.sesion", sesion)
        _estado.value = abierta(cuerpo?.get("nombre")?.texto ?: "", correo.trim())
        return ResultadoCuenta.Hecho.INSTANCE
    }

    /** Olvida la sesión guardada. */
    fun salir() {
        guardado.escribir("cuenta.sesion", null)
        _estado.value = EstadoCuenta.SinSesion
    }

    private fun abierta(nombre: String, correo: String): EstadoCuenta {
        val t = ahora()
        return EstadoCuenta.Activa(nombre, correo, Membresia(false, null, null, false, false, false), t, t, 0)
    }
}
