/*
 * Keeps the phone's site account with a signed permit. Sign-in goes through SesionSitio, then a
 * POST to /app/permiso returns a permit that is stored only after Ejes.verificar accepts its
 * signature for these keys and this device. The account state is rebuilt from the stored keys
 * cuenta.permiso, cuenta.correo, cuenta.bloqueo, cuenta.prueba and cuenta.vencida by desdePermiso,
 * and published through the state flow. The flow is seeded once at construction; after that,
 * entrar, actualizar and salir update the store first and then push the recomputed state.
 */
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
 * La cuenta del sitio con permiso firmado.
 *
 * Entra por el sitio, pide el permiso en `/app/permiso` y guarda solo el que
 * verifica la firma. El estado se recalcula desde el permiso guardado,
 * verificando la firma de nuevo.
 */
class CuentaConPermiso(
    private val base: String?,
    private val http: HttpDelSistema,
    private val guardado: AlmacenCifrado,
    ahora: () -> Long,
    private val llaves: Map<String, String>,
    private val dispositivo: String,
    private val sistema: String
) : Cuenta {

    // El último permiso verificado: mientras el texto guardado no cambie,
    // no se vuelve a verificar la firma.
    private var permisoVisto: Pair<String, PermisoApp?>? = null

    /**
     * SesionSitio shares this store and HTTP client and handles sign-in and sign-out. actualizar
     * also reads its state.
     */
    private val sitio = SesionSitio(base, http, guardado, ahora)

    /**
     * Computed during construction, so it reads the store as it is when the object is created.
     * guardado, llaves and dispositivo are constructor properties and are already set when this
     * runs.
     */
    private val _estado = MutableStateFlow(
        desdePermiso(guardado.leer("cuenta.permiso"), guardado.leer("cuenta.correo"))
    )
    override val estado: StateFlow<EstadoCuenta> = _estado.asStateFlow()

    override val disponible: Boolean get() = base != null

    /**
     * Caches the verified permit together with the exact stored text. A failed verification is
     * cached as null too, so the signature is checked again only when the stored text changes.
     */
    override val permiso: PermisoApp?
        get() {
            val texto = guardado.leer("cuenta.permiso") ?: return null
            val visto = permisoVisto
            if (visto != null && visto.first == texto) return visto.second
            val app = Ejes.verificar(texto, llaves, dispositivo)
            permisoVisto = texto to app
            return app
        }

    override suspend fun actualizar(): ResultadoCuenta {
        // With no stored permit and no active site session there is nothing to renew, so this
        // returns Hecho without a request and without changing the state.
        if (guardado.leer("cuenta.permiso") == null && sitio.estado.value !is EstadoCuenta.Activa) {
            return ResultadoCuenta.Hecho.INSTANCE
        }
        return pedirPermiso()
    }

    /** Arma el estado de la cuenta a partir del permiso guardado y el correo. */
    fun desdePermiso(permiso: String?, correo: String?): EstadoCuenta {
        // Only the presence of the key counts. pedirPermiso writes "si" on a 401 and clears it
        // after a good permit.
        val vencida = guardado.leer("cuenta.vencida") != null
        if (permiso != null) {
            val app = Ejes.verificar(permiso, llaves, dispositivo)
            if (app != null) {
                val accesoHastaMs = app.accesoHastaMs
                // The last flag is true only for a non-premium permit when an earlier permit was
                // stored as a trial.
                val membresia = Membresia(
                    app.premium, accesoHastaMs, accesoHastaMs, false, app.prueba,
                    !app.premium && guardado.leer("cuenta.prueba") == "si"
                )
                // Uses the earlier of the two limits. For example, validoHastaMs 1000 and
                // accesoHastaMs 800 give 800.
                val hasta = minOf(app.validoHastaMs, accesoHastaMs)
                // A valid permit with an expired session gives Cerrada, which still carries the
                // membership and its limit.
                if (vencida) {
                    return EstadoCuenta.Cerrada("Tu sesión venció. Vuelve a iniciar sesión.", membresia, hasta)
                }
                return EstadoCuenta.Activa(app.nombre, correo ?: "", membresia, app.emitidoMs, hasta, app.diasSinSenal)
            }
        }
        // Order of precedence: a valid permit, then a stored block, then expiry, then SinSesion. A
        // permit that fails verification falls through to these checks.
        val bloqueo = guardado.leer("cuenta.bloqueo")
        if (bloqueo != null) {
            return EstadoCuenta.Bloqueada(bloqueo)
        }
        if (vencida) {
            return EstadoCuenta.Cerrada("Tu sesión venció. Vuelve a iniciar sesión.", null, 0L)
        }
        return EstadoCuenta.SinSesion
    }

    /**
     * Entra en el sitio. Si el correo cambió, borra los datos de la cuenta
     * anterior; después pide el permiso.
     */
    override suspend fun entrar(correo: String, clave: String): ResultadoCuenta {
        val resultado = sitio.entrar(correo, clave)
        // A failed sign-in is returned as is, and the stored data of the previous account stays
        // untouched.
        if (resultado != ResultadoCuenta.Hecho.INSTANCE) return resultado
        val anterior = guardado.leer("cuenta.correo")
        // Addresses are compared after trimming. Switching accounts clears the old account's data
        // and publishes SinSesion before the new permit is requested.
        if (anterior != null && anterior.trim() != correo.trim()) {
            listOf("cuenta.permiso", "cuenta.bloqueo", "cuenta.prueba", "cuenta.vencida")
                .forEach { guardado.escribir(it, null) }
            _estado.value = EstadoCuenta.SinSesion
        }
        guardado.escribir("cuenta.correo", correo.trim())
        return pedirPermiso()
    }

    private suspend fun pedirPermiso(): ResultadoCuenta {
        val dispositivo = this.dispositivo
        val base = this.base
            ?: return ResultadoCuenta.Error("La cuenta del sitio todavía no está conectada en esta versión de la app.")
        // Without a session cookie no request is made. The state shows an expired session if one
        // is flagged.
        val sesion = guardado.leer("cuenta.sesion") ?: run {
            // Una sesión vencida debe verse vencida, no fingir que "nunca hubo".
            val estado = if (guardado.leer("cuenta.vencida") != null) {
                desdePermiso(guardado.leer("cuenta.permiso"), guardado.leer("cuenta.correo"))
            } else {
                EstadoCuenta.SinSesion
            }
            _estado.value = estado
            return ResultadoCuenta.Hecho.INSTANCE
        }
        val respuesta = try {
            http.pedir(
                PeticionHttp(
                    metodo = "POST",
                    direccion = "$base/app/permiso",
                    encabezados = mapOf(
                        "x-st-premium" to "1",
                        "Content-Type" to "application/json",
                        "Accept" to "application/json",
                        "Cookie" to "st_m=$sesion"
                    ),
                    cuerpo = Json.Objeto(linkedMapOf<String, Json>().apply {
                        put("dispositivo", Json.de(dispositivo))
                        put("app", Json.de("stuner"))
                        put("version", Json.de("1.0.0"))
                        put("sistema", Json.de(sistema))
                    }).escribir()
                )
            )
        } catch (_: SinConexion) {
            return ResultadoCuenta.SinSenal.INSTANCE
        }
        // 401 means the session is gone. The stored permit is kept, so desdePermiso returns
        // Cerrada with its membership if the permit still verifies.
        if (respuesta.estado == 401) {
            guardado.escribir("cuenta.sesion", null)
            guardado.escribir("cuenta.bloqueo", null)
            guardado.escribir("cuenta.vencida", "si")
            _estado.value = desdePermiso(guardado.leer("cuenta.permiso"), guardado.leer("cuenta.correo"))
            return ResultadoCuenta.Hecho.INSTANCE
        }
        // 409 removes the permit and stores the site's message. Later rebuilds from the store then
        // also give Bloqueada.
        if (respuesta.estado == 409) {
            val mensaje = Json.leerONulo(respuesta.cuerpo)?.get("error")?.texto
                ?: "El sitio no da permiso a este teléfono."
            guardado.escribir("cuenta.permiso", null)
            guardado.escribir("cuenta.bloqueo", mensaje)
            val estado = EstadoCuenta.Bloqueada(mensaje)
            _estado.value = estado
            return ResultadoCuenta.Error(mensaje)
        }
        // Any other non-200 status leaves the store and the state unchanged and only reports the
        // message.
        if (respuesta.estado != 200) {
            val mensaje = Json.leerONulo(respuesta.cuerpo)?.get("error")?.texto
                ?: "El sitio no dio el permiso (código ${respuesta.estado})."
            return ResultadoCuenta.Error(mensaje)
        }
        val texto = Json.leerONulo(respuesta.cuerpo)?.get("permiso")?.texto
            ?: return ResultadoCuenta.Error("Respuesta del sitio sin permiso.")
        // Solo se guarda el permiso que verifica la firma.
        val firmado = Ejes.verificar(texto, llaves, dispositivo)
            ?: return ResultadoCuenta.Error("El permiso del sitio no tiene una firma válida.")
        // Si el sitio renueva la sesión, se guarda la galleta nueva.
        Ejes.galletaDe(respuesta)?.let { guardado.escribir("cuenta.sesion", it) }
        // The permit is written only after its signature is checked, and this also clears any
        // earlier block or expiry.
        guardado.escribir("cuenta.permiso", texto)
        guardado.escribir("cuenta.bloqueo", null)
        guardado.escribir("cuenta.vencida", null)
        // A trial permit sets the flag and a premium one clears it. A permit that is neither
        // leaves it as it was, which is what lets desdePermiso flag a finished trial.
        if (firmado.prueba) {
            guardado.escribir("cuenta.prueba", "si")
        } else if (firmado.premium) {
            guardado.escribir("cuenta.prueba", null)
        }
        _estado.value = desdePermiso(texto, guardado.leer("cuenta.correo"))
        return ResultadoCuenta.Hecho.INSTANCE
    }

    override suspend fun salir() {
        val sesion = guardado.leer("cuenta.sesion")
        // Solo se avisa al sitio si hay base y sesión; si no, salir es borrar localmente.
        if (base != null && sesion != null) {
            try {
                http.pedir(
                    PeticionHttp(
                        metodo = "POST",
                        direccion = "$base/app/salir",
                        encabezados = mapOf(
                            "x-st-premium" to "1",
                            "Content-Type" to "application/json",
                            "Cookie" to "st_m=$sesion"
                        ),
                        cuerpo = Json.Objeto(linkedMapOf<String, Json>().apply {
                            put("dispositivo", Json.de(dispositivo))
                        }).escribir()
                    )
                )
            } catch (_: Exception) {
                // Sin red o con error, igual se borra localmente.
            }
        }
        sitio.salir()
        // Unlike the account switch in entrar, this also removes the stored email, so the final
        // state is SinSesion.
        listOf("cuenta.permiso", "cuenta.correo", "cuenta.bloqueo", "cuenta.prueba", "cuenta.vencida").forEach {
            guardado.escribir(it, null)
        }
        _estado.value = EstadoCuenta.SinSesion
    }
}
