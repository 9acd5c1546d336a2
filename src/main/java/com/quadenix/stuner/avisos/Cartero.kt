package com.quadenix.stuner.avisos

/**
 * Lo que el cartero de la barra del sistema recuerda entre pasadas: los ids de avisos ya vistos,
 * lo que hay en la barra por llave, cuándo abre la primera pendiente y el número de la próxima
 * notificación.
 */
class Cartero {
    val vistos = HashSet<Long>()
    val enBarra = LinkedHashMap<String, EnBarra>()
    var pendienteMs: Long? = null
    var siguiente = 0

    /** Una notificación en la barra: su [numero], el [aviso] que muestra y cuándo se envió. */
    class EnBarra(val numero: Int, var aviso: AvisoApp, var enviadaMs: Long)
}
