package com.quadenix.stuner.avisos

/**
 * Un aviso de la app.
 *
 * [fija] = se queda; si no, se va a los [seVaMs] contados desde [desdeMs].
 * Un aviso de [NivelAviso.PELIGRO] nunca vence.
 */
data class AvisoApp(
    val nivel: NivelAviso,
    val titulo: String,
    val texto: String? = null,
    /** Nota de cuidado opcional. */
    val cuidado: String? = null,
    /** Texto del botón de [accion]. null = no hay botón. */
    val boton: String? = null,
    val accion: (() -> Unit)? = null,
    /** Llave del tema; sin ella, la llave es el título. */
    val clave: String? = null,
    /** Por defecto solo quedan fijos los de PELIGRO. */
    val fija: Boolean = nivel == NivelAviso.PELIGRO,
    /** Cuánto dura si no es fija; por defecto, lo que marca el nivel. */
    val seVaMs: Long? = nivel.seVaMs,
    val id: Long = 0,
    val desdeMs: Long = 0,
    /** Texto del botón de [otraAccion]. null = sin botón. */
    val otroBoton: String? = null,
    val otraAccion: (() -> Unit)? = null,
    val tocarHace: Boolean = false,
    val sigue: Boolean = true,
    val discreto: Boolean = false,
    val sinTablero: Boolean = false,
) {
    /**
     * Without clave, avisos with the same titulo share one llave.
     */
    val llave: String get() = clave ?: titulo
    /**
     * Absolute expiry time, e.g. desdeMs 1000 and seVaMs 5000 give 6000. PELIGRO always yields
     * null even with seVaMs set; a null seVaMs also yields null. fija is not consulted here.
     */
    val vence: Long? get() =
        if (nivel == NivelAviso.PELIGRO) null else seVaMs?.let { desdeMs + it }

    /** Compara lo que se ve del aviso, sin acciones, id ni tiempos. */
    internal fun mismoContenido(o: AvisoApp) = nivel == o.nivel && titulo == o.titulo &&
        texto == o.texto && cuidado == o.cuidado && boton == o.boton &&
        fija == o.fija && otroBoton == o.otroBoton && sigue == o.sigue
}
