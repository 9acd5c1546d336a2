package com.quadenix.stuner.ini

/**
 * Una tabla de referencia: identificadores, cantidad de puntos y bytes por punto, escala,
 * límites, opciones de termistor, soluciones y un generador lineal opcional.
 */
data class TablaReferencia(
    val nombre: String,
    val titulo: String,
    val identificadores: List<Pair<Int, String>>,
    val ayuda: String?,
    val puntos: Int,
    val bytesPorPunto: Int,
    val escala: Double,
    val limites: Map<Int, LimiteReferencia>,
    val termistores: List<OpcionTermistor>,
    val soluciones: List<SolucionReferencia>,
    val lineal: GeneradorLineal?
)
