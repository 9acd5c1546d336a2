package com.quadenix.stuner.medidor

import com.quadenix.stuner.medidor.MedidorDesempeno.Estado
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** El medidor GPS: hitos de una pasada, reglas de corte y la prueba de frenado, fix por fix. */
class MedidorDesempenoTest {

    private fun fix(ms: Long, v: Double) = Fix(ms, 9.9337, -84.0877, v, 1.8, 12)

    /** Fixes a 10 Hz desde `desde` (ms) durante `segundos`, con la velocidad que da `v(t)`. */
    private fun MedidorDesempeno.alimentar(desde: Long, segundos: Double, v: (Double) -> Double) {
        var k = 0
        while (k * 0.1 <= segundos + 1e-9) { agregar(fix(desde + k * 100L, v(k * 0.1))); k++ }
    }

    /** Un segundo y algo detenido: la prueba de aceleración queda lista; devuelve el último instante. */
    private fun MedidorDesempeno.detenido(): Long {
        alimentar(0, 1.2) { 0.0 }
        assertEquals(Estado.LISTO, estado)
        return 1200
    }

    @Test
    fun unaPasadaDeCuartoDeMillaMarcaSusHitosInterpolados() {
        val m = MedidorDesempeno(Prueba.CUARTO)
        m.alimentar(0, 0.8) { 0.0 }
        assertEquals(Estado.ESPERANDO, m.estado)  // todavía no lleva un segundo detenido
        val t0 = m.detenido()
        m.empezar(t0)  // la salida que marca el acelerómetro
        // 5 m/s² constantes: cada hito cae entre dos fixes y se interpola.
        m.alimentar(t0 + 100, 20.0) { t -> 5.0 * (t + 0.1) }
        assertEquals(Estado.TERMINADA, m.estado)
        val t = m.tiempos
        assertEquals(Math.sqrt(2 * 18.288 / 5), t[Hito.PIES_60]!!, 1e-6)
        assertEquals(26.8224 / 5, t[Hito.MPH_60]!!, 1e-6)
        assertEquals(100 / 3.6 / 5, t[Hito.KMH_100]!!, 1e-6)
        assertEquals(Math.sqrt(2 * 201.168 / 5), t[Hito.OCTAVO]!!, 1e-6)
        val cuarto = Math.sqrt(2 * 402.336 / 5)
        assertEquals(cuarto, t[Hito.CUARTO]!!, 1e-6)
        assertEquals(cuarto, m.tiempo, 1e-6)
        assertEquals(5 * cuarto * 3.6, m.velocidades[Hito.CUARTO]!!, 1e-6)
        assertEquals(10.0, m.calidad.hz, 1e-9)
    }

    @Test
    fun cadaReglaDeCorte() {
        // Salida sin avanzar más de un segundo: no es pasada, vuelve a quedar lista.
        val quieto = MedidorDesempeno(Prueba.CERO_CIEN)
        val t0 = quieto.detenido()
        quieto.empezar(t0)
        quieto.alimentar(t0 + 100, 1.2) { 0.0 }
        assertEquals(Estado.LISTO, quieto.estado)
        assertEquals(0.0, quieto.metros, 0.0)

        // Moverse con la salida del acelerómetro por confirmar no desarma la prueba; sin ella, sí.
        val saliendo = MedidorDesempeno(Prueba.CERO_CIEN)
        val t2 = saliendo.detenido()
        saliendo.aceleracionDesde = t2
        saliendo.agregar(fix(t2 + 100, 0.5))
        assertEquals(Estado.LISTO, saliendo.estado)
        saliendo.aceleracionDesde = null
        saliendo.agregar(fix(t2 + 200, 1.0))
        assertEquals(Estado.ESPERANDO, saliendo.estado)

        // Arranca y se detiene antes de los 100 km/h: cancelada.
        val detenida = MedidorDesempeno(Prueba.CERO_CIEN)
        val t1 = detenida.detenido()
        detenida.empezar(t1)
        detenida.alimentar(t1 + 100, 3.0) { t -> if (t < 1.0) 3.0 else 0.0 }
        assertEquals(Estado.CANCELADA, detenida.estado)

        // 100-200 que cae por debajo de 90 km/h: cancelada.
        val cae = MedidorDesempeno(Prueba.CIEN_DOSCIENTOS)
        cae.alimentar(0, 1.0) { 25.0 }
        assertEquals(Estado.LISTO, cae.estado)
        cae.alimentar(1100, 2.0) { t -> if (t < 1.0) 30.0 else 24.0 }
        assertEquals(Estado.CANCELADA, cae.estado)

        // Más de 90 s sin llegar al objetivo: cancelada.
        val larga = MedidorDesempeno(Prueba.CIEN_DOSCIENTOS)
        larga.alimentar(0, 1.0) { 25.0 }
        larga.alimentar(1100, 89.0) { 33.0 }
        assertEquals(Estado.MIDIENDO, larga.estado)
        larga.alimentar(90200, 1.5) { 33.0 }
        assertEquals(Estado.CANCELADA, larga.estado)
    }

    @Test
    fun pruebasLanzadasEmpiezanSolasAlCruzarLos100() {
        // 100-200: lista por debajo de 100 km/h, mide desde el cruce de 100 hasta el de 200.
        val cien = MedidorDesempeno(Prueba.CIEN_DOSCIENTOS)
        cien.alimentar(0, 1.0) { 25.0 }
        cien.alimentar(1100, 10.0) { t -> 25.0 + 4.0 * (t + 0.1) }
        assertEquals(Estado.TERMINADA, cien.estado)
        assertEquals((200 - 100) / 3.6 / 4.0, cien.tiempos[Hito.CIEN_DOSCIENTOS]!!, 0.002)

        // Frenado: lista por encima de 100 km/h, mide desde 100 hasta detenerse.
        val frenado = MedidorDesempeno(Prueba.FRENADO)
        frenado.alimentar(0, 1.0) { 120 / 3.6 }
        assertEquals(Estado.LISTO, frenado.estado)
        frenado.alimentar(1100, 6.0) { t -> (120 / 3.6 - 8.0 * (t + 0.1)).coerceAtLeast(0.0) }
        assertEquals(Estado.TERMINADA, frenado.estado)
        // De 100 km/h a 0 con 8 m/s²: 3.47 s (el fix que ya marca detenido llega hasta 0.1 s después) y 48.2 m.
        val t = frenado.tiempos[Hito.FRENADO]!!
        assertTrue("tiempo $t", t in 100 / 3.6 / 8.0..100 / 3.6 / 8.0 + 0.1)
        assertEquals((100 / 3.6).let { it * it / 16.0 }, frenado.metros, 0.2)
    }

    @Test
    fun sinVelocidadDelGpsLaDeduceDelDesplazamiento() {
        // Fixes sin velocidad, 5 m/s² hacia el norte: cada tramo da la velocidad media entre dos fixes.
        val m = MedidorDesempeno(Prueba.CERO_CIEN)
        val t0 = m.detenido()
        m.empezar(t0)
        var k = 1
        while (m.estado == Estado.MIDIENDO && k <= 100) {
            val t = k * 0.1
            m.agregar(Fix(t0 + k * 100L, 9.9337 + 2.5 * t * t / 111_320.0, -84.0877, null, 1.8, 12)); k++
        }
        assertEquals(Estado.TERMINADA, m.estado)
        assertEquals(100 / 3.6 / 5 + 0.05, m.tiempos[Hito.KMH_100]!!, 1e-3)
    }
}
