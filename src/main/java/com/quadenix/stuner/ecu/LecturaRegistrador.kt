package com.quadenix.stuner.ecu

/**
 * Un evento del registrador compuesto: su instante en ms, el nivel de cada entrada del trigger
 * (primaria, secundaria, tercera) y si lo disparó la entrada primaria.
 */
data class EventoTrigger(
    val ms: Double,
    val primaria: Boolean,
    val secundaria: Boolean,
    val tercera: Boolean,
    val dePrimaria: Boolean,
)

/**
 * Una lectura del registrador de la ECU: los tiempos entre dientes en µs (registrador de
 * dientes) o los eventos del trigger (registrador compuesto).
 */
data class LecturaRegistrador(
    val dientes: List<Long>,
    val eventos: List<EventoTrigger>,
)
