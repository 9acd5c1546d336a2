/*
 * A function object whose caso picks one of three actions. 0 gives the earliest time the next
 * report may be sent, or null when the queue is empty. 1, fixed by the secondary constructor,
 * gives the oldest due report, or null while paused or out of quota. Any other value makes a
 * shader from a ShaderBrush, using a size packed into ahoraMs.
 */
package com.quadenix.stuner.registros

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ShaderBrush

internal class ColaErroresConsulta(
    private val dato: Any,
    private val ahoraMs: Long,
    private val caso: Int,
) : () -> Any? {

    constructor(ahoraMs: Long, errores: ColaErrores) :
            this(errores, ahoraMs, 1)

    override fun invoke(): Any? = when (caso) {
        0 -> {
            val errores = dato as ColaErrores
            errores.lista.minOfOrNull { it.proximoMs }?.let { proximo ->
                val cuando = maxOf(proximo, errores.pausaHastaMs)
                // When the quota is spent, the time moves to the next day boundary; for example,
                // ahoraMs 90,000,000 is day 1, so the result is at least 172,800,000.
                if (errores.cupoHoy(ahoraMs) <= 0) maxOf(cuando, (ahoraMs / 86_400_000L + 1) * 86_400_000L) else cuando
            }
        }
        1 -> {
            val errores = dato as ColaErrores
            if (ahoraMs < errores.pausaHastaMs || errores.cupoHoy(ahoraMs) <= 0) null
            else errores.lista.filter { it.proximoMs <= ahoraMs }.minByOrNull { it.creadoMs }
        }
        // Aquí el Long trae el tamaño empaquetado (ancho en los 32 bits altos, alto en los bajos).
        else -> (dato as ShaderBrush).createShader(
            Size(Float.fromBits((ahoraMs ushr 32).toInt()), Float.fromBits(ahoraMs.toInt()))
        )
    }
}
