/*
 * Holds the resume state for SesionEcu.enCarga: label, slots for a Long, a SuspendLambda and a
 * MutexImpl, and the last result. invokeSuspend sets label's sign bit and re-enters enCarga with
 * null arguments.
 */
package com.quadenix.stuner.ecu

import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.sync.MutexImpl

class EnCargaContinuation(
    val ecu: SesionEcu,
    completion: ContinuationImpl
) : ContinuationImpl(completion) {
    var label: Int = 0
    var `L$0`: Long? = null
    var `L$1`: SuspendLambda? = null
    var `L$2`: MutexImpl? = null
    var result: Any? = null

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return ecu.enCarga(null, null, this)
    }
}
