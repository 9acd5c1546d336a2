/*
 * Holds label and the last result for SesionEcu.detenerVivo. Each invokeSuspend sets label's sign
 * bit and calls detenerVivo again with this object.
 */
package com.quadenix.stuner.ecu

import kotlin.coroutines.jvm.internal.ContinuationImpl

class DetenerVivoContinuation(
    val ecu: SesionEcu,
    completion: ContinuationImpl
) : ContinuationImpl(completion) {
    var label: Int = 0
    var result: Any? = null

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return ecu.detenerVivo(this)
    }
}
