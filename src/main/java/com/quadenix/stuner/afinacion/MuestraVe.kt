package com.quadenix.stuner.afinacion

import com.quadenix.stuner.ini.FiltroAnalisis

/**
 * Un **punto de muestra** del espacio (RPM ejeX, carga ejeY) con los datos
 * de mezcla y el estado del motor en ese instante.
 *
 * - [afr] = AFR real. [afrObjetivo] = AFR objetivo al momento.
 * - [filtro] = `null` si la muestra pasó; si no, el filtro que la descartó.
 */
internal data class MuestraVe(
    val ms: Long,
    val rpm: Double,
    val carga: Double,
    val afr: Double,
    val afrObjetivo: Double,
    val ego: Double,
    val tpsDot: Double,
    val calentamiento: Double,
    val acelerando: Boolean,
    val corte: Boolean,
    val corriendo: Boolean,
    val filtro: FiltroAnalisis?,
)
