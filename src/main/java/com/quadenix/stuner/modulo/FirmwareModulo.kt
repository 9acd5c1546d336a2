package com.quadenix.stuner.modulo

import com.quadenix.stuner.cuenta.Versiones
import com.quadenix.stuner.datos.Json

import java.util.Locale

/** Decisiones puras de la actualización del módulo. */
internal object FirmwareModulo {

    @JvmField
    val HEX64 = Regex("^[0-9a-f]{64}$")

    /**
     * Lee una entrada del manifiesto de firmware para [hardware]. Devuelve null si falta
     * o no vale algún campo obligatorio. Un canal ausente, vacío o "estable" toma
     * [firmware]; "prueba" o "banco" toma [CanalFirmware.PRUEBA]; cualquier otro descarta
     * la entrada. Una url que empieza con "/" se resuelve contra [base].
     */
    fun imagen(
        hardware: String,
        seccion: Json?,
        firmware: CanalFirmware,
        llaveArriba: String?,
        base: String?,
    ): FirmwarePublicado? {
        if (seccion !is Json.Objeto) return null
        val version = seccion.get("version")?.texto?.trim()?.takeIf { Versiones.numeros(it) != null }
            ?: return null
        val url = seccion.get("url")?.texto?.trim()
            ?.let { if (base != null && it.startsWith("/") && !it.startsWith("//")) base + it else it }
            ?.takeIf { it.startsWith("https://") && it.length > "https://".length }
            ?: return null
        // Tamaño entre 1 byte y 4 MiB.
        val tamano = (seccion.get("tamano")?.numero?.toLong())
            ?.takeIf { it in 1L..4_194_304L }?.toInt()
            ?: return null
        // Lowercased first so uppercase hex still matches HEX64, which accepts only lowercase.
        val sha = (seccion.get("sha256")?.texto?.trim()?.lowercase(Locale.ROOT))
            ?.takeIf { HEX64.matches(it) }
            ?: return null
        // The entry's own key takes precedence over llaveArriba. Either is trimmed and lowercased,
        // so "Produccion" passes, but any value other than the two names drops the entry.
        val llaveFabrica = (seccion.get("llave_fabrica")?.texto ?: llaveArriba)?.trim()?.lowercase(Locale.ROOT)
            ?.takeIf { it == "produccion" || it == "prueba" }
            ?: return null
        val canal = when (seccion.get("canal")?.texto?.trim()?.lowercase(Locale.ROOT)) {
            null, "", "estable" -> firmware
            "prueba", "banco" -> CanalFirmware.PRUEBA
            else -> return null
        }
        val notas = seccion.get("notas")
        // Bad optional fields keep the entry: desde_minima falls back to "0.0.0" and an invalid
        // llave_sha256 becomes null.
        return FirmwarePublicado(
            hardware = hardware,
            canal = canal,
            version = version,
            desdeMinima = (seccion.get("desde_minima")?.texto?.trim()
                ?.takeIf { Versiones.numeros(it) != null }) ?: "0.0.0",
            llaveFabrica = llaveFabrica,
            url = url,
            tamano = tamano,
            sha256 = sha,
            obligatoria = seccion.get("obligatoria")?.logico == true,
            versionSegura = seccion.get("version_segura")?.numero?.toInt(),
            llaveSha256 = seccion.get("llave_sha256")?.texto?.trim()?.lowercase(Locale.ROOT)
                ?.takeIf { HEX64.matches(it) },
            notasEs = Versiones.texto(notas?.get("es")),
            notasEn = Versiones.texto(notas?.get("en")),
        )
    }

    /** Motivo por el que el estado del motor impide actualizar el módulo; null si se puede. */
    fun motivoMotor(encendida: Boolean, rpm: Double?): String? =
        if (!encendida) {
            "Conecta con la ECU por este módulo, con la llave en ON y el motor apagado: la app tiene que ver el motor en 0 RPM."
        } else if (rpm == null || rpm.isNaN()) {
            "No se pudo leer el motor. Revisa que la ECU esté conectada, con la llave en ON."
        } else if (rpm > 0.0) {
            "El motor está andando: apágalo (deja la llave en ON) para actualizar el módulo."
        } else {
            // Reached only for a non-NaN rpm of zero or less.
            null
        }
}
