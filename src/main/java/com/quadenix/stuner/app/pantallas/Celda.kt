package com.quadenix.stuner.app.pantallas

/** Una celda de la rejilla de una tabla 3D: columna [x] (eje X) y fila [y] (eje Y, la 0 abajo). */
data class Celda(val x: Int, val y: Int)
