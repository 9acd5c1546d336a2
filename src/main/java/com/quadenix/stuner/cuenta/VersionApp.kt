package com.quadenix.stuner.cuenta

/**
 * El bloque `app` del manifiesto, ya verificado con su firma.
 */
data class VersionApp(
    /** Versión publicada; el orden entre versiones es numérico y nunca
     *  textual. */
    val version: String,

    /** Versión mínima; null si el bloque no la declara o no es válida. */
    val minima: String?,

    /** Dónde bajarla; null si el bloque no trae una dirección https. */
    val apkUrl: String?,

    /** Notas de la versión, ES e EN. Ambas null: nada que mostrar. */
    val notasEs: String?,
    val notasEn: String?,

    /** Tamaño del APK en bytes (null si no es positivo) y su SHA-256 en
     *  minúsculas (null si no tiene el formato esperado). */
    val apkTamano: Long?,
    val apkSha256: String?,
)
