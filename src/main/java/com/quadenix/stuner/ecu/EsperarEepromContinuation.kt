/*
 * Holds label, a Long slot and the last result for SesionEcu.esperarEeprom. invokeSuspend sets
 * label's sign bit, re-enters esperarEeprom, and is declared to throw EnlaceCerrado.
 */
package com.quadenix.stuner.ecu

import com.quadenix.stuner.protocolo.EnlaceCerrado
import kotlin.coroutines.jvm.internal.ContinuationImpl

class EsperarEepromContinuation(
    val ecu: SesionEcu,
    completion: ContinuationImpl
) : ContinuationImpl(completion) {
    var label: Int = 0
    var `J$0`: Long = 0L
    var result: Any? = null

    @Throws(EnlaceCerrado::class)
    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return ecu.esperarEeprom(null, 0L, this)
    }
}
