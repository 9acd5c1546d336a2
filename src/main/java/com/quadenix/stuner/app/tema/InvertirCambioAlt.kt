/*
 * Does the same toggle as InvertirCambio: onChange receives the negation of the captured current
 * value on every invoke.
 */
package com.quadenix.stuner.app.tema

private class InvertirCambioAlt(
    private val onChange: Function1<Boolean, Unit>,
    private val current: Boolean,
) : Function0<Unit> {
    override fun invoke() {
        onChange(!current)
    }
}
