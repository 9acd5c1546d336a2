package com.quadenix.stuner.modulo

/** Un firmware publicado por el servidor: una entrada del manifiesto. */
data class FirmwarePublicado(
    val hardware: String,
    val canal: CanalFirmware,
    val version: String,
    val desdeMinima: String,
    val llaveFabrica: String,
    val url: String,
    val tamano: Int,
    val sha256: String,
    val obligatoria: Boolean,
    val versionSegura: Int?,
    val llaveSha256: String?,
    val notasEs: String?,
    val notasEn: String?,
)
