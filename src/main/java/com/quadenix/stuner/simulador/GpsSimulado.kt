package com.quadenix.stuner.simulador

import com.quadenix.stuner.medidor.Fix
import kotlin.math.exp
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * GPS simulado: genera Fix sintéticos para probar el cronómetro sin salir a la calle.
 *
 * Ciclo: parado → acelera con v = vMax·(1−e^(−t/tau)) hasta recorrer 430 m → frena
 * a ritmo constante hasta detenerse.
 */
internal class GpsSimulado(
    private val reloj: () -> Long,
) {
    private val inicio = reloj()

    private val quieto = 4.0 // s parado
    private val vMax = 62.0
    private val tau = 9.0
    private val frenado = 7.0

    // Distancia acumulada con el modelo exponencial: v = vMax·(1−e^(−t/tau)), así que
    // d(t) = ∫v = vMax·(t − tau·(1−e^(−t/tau))).
    fun distanciaAcelerando(t: Double): Double {
        val tau = tau; return vMax * (t - tau * (1 - exp(-t / tau)))
    }

    // Tiempo que tarda en recorrer 430 m acelerando.
    private val acelera = run {
        var t = 0.0
        // Steps of 0.01 s, so the accelerating phase can overshoot 430 m by at most one step's
        // distance.
        while (distanciaAcelerando(t) < 430.0) { t += 0.01 }
        t
    }
    private val vFinal = vMax * (1 - exp(-acelera / tau))
    private val ciclo = quieto + acelera + vFinal / frenado
    /**
     * Accelerating distance plus braking distance vFinal²/(2·frenado) is the total covered in one
     * full cycle.
     */
    private val porCiclo =
        distanciaAcelerando(acelera) + vFinal * (vFinal / frenado) / 2.0

    /** Velocidad, distancia acumulada y aceleración al instante reloj (ms). */
    fun en(reloj: Long): Triple<Double, Double, Double> {
        val s = (reloj - inicio) / 1000.0
        // Whole cycles already completed; each adds porCiclo to the base, so distance keeps
        // growing across loops.
        val vueltas = (s / ciclo).toLong().toDouble()
        val t = s - ciclo * vueltas
        val base = vueltas * porCiclo
        return when {
            t < quieto -> Triple(0.0, base, 0.0)
            t < quieto + acelera -> {
                val u = t - quieto
                val v = vMax * (1 - exp(-u / tau))
                // d = ∫v → vMax·(u − tau·(1−e^(−u/tau))); a = dv/du = vMax·exp(−u/tau)/tau.
                val d = base + distanciaAcelerando(u)
                val a = exp(-u / tau) * (vMax / tau)
                Triple(v, d, a)
            }
            else -> {
                val u = t - quieto - acelera
                // Within a cycle u never passes vFinal/frenado, so the floor at zero only absorbs
                // rounding.
                val v = (vFinal - frenado * u).coerceAtLeast(0.0)
                val d = vFinal * u + (distanciaAcelerando(acelera) + base) -
                    frenado * u * u / 2.0
                Triple(v, d, -frenado)
            }
        }
    }

    /** Lo que marcaría el acelerómetro (~50 Hz): el instante y la aceleración en m/s². */
    fun aceleraciones(): Flow<Pair<Long, Double>> = flow {
        while (true) {
            val reloj = reloj()
            emit(reloj to en(reloj).third)
            delay(20)
        }
    }

    /** Fixes sintéticos (~10 Hz). */
    fun lecturas(): Flow<Fix> = flow {
        while (true) {
            val reloj = reloj()
            // Acceleration is dropped; metres become a northward offset at about 111 320 m per
            // degree of latitude.
            val (vKmh, metros) = en(reloj)
            emit(
                Fix(
                    reloj,
                    9.9337 + metros / 111_320.0,
                    -84.0877,
                    vKmh,
                    1.8,
                    12,
                ),
            )
            delay(100)
        }
    }
}
