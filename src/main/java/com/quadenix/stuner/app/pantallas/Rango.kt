package com.quadenix.stuner.app.pantallas

/** Rango rectangular de celdas entre una celda fija y una móvil. */
data class Rango(val fija: Celda, val movil: Celda) {
    /**
     * Min and max make the result independent of which corner is fija.
     */
    val x0 get() = minOf(fija.x, movil.x)
    val x1 get() = maxOf(fija.x, movil.x)
    val y0 get() = minOf(fija.y, movil.y)
    val y1 get() = maxOf(fija.y, movil.y)
    /**
     * Bounds are inclusive: (2,1) to (0,3) gives 3 × 3 = 9 cells, never zero.
     */
    val cantidad get() = (x1 - x0 + 1) * (y1 - y0 + 1)
    val celdas: Set<Celda> get() = buildSet {
        for (y in y0..y1) for (x in x0..x1) add(Celda(x, y))
    }

    /** ¿El rango entero cabe dentro de la tabla? */
    fun cabeEn(ancho: Int, alto: Int): Boolean = x0 >= 0 && y0 >= 0 && x1 < ancho && y1 < alto
}
