package com.quadenix.stuner.app.pantallas

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Las reglas con que el panel de la celda cambia la selección de una tabla 3D. */
class CambiosDeCeldasTest {

    @Test
    fun interpolarUnRangoSigueElPlanoDeSusEsquinasConEjesDesparejos() {
        // z = x + 10·y sobre ejes no uniformes: la bilineal debe dar el plano exacto por dentro.
        val xs = doubleArrayOf(500.0, 1000.0, 3000.0)
        val ys = doubleArrayOf(20.0, 60.0, 100.0)
        val z = DoubleArray(9) { i -> xs[i % 3] + 10 * ys[i / 3] }
        // Las celdas de adentro tienen basura; solo las esquinas cuentan.
        z[4] = -1.0; z[1] = -1.0; z[3] = -1.0
        val rango = Rango(Celda(2, 2), Celda(0, 0))
        val op = TablaLambda34(rango.x1, rango.x0, xs, rango.y1, rango.y0, ys, z, 3)
        for (celda in rango.celdas) {
            assertEquals("celda $celda", xs[celda.x] + 10 * ys[celda.y], op(celda, 0.0), 1e-9)
        }
    }

    @Test
    fun lasOperacionesDeCeldaSumanRestanPorcentajeYFijan() {
        val c = Celda(0, 0)
        assertEquals(205.0, TablaLambda39(5.0, 0)(c, 200.0), 1e-9)
        assertEquals(195.0, TablaLambda39(5.0, 1)(c, 200.0), 1e-9)
        assertEquals(194.0, TablaLambda39(-3.0, 2)(c, 200.0), 1e-9)
        assertEquals(42.0, TablaLambda39(42.0, 3)(c, 200.0), 1e-9)
    }

    @Test
    fun unRangoCuentaSusBordesYSoloValeSiCabeEnLaTabla() {
        val r = Rango(Celda(2, 1), Celda(0, 3))
        assertEquals(9, r.cantidad)
        assertEquals(9, r.celdas.size)
        assertTrue(r.cabeEn(3, 4))
        assertFalse(r.cabeEn(3, 3))
    }
}
