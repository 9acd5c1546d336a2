/*
 * Holds the resume state for SesionEcu.deshacer: label, a Long slot, a MutexImpl slot and the last
 * result. invokeSuspend sets label's sign bit and re-enters deshacer with a null first argument.
 */
package com.quadenix.stuner.ecu

import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlinx.coroutines.sync.MutexImpl

class DeshacerContinuation(
    val ecu: SesionEcu,
    completion: ContinuationImpl
) : ContinuationImpl(completion) {
    var label: Int = 0
    var `L$0`: Long? = null
    var `L$1`: MutexImpl? = null
    var result: Any? = null

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return ecu.deshacer(null, this)
    }
}
