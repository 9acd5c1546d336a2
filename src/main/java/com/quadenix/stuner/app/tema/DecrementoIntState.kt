/*
 * Sets the state to index minus one, floored at zero and based on the captured index rather than
 * the current value: index 3 gives 2, and index 0 gives 0.
 */
package com.quadenix.stuner.app.tema

import androidx.compose.runtime.MutableIntState

internal class DecrementoIntState(private val state: MutableIntState, private val index: Int) :
    Function0<Unit> {
    override fun invoke() {
        state.intValue = if (index - 1 >= 0) index - 1 else 0
    }
}
