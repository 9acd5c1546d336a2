package com.quadenix.stuner.cuenta

import kotlinx.coroutines.flow.StateFlow

/**
 * La cuenta del sitio.
 *
 * El estado de la cuenta se expone como [StateFlow].
 */
interface Cuenta {

    /** ¿Se puede usar en esta versión? Sin backend conectado, falso. */
    val disponible: Boolean

    /** El estado vigente de la cuenta. */
    val estado: StateFlow<EstadoCuenta>

    /** Valida en el sitio y ancla la cuenta. */
    suspend fun entrar(correo: String, clave: String): ResultadoCuenta

    /** Pide el permiso vigente al sitio. */
    suspend fun actualizar(): ResultadoCuenta

    /** Sale de la cuenta en el sitio y borra las credenciales locales. */
    suspend fun salir()

    /** El permiso vigente verificado, o nulo si no hay cuenta activa. */
    val permiso: PermisoApp?
        get() = null
}
