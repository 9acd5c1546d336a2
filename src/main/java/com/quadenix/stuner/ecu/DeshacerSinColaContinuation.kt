/*
 * Holds the resume state for SesionEcu.deshacerSinCola: label, slots for a DefinicionIni, a
 * MemoriaEcu, a CambioUsuario and a ByteArray, and the last result. invokeSuspend sets label's
 * sign bit and calls deshacerSinCola again.
 */
package com.quadenix.stuner.ecu

import com.quadenix.stuner.ini.DefinicionIni
import kotlin.coroutines.jvm.internal.ContinuationImpl

class DeshacerSinColaContinuation(
    val ecu: SesionEcu,
    completion: ContinuationImpl
) : ContinuationImpl(completion) {
    var label: Int = 0
    var `L$0`: DefinicionIni? = null
    var `L$1`: MemoriaEcu? = null
    var `L$2`: CambioUsuario? = null
    var `L$4`: ByteArray? = null
    var result: Any? = null

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return ecu.deshacerSinCola(this)
    }
}
