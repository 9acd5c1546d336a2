@file:JvmName("DescartesKt")

package com.quadenix.stuner.afinacion

import com.quadenix.stuner.ini.FiltroAnalisis

import kotlin.math.floor

/** Los filtros del ajuste automático, por su nombre en la configuración. */
val NOMBRES_FILTROS: Map<String, (FiltroAnalisis) -> String?> = mapOf(
    "minCltFilter" to { f: FiltroAnalisis ->
        val v = f.valor
        "Motor frío: menos de ${if (v == floor(v)) v.toLong().toString() else v.toString()} °"
    },
    "accelFilter" to { _: FiltroAnalisis -> "Enriquecimiento por aceleración" },
    "aseFilter" to { _: FiltroAnalisis -> "Recién arrancado (ASE)" },
    "overrunFilter" to { _: FiltroAnalisis -> "Corte de inyección" },
    "maxTPS" to { f: FiltroAnalisis ->
        // Whole values print without decimals: 30.0 becomes "30", while 12.5 stays "12.5".
        val v = f.valor
        "Acelerador a más del ${if (v == floor(v)) v.toLong().toString() else v.toString()} %"
    },
    "minRPM" to { f: FiltroAnalisis ->
        val v = f.valor
        "Menos de ${if (v == floor(v)) v.toLong().toString() else v.toString()} rpm"
    },
)

/** Suma las cuentas de cada motivo por su texto, en el orden en que aparecen. */
fun porTexto(filtros: Map<out Descarte, Int>): LinkedHashMap<String, Int> {
    // Each text keeps the position of its first occurrence, and an empty map gives an empty
    // result.
    val out = LinkedHashMap<String, Int>()
    for ((k, v) in filtros) {
        val t = k.texto
        val n = out[k.texto]
        // Example: DescarteVe.CORTE = 2 and DescarteWue.CORTE = 3 give "Corte de inyección" =
        // 5.
        out[t] = v + (n ?: 0)
    }
    return out
}
