package com.quadenix.stuner.avisos

/**
 * Decide qué avisos se muestran y cuáles se esconden.
 *
 * ANTIPARPADEO: un aviso cuya llave está en [cerradasAhora] no vuelve a abrirse;
 * [poner] lo devuelve tal cual sin meterlo en la cola.
 *
 * LÍMITES: como mucho 8 avisos a la vez. Cuando entra uno por encima del tope se
 * descarta el de menor prioridad —y, entre iguales, el más viejo—; un PELIGRO
 * nunca se descarta por cantidad.
 */
class ColaAvisos(val reloj: () -> Long) {

    val avisos = ArrayList<AvisoApp>()
    /**
     * Last id issued; the first aviso gets 1.
     */
    var ultimo = 0L

    /** Llaves cerradas en este momento. Vive solo en memoria. */
    val cerradasAhora = LinkedHashSet<String>()

    fun buscar(llave: String): AvisoApp? = avisos.firstOrNull { it.llave == llave }

    fun poner(aviso: AvisoApp): AvisoApp {
        // Returned as given, so its id and desdeMs are not assigned.
        if (aviso.llave in cerradasAhora) return aviso
        val indice = avisos.indexOfFirst { it.llave == aviso.llave }
        val previo = avisos.getOrNull(indice)
        // El id crece con cada aviso NUEVO, no con cada repintado: así se conserva
        // la edad original de un aviso que sigue con el mismo nivel. Solo un cambio
        // de nivel le da un id nuevo y lo manda al fondo.
        val id = if (previo != null && previo.nivel == aviso.nivel) previo.id else ++ultimo
        // desdeMs is reset on every call, even when the id is kept.
        val nuevo = aviso.copy(id = id, desdeMs = reloj())
        if (indice >= 0) avisos[indice] = nuevo else avisos.add(nuevo)
        // Can end above 8: the loop stops once only PELIGRO avisos and the new one remain.
        while (avisos.size > 8) {
            // Se amontonaron varios a la vez: los PELIGRO NO se descartan por cantidad.
            // Se descarta el de menor prioridad (el ordinal mayor); a igualdad, el más viejo.
            val que = avisos.filter { it.nivel != NivelAviso.PELIGRO && it.id != nuevo.id }
                .sortedWith(compareByDescending<AvisoApp> { it.nivel }.thenBy { it.id }).firstOrNull() ?: break
            avisos.remove(que)
        }
        return nuevo
    }
}
