/*
 * Builds a label lambda: index i into valores, formatted by numeroEje with false.
 */
package com.quadenix.stuner.app.pantallas

internal fun NumeroBaro(valores: DoubleArray, presion: VistaPresion) = { i: Int ->
    numeroEje(valores[i], presion, false)
}
