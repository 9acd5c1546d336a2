/*
 * Chooses which log columns the viewer shows: each name from a comma-separated setting, or each
 * default alias group when the setting is null or blank, is looked up by canal or titulo. The
 * found indexes are then filtered, deduplicated and capped at eight.
 */
package com.quadenix.stuner.registros

object CanalesVisor {

    val PREDETERMINADOS: List<List<String>> = listOf(
        listOf("rpm", "RPM"), listOf("map", "MAP"), listOf("afr", "AFR"), listOf("coolant", "Coolant", "CLT"), listOf("tps", "TPS"),
    )

    fun columnasVisibles(campo: String?, columnas: List<Columna>): List<Int> {
        val configurados = campo?.trim().orEmpty()
            .split(',').map { it.trim() }.filter { it.isNotEmpty() }.takeIf { it.isNotEmpty() }
        val idx = when (configurados) {
            null -> PREDETERMINADOS.map { buscar(columnas, it) }
            else -> configurados.map { buscar(columnas, listOf(it)) }
        }
        // La columna 0 queda fuera del visor.
        return idx.filter { it > 0 }.distinct().take(8)
    }

    fun buscar(columnas: List<Columna>, clavesADito: List<String>): Int {
        // The first alias with a match wins, so aliases are listed in order of preference; -1
        // means none matched, and columnasVisibles drops it.
        for (clave in clavesADito) {
            val i = columnas.indexOfFirst { it.canal == clave || it.titulo == clave }
            if (i >= 0) return i
        }
        return -1
    }
}
