package com.quadenix.stuner.cuenta

import android.content.Context
import android.os.Build
import android.provider.Settings
import com.quadenix.stuner.datos.httpDelSistema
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

/**
 * La cuenta de este teléfono en el sitio [base]: guarda sus datos en el
 * almacén cifrado, comprueba los permisos con [LlavesPermiso.PRODUCCION] y
 * los ata al ANDROID_ID del teléfono.
 */
fun Cuenta(contexto: Context, base: String? = sitioConfigurado()): Cuenta = CuentaConPermiso(
    base,
    httpDelSistema(),
    AlmacenCifrado.de(contexto),
    System::currentTimeMillis,
    LlavesPermiso.PRODUCCION,
    Settings.Secure.getString(contexto.contentResolver, Settings.Secure.ANDROID_ID) ?: "",
    "Android " + Build.VERSION.RELEASE
)

/**
 * La dirección del sitio, del ajuste `stuner.sitio` (propiedad del sistema); sin ajuste, el
 * sitio de prueba de stubs/servidor en esta máquina. Nunca es null: sin sitio la cuenta no
 * estaría disponible y ST Premium quedaría abierto.
 */
fun sitioConfigurado(): String =
    System.getProperty("stuner.sitio")?.trim()?.trimEnd('/')?.takeIf { it.isNotEmpty() } ?: SITIO_PRUEBA

/** El sitio de prueba (stubs/servidor/ServidorSitio.java) en su puerto de siempre. */
const val SITIO_PRUEBA = "http://127.0.0.1:8642"
