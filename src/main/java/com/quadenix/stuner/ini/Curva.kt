package com.quadenix.stuner.ini

/**
 * Definición de una curva de afinación (1D).
 *
 * @property id Identificador de la curva
 * @property titulo Título visible
 * @property etiquetasColumnas Títulos de las columnas
 * @property ejeX Definición del eje X
 * @property ejeY Definición del eje Y
 * @property binesX Nombre de la constante con los valores del eje X
 * @property canalX Canal asociado al eje X
 * @property binesY Constantes del eje Y
 * @property etiquetasLineas Etiquetas de las líneas
 * @property ayuda Descripción
 * @property medidor Gauge asociado
 */
data class Curva(
    val id: String,
    val titulo: String,
    val etiquetasColumnas: List<String>,
    val ejeX: Triple<Magnitud, Magnitud, Int>?,
    val ejeY: Triple<Magnitud, Magnitud, Int>?,
    val binesX: String,
    val canalX: String?,
    val binesY: List<String>,
    val etiquetasLineas: List<String>,
    val ayuda: String?,
    val medidor: String?,
    val linea: Int
)
