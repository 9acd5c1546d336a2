package com.quadenix.stuner.vehiculos

/**
 * Nombres de los respaldos que se guardan solos.
 *
 * De dónde salió el respaldo queda en el nombre, no en una lista
 * aparte: cada uno dice quién lo creó.
 */
object RespaldosAuto {

    data class Nombre(val base: String, val origen: OrigenRespaldo, val dia: String, val hora: String)

    // base~origen~AAAA-MM-DD_HH-MM-SS.msq
    val patron = Regex(
        "^([^~]+)~(${OrigenRespaldo.entries.joinToString("|") { it.clave }})" +
            "~(\\d{4}-\\d{2}-\\d{2})_(\\d{2}-\\d{2}-\\d{2})\\.msq$"
    )

    fun leer(nombre: String): Nombre? {
        val m = patron.matchEntire(nombre) ?: return null
        /**
         * The regex only accepts keys taken from OrigenRespaldo.entries, so first always finds a
         * match.
         */
        val origen = OrigenRespaldo.entries.first { it.clave == m.groupValues[2] }
        return Nombre(m.groupValues[1], origen, m.groupValues[3], m.groupValues[4])
    }

    /** Nombre base seguro para usar en un archivo. */
    @JvmStatic
    fun limpiar(nombre: String): String =
        nombre.replace(Regex("[^A-Za-z0-9_-]"), "_")

    /**
     * limpiar replaces any "~" in base. sello must have the form AAAA-MM-DD_HH-MM-SS, or leer will
     * not parse the name.
     */
    fun nombre(base: String, origen: OrigenRespaldo, sello: String): String =
        "${limpiar(base)}~${origen.clave}~$sello.msq"

    /**
     * Respaldos que sobran de ESTE auto (los más viejos por fecha).
     * Los de otros autos no se tocan.
     */
    fun sobrantes(base: String, nombres: List<String>, conservar: Int = 10): List<String> {
        // Stored names hold the cleaned base, so "Mi auto" is compared as "Mi_auto".
        val llave = limpiar(base)
        // Zero-padded dates sort as text in time order. Names that leer cannot parse are never
        // returned.
        return nombres
            .mapNotNull { n -> leer(n)?.takeIf { it.base == llave }?.let { n to "${it.dia}_${it.hora}" } }
            .sortedByDescending { it.second }
            .drop(conservar)
            .map { (n, _) -> n }
    }

    /**
     * ¿Ya hay respaldo "al conectar" de este auto de este día?
     */
    fun yaHayDelDia(nombres: List<String>, base: String, dia: String): Boolean {
        val llave = limpiar(base)
        return nombres.any { n ->
            val r = leer(n) ?: return@any false
            r.origen == OrigenRespaldo.AL_CONECTAR && r.base == llave && r.dia == dia
        }
    }
}
