package com.quadenix.stuner.ini

import com.quadenix.stuner.app.AjustesApp
import com.quadenix.stuner.ecu.Ejes
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BibliotecaIni(private val ajustes: AjustesApp?) {
    val fuentes = LinkedHashMap<String, FuenteIni>()
    val leidos = ConcurrentHashMap<Pair<String, Map<String, Boolean>>, DefinicionIni>()
    val usados = ConcurrentHashMap<Pair<String, Map<String, Boolean>>, Long>()
    private var vez = 0L

    fun agregar(ini: FuenteIni) {
        fuentes[ini.firma] = ini
        // Replacing a source with the same signature drops its cached definitions, so the next
        // request parses it again.
        leidos.keys.removeAll { it.first == ini.firma }
        usados.keys.removeAll { it.first == ini.firma }
    }

    /** Los ajustes del INI que la app pide ahora (unidades, procesador); sin ella, los de fábrica. */
    fun ajustes(): Map<String, Boolean> = ajustes?.ajustes() ?: DefinicionIni.AJUSTES_CR

    /** Lee el texto de la fuente y lo convierte; `null` si la fuente no da texto. */
    private fun leerDefinicion(fuente: FuenteIni, valores: Map<String, Boolean>): DefinicionIni? {
        val texto = fuente.leer.invoke() as String? ?: return null
        return Ejes.leer(texto, valores)
    }

    suspend fun paraEnFondo(firma: String, valores: Map<String, Boolean>): DefinicionIni? {
        val nombreA = firma.trim()
        val fuente = fuentes[nombreA] ?: return null
        val firmaKey = fuente.firma
        val key = firmaKey to valores
        leidos[key]?.let { usar(key, it); return it }
        val clon = withContext(Dispatchers.Default) { leerDefinicion(fuente, valores) } ?: return null
        // Another call may have stored this key while parsing ran; that stored copy is returned so
        // callers share one instance.
        val cacheado = leidos[key] ?: clon.also { leidos[key] = it }
        usar(key, cacheado); return cacheado
    }

    fun usar(key: Pair<String, Map<String, Boolean>>, def: DefinicionIni) {
        usados[key] = ++vez
        // Keep at most three cached definitions, evicting the least recently used ones
        val overflow = leidos.size - 3
        if (overflow > 0) {
            // The key just used is never evicted, even when its stamp is the oldest.
            leidos.keys.filter { it != key }.sortedBy { usados[it] }.take(overflow)
                .forEach { leidos.remove(it); usados.remove(it) }
        }
    }
}
