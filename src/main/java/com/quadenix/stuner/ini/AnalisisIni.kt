/*
 * Finds the first filter whose comparison against the sample's value on its channel holds.
 */
package com.quadenix.stuner.ini

data class AnalisisIni(
    val mapa: List<String>,
    val tablasObjetivo: List<String>,
    val filtros: List<FiltroAnalisis>,
    val estandar: Set<String>,
) {
    fun filtroQueDescarta(muestra: LinkedHashMap<String, Double?>): FiltroAnalisis? = filtros.firstOrNull { f ->
        val v = muestra[f.canal] ?: return@firstOrNull false
        if (v.isNaN()) return@firstOrNull false
        when (f.operador) {
            ">"  -> v > f.valor
            "<"  -> v < f.valor
            ">=" -> v >= f.valor
            "<=" -> v <= f.valor
            "==", "=" -> v == f.valor
            "!=" -> v != f.valor
            "&"  -> (v.toLong() and f.valor.toLong()) != 0L
            else -> false
        }
    }
}
