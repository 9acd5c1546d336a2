package com.quadenix.stuner.ini

/**
 * Una tabla 3D: cabecera del mapa, dos ejes (bins) con sus canales opcionales, la rejilla
 * de valores y etiquetas de eje.
 */
data class Tabla3D(
    val id: String,
    val mapa3d: String,
    val titulo: String,
    val pagina: Int,
    val binesX: String,
    val canalX: String?,
    val binesY: String,
    val canalY: String?,
    val valores: String,
    val etiquetasXY: List<Etiqueta>,
    val ayuda: String?,
    val arribaAbajo: List<Pair<Etiqueta, Magnitud?>>,
    val alturaRejilla: Double?,
    val linea: Int
)
