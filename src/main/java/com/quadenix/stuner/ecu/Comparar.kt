/*
 * Compares two ECU memory images constant by constant and guesses an ECU model from a signature
 * string. For each constant marked for saving, diferencias first checks its raw bytes on its page
 * and decodes it only if they differ. It then builds before/after text by kind: bit option,
 * changed array cells, scalar value or text. Entries come back in the collection's iteration
 * order.
 */
package com.quadenix.stuner.ecu

import com.quadenix.stuner.ini.Arreglo
import com.quadenix.stuner.ini.Bits
import com.quadenix.stuner.ini.Cadena
import com.quadenix.stuner.ini.Constante
import com.quadenix.stuner.ini.DefinicionIni
import com.quadenix.stuner.ini.Escalar

/** Comparación de dos imágenes de ECU. */
object Comparar {

    data class Diferencia(
        val constante: Constante,
        val indices: List<Int>,       // celdas que cambiaron; vacío para bits, escalares y cadenas
        val antes: String,
        val despues: String,
    )

    /** Deduce el modelo de ECU a partir de su firma; null si no se reconoce. */
    fun de(firma: String?): ModeloEcu? = when {
        /**
         * A null signature, or one starting with "SpeedTech-", gives null before any substring
         * test.
         */
        firma == null || firma.startsWith("SpeedTech-") -> null
        firma.contains("Demostración") -> ModeloEcu.ST_MINI
        /**
         * Tests run in order and the first match wins: "ST1002" contains both "02" and "100" but
         * maps to ST_02; "Mini", matched ignoring case, is tried last.
         */
        firma.contains("02") -> ModeloEcu.ST_02
        firma.contains("04") -> ModeloEcu.ST_04
        firma.contains("100") -> ModeloEcu.ST_100
        firma.contains("Mini", ignoreCase = true) -> ModeloEcu.ST_MINI
        else -> null
    }

    fun diferencias(
        definicion: DefinicionIni,
        previa: MemoriaEcu,
        actual: MemoriaEcu,
        constantes: Collection<Constante>,
    ): ArrayList<Diferencia> {
        val ctxPrevia = ContextoEcu(definicion, previa)
        val ctxActual = ContextoEcu(definicion, actual)
        val resultado = ArrayList<Diferencia>()
        for (c in constantes) {
            if (!c.guardarEnMsq) continue
            val paginaPrevia = previa.bytes(c.pagina)
            val paginaActual = actual.bytes(c.pagina)
            val inicio = c.posicion
            val fin = c.posicion + c.tamano
            // ¿Hay algún byte distinto en el rango de esta constante?
            if ((inicio until fin).all { paginaPrevia[it] == paginaActual[it] }) continue
            val indices = emptyList<Int>()
            when (c) {
                is Bits -> {
                    val a = previa.indiceBits(c)
                    val b = actual.indiceBits(c)
                    // A byte change that leaves the decoded option index the same adds no entry.
                    if (a != b) resultado.add(Diferencia(c, indices, c.opcion(a), c.opcion(b)))
                }
                is Arreglo -> {
                    val va = previa.valores(c, ctxPrevia)
                    val vb = actual.valores(c, ctxActual)
                    val distintos = va.indices.filter { va[it] != vb[it] }
                    if (distintos.isNotEmpty()) {
                        val dec = if (c is Escalar) c.decimales.valor(ctxPrevia).toInt().coerceIn(0, 6)
                        else c.decimales.valor(ctxPrevia).toInt().coerceIn(0, 6)
                        // antes holds the count of changed cells and despues at most the first
                        // three as old→new, so changed cells 4, 9, 12 and 20 give "4 celdas" and
                        // three pairs.
                        resultado.add(Diferencia(c, distintos,
                            "${distintos.size} celdas",
                            distintos.take(3).joinToString { i ->
                                "${Ejes.formatear(va[i], dec)}→${Ejes.formatear(vb[i], dec)}"
                            }))
                    }
                }
                is Escalar -> {
                    val dec = Ejes.decimales(c, ctxPrevia)
                    resultado.add(Diferencia(c, indices,
                        Ejes.formatear(previa.valor(c, 0, ctxPrevia), dec),
                        Ejes.formatear(actual.valor(c, 0, ctxActual), dec)))
                }
                is Cadena -> resultado.add(Diferencia(c, indices,
                    previa.texto(c), actual.texto(c)))
            }
        }
        return resultado
    }
}
