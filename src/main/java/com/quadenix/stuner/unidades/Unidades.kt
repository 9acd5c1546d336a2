package com.quadenix.stuner.unidades

import com.quadenix.stuner.ini.DefinicionIni

/**
 * Unidades en las que se muestra cada magnitud.
 */
data class Unidades(
    val temperatura: Temperatura,
    val mezcla: Mezcla,
    val presion: Presion,
    val map: PresionMap,
    val velocidad: Velocidad,
    val vacio: Vacio
) {

    companion object {
        /** Las del MSQ. */
        @JvmField
        val MSQ = DefinicionIni.AJUSTES_CR

        /** Ajustes del INI según las unidades que usa un `.msq` (°F/°C, Lambda, BAR). */
        @JvmStatic
        fun ajustesDeMsq(msqXml: kotlin.String): kotlin.collections.Map<kotlin.String, kotlin.Boolean> {
            // Each units attribute is trimmed and kept once, in first-seen order. No match gives an empty
            // set.
            val coincidencias = Regex("units=\"([^\"]*)\"").findAll(msqXml).iterator()
            var unidades: kotlin.collections.Set<kotlin.String>
            if (!coincidencias.hasNext()) unidades = emptySet()
            else {
                val primera = coincidencias.next().groupValues[1].trim()
                if (!coincidencias.hasNext()) unidades = setOf(primera)
                else {
                    val destino = LinkedHashSet<kotlin.String>()
                    destino.add(primera)
                    while (coincidencias.hasNext()) {
                        val siguiente = coincidencias.next()
                        destino.add(siguiente.groupValues[1].trim())
                    }
                    unidades = destino
                }
            }

            val yaFahrenheit = unidades.any { it == "°F" || it == "F" || it.equals("degF", ignoreCase = true) || it == "&#176;F" || it == "\u00B0F" }

            val yaCelsius = unidades.any { it == "°C" || it == "C" || it.equals("degC", ignoreCase = true) || it == "&#176;C"}

            val yaLambda = unidades.any { it.equals("Lambda", ignoreCase = true) || it.equals("λ", ignoreCase = true) }

            val yaBar = unidades.any { it.equals("BAR", ignoreCase = true) }

            // Celsius stays true unless Fahrenheit was found without Celsius. Both or neither count as
            // Celsius. On the right of +, these keys override any same keys in AJUSTES_CR.
            return DefinicionIni.AJUSTES_CR + mapOf("CELSIUS" to !(yaFahrenheit && !yaCelsius), "LAMBDA" to yaLambda, "pressure_bar" to yaBar)

        }
    }
}
