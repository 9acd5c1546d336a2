package com.quadenix.stuner.ecu

import com.quadenix.stuner.ini.Arreglo
import com.quadenix.stuner.ini.Cadena
import com.quadenix.stuner.ini.DefinicionIni

/**
 * Los cambios sin quemar de [previa] que la ECU ya no tiene al reconectar: por cada constante de
 * las páginas que quedaron sin quemar (o a medias de una carga) cuyo valor leído ahora es otro,
 * sus valores de antes, en unidades.
 */
internal fun perdidosAlReconectar(previa: MemoriaPrevia?, def: DefinicionIni, leida: MemoriaEcu): Map<String, List<Double>> {
    if (previa == null) return emptyMap()
    val paginas = (previa.sinQuemar + previa.aMedias.keys).filterIsInstance<Int>().toSet()
    if (paginas.isEmpty()) return emptyMap()
    val antes = memoriaDe(previa, def)
    val ctxAntes = ContextoEcu(def, antes) { null }
    val ctxAhora = ContextoEcu(def, leida) { null }
    val perdidos = LinkedHashMap<String, List<Double>>()
    for (c in def.constantes.values) {
        if (!c.enEcu || c is Cadena || c.pagina !in paginas) continue
        fun en(mem: MemoriaEcu, ctx: ContextoEcu) =
            if (c is Arreglo) mem.valores(c, ctx) else doubleArrayOf(mem.valor(c, 0, ctx))
        val eran = en(antes, ctxAntes)
        val son = en(leida, ctxAhora)
        if (!eran.contentEquals(son)) perdidos[c.nombre] = eran.toList()
    }
    return perdidos
}

/** Las páginas sin quemar de [previa] que la ECU aún tiene tal cual: siguen sin quemar. */
internal fun sinQuemarQueSiguen(previa: MemoriaPrevia?, leida: MemoriaEcu): Set<Int> {
    if (previa == null) return emptySet()
    return previa.sinQuemar.filterIsInstance<Int>().filterTo(LinkedHashSet()) { n ->
        val antes = previa.paginas.getOrNull(n - 1) as? ByteArray
        antes != null && leida.paginas.getOrNull(n - 1)?.contentEquals(antes) == true
    }
}

/**
 * Vuelve a mandar a la RAM de la ECU los valores de antes de [perdidos] (sin quemarlos: quedan
 * pendientes). Devuelve los que la ECU no tomó.
 */
suspend fun SesionEcu.reenviarPerdidos(perdidos: Map<String, List<Double>>, conexion: Long): Map<String, List<Double>> {
    val fallidos = LinkedHashMap<String, List<Double>>()
    for ((nombre, valores) in perdidos) {
        val celdas = valores.withIndex().associateTo(LinkedHashMap()) { it.index.toString() to it.value }
        // Son cambios que la persona ya hizo: van como confirmados.
        val r = fijarVarios(nombre, celdas, true, conexion)
        if (r is ResultadoCambio.Error || r is ResultadoCambio.Bloqueado) fallidos[nombre] = valores
    }
    return fallidos
}

/** Las páginas de [previa] en una memoria de [def]. */
private fun memoriaDe(previa: MemoriaPrevia, def: DefinicionIni): MemoriaEcu {
    val mem = MemoriaEcu(def)
    previa.paginas.forEachIndexed { i, b ->
        val destino = mem.paginas.getOrNull(i)
        if (b is ByteArray && destino != null) b.copyInto(destino, 0, 0, minOf(b.size, destino.size))
    }
    return mem
}
