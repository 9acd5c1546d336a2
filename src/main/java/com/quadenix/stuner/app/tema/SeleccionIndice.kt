/*
 * Invoking calls onSelect with the index fixed at construction; for example, index 2 always sends
 * 2.
 */
package com.quadenix.stuner.app.tema

internal class SeleccionIndice(private val onSelect: Function1<Int, Unit>, private val index: Int) :
    Function0<Unit> {
    override fun invoke() {
        onSelect(index)
    }
}
