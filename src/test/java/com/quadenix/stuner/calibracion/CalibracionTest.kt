package com.quadenix.stuner.calibracion

import com.quadenix.stuner.ecu.Ejes
import com.quadenix.stuner.ini.Expresion
import com.quadenix.stuner.ini.LimiteReferencia
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import kotlin.math.roundToInt

/** Las tablas de calibración de sensores: termistor (Steinhart-Hart por tres puntos) y AFR. */
class CalibracionTest {

    /** Valor con signo de la celda i de una tabla de dos bytes, el bajo primero. */
    private fun ByteArray.celda(i: Int) = ((this[2 * i].toInt() and 0xFF) or (this[2 * i + 1].toInt() shl 8)).toShort().toInt()

    @Test
    fun laTablaDelTermistorPasaPorSusTresPuntos() {
        // Con la resistencia de la tarjeta en 2490 Ω, las cuentas 990, 495 y 33 (celdas 30, 15 y 1)
        // leen 74700, 2334.375 y 83 Ω: la curva tiene que dar ahí justo las temperaturas dadas.
        val curva = Calibracion.curvaTemperatura(2490.0, listOf(-40 to 74700.0, 30 to 2334.375, 99 to 83.0))
        assertEquals(32, curva.size)
        assertNull(curva[0]); assertNull(curva[31])  // cuentas 0 y 1023: sin resistencia válida
        assertEquals(-40.0, curva[30]!!, 1e-6)
        assertEquals(30.0, curva[15]!!, 1e-6)
        assertEquals(99.0, curva[1]!!, 1e-6)
        // Como la escribe el simulador: en °F por el factor, dos bytes, límites de la referencia.
        val tabla = Calibracion.tablaTemperatura(curva, LimiteReferencia(-40.0, 210.0, 50.0), 10.0)
        assertEquals(64, tabla.size)
        assertEquals(-400, tabla.celda(30))  // -40 °C = -40 °F
        assertEquals(860, tabla.celda(15))   // 30 °C = 86 °F
        assertEquals(500, tabla.celda(0))    // sin valor: el de por defecto
        assertEquals(500, tabla.celda(1))    // 99 °C = 210.2 °F, fuera del límite: el de por defecto
    }

    @Test
    fun losPuntosQueNoSirvenSeRechazan() {
        for (puntos in listOf(listOf(25 to 2000.0, 80 to 300.0), listOf(-40 to 100000.0, 25 to 0.0, 99 to 180.0))) {
            try {
                Calibracion.curvaTemperatura(2490.0, puntos)
                throw AssertionError("aceptó $puntos")
            } catch (_: IllegalArgumentException) {
            }
        }
    }

    @Test
    fun laTablaAfrDeUnaRectaDeVoltaje() {
        // 0 V = 10 AFR y 2 AFR por voltio: 5 V = 20 AFR; la tabla guarda AFR × 10 por cuenta.
        val tabla = Calibracion.tablaAfr(ConversorAdc(10.0, 0.0, 2.0), 10.0)!!
        assertEquals(1024, tabla.size)
        assertEquals(100, tabla[0].toInt() and 0xFF)
        assertEquals(((512 * 5.0 / 1023 * 2 + 10) * 10).roundToInt(), tabla[512].toInt() and 0xFF)
        assertEquals(200, tabla[1023].toInt() and 0xFF)
        // 4 AFR por voltio llega a 30 AFR: 300 no cabe en un byte y la tabla se anula.
        assertNull(Calibracion.tablaAfr(ConversorAdc(10.0, 0.0, 4.0), 10.0))
    }

    @Test
    fun laTablaAfrDeUnaFormulaDelIniSobreLaCuentaDelAdc() {
        // Como arma el simulador la conversión de una "solution" del INI: la fórmula ve `adcValue`.
        val formula = Expresion.de("adcValue * 0.01 + 9.7")
        val tabla = Calibracion.tablaAfr({ adc: Int -> Ejes.aNumero(formula.evaluar(ContextoAdc(adc), null)) }, 10.0)!!
        assertArrayEquals(ByteArray(1024) { ((it * 0.01 + 9.7) * 10).roundToInt().toByte() }, tabla)
    }
}
