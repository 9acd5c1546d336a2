/*
 * Calls onChange with the negation of current, which is fixed at construction, so repeated invokes
 * send the same value.
 */
package com.quadenix.stuner.app.tema

internal class InvertirCambio(
    private val onChange: Function1<Boolean, Unit>,
    private val current: Boolean,
) : Function0<Unit> {
    override fun invoke() {
        onChange(!current)
    }
}
