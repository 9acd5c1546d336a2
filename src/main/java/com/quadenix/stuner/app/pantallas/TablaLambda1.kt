/*
 * Inclusive range check from minimo to maximo, with 1e-9 of slack on each side so small rounding
 * errors at the limits still pass.
 */
package com.quadenix.stuner.app.pantallas

class TablaLambda1(
    private val minimo: Double,
    private val maximo: Double
) : (Double) -> Boolean {

    override fun invoke(valor: Double): Boolean {
        return valor >= (minimo - 1.0E-9) && valor <= maximo + 1.0E-9
    }
}
