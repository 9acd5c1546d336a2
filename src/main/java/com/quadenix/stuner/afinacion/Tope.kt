@file:JvmName("Tope")

package com.quadenix.stuner.afinacion

/**
 * Tope del cambio total de una sesión: el valor propuesto no se aleja más de un 10 %
 * ([OpcionesAutoVe.cambioTotalMax], [OpcionesAutoWue.cambioTotalMax]) del [inicial] con el que
 * empezó. Si el [actual] ya quedó fuera de esa banda, la banda se estira hasta él: la propuesta
 * nunca lo aleja más.
 */
fun topeTotal(destino: Double, actual: Double, inicial: Double): Double {
    val bajo = minOf(inicial * (1 - 0.1), actual)
    val alto = maxOf(inicial * (1 + 0.1), actual)
    return destino.coerceIn(bajo, alto)
}
