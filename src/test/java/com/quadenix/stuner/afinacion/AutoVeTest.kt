package com.quadenix.stuner.afinacion

import com.quadenix.stuner.ini.FiltroAnalisis
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Las reglas de las propuestas de la VE y del calentamiento (WUE), y sus descartes. */
class AutoVeTest {

    private fun autoVe(tabla: Array<DoubleArray>) =
        AutoVe(doubleArrayOf(1000.0, 2000.0, 3000.0), doubleArrayOf(30.0, 60.0), tabla, OpcionesAutoVe(emptySet<String>(), 1))

    /** Lecturas de `segundos` con λ `lam` en la celda: se encolan y se confirman como hace el recolector. */
    private fun AutoVe.leer(fila: Int, columna: Int, segundos: Double, lam: Double) {
        sumar(fila, columna, segundos, lam)
        pendientes.forEach { (f, c, w, s) -> peso[f.toInt()][c.toInt()] += w; suma[f.toInt()][c.toInt()] += s }
        pendientes.clear()
    }

    private fun AutoVe.propuestas() = propuesta().associate { (it.fila to it.columna) to it.propuesta }

    @Test
    fun cadaPasoMueveLaCeldaComoMuchoUnDiezPorCiento() {
        val ve = autoVe(arrayOf(doubleArrayOf(100.0, 100.0, 100.0), doubleArrayOf(80.0, 80.0, 80.0)))
        ve.leer(0, 0, 10.0, 1.3)
        ve.leer(0, 1, 10.0, 0.5)
        ve.leer(1, 2, 10.0, 1.05)
        assertEquals(mapOf((0 to 0) to 110.0, (0 to 1) to 90.0, (1 to 2) to 84.0), ve.propuestas())
    }

    @Test
    fun elCambioTotalSeTopaContraLoDelInicioDeLaSesion() {
        val ve = autoVe(arrayOf(doubleArrayOf(100.0, 100.0, 100.0), doubleArrayOf(80.0, 80.0, 80.0)))
        ve.ve[0][0] = 110.0  // propuesta ya aplicada
        ve.ve[0][1] = 110.0
        ve.leer(0, 0, 10.0, 1.1)  // 121: ya no sube, está en el 10 % sobre el inicial
        ve.leer(0, 1, 10.0, 0.8)  // baja un paso (99), dentro del tope
        assertEquals(mapOf((0 to 1) to 99.0), ve.propuestas())
    }

    @Test
    fun laPropuestaQuedaEntre0y255YSoloSiCambiaMedioPuntoConPesoSuficiente() {
        val ve = autoVe(arrayOf(doubleArrayOf(250.0, 80.4, 80.3), doubleArrayOf(80.0, 80.0, 80.0)))
        ve.leer(0, 0, 10.0, 1.1)   // 275 → 255
        ve.leer(0, 1, 10.0, 1.01)  // 81.2 → 81: cambia 0.6
        ve.leer(0, 2, 10.0, 1.0)   // 80.3 → 80: cambia 0.3, no se propone
        ve.leer(1, 0, 4.9, 1.1)    // peso bajo el mínimo (5 s)
        ve.sumar(1, 1, 0.01, 1.1)  // tiempo despreciable: ni se encola
        ve.sumar(2, 0, 10.0, 1.1)  // fuera de la tabla
        assertTrue(ve.pendientes.isEmpty())
        assertEquals(mapOf((0 to 0) to 255.0, (0 to 1) to 81.0), ve.propuestas())
    }

    @Test
    fun losDescartesSeCuentanPorSuTexto() {
        val ve = autoVe(arrayOf(doubleArrayOf(100.0, 100.0, 100.0), doubleArrayOf(80.0, 80.0, 80.0)))
        val minRpm = FiltroAnalisis("minRPM", "Min RPM", "rpm", "<", 500.0, true)
        val propio = FiltroAnalisis("miFiltro", "Mi filtro", "iat", ">", 60.0, false)
        ve._descartes[DescarteVe.CORTE] = 2
        ve._descartes[FiltroDelIni(minRpm)] = 3
        ve._descartes[FiltroDelIni(propio)] = 1
        assertEquals(
            linkedMapOf("Corte de inyección" to 2, "Menos de 500 rpm" to 3, "Mi filtro" to 1),
            porTexto(ve._descartes),
        )
        // Motivos de la VE y de la WUE con el mismo texto se suman.
        assertEquals(linkedMapOf("Corte de inyección" to 5), porTexto(mapOf(DescarteVe.CORTE to 2, DescarteWue.CORTE to 3)))
    }

    @Test
    fun laCurvaDeCalentamientoQuedaEntre100y255YSinElUltimoPunto() {
        val wue = AutoWue(doubleArrayOf(-20.0, 20.0, 60.0, 85.0), doubleArrayOf(105.0, 250.0, 150.0, 150.0), DoubleArray(4) { 100.0 })
        for ((i, lam) in listOf(0.9, 1.1, 1.04, 1.04).withIndex()) { wue.suma[i] = 10.0 * lam; wue.peso[i] = 10.0 }
        assertEquals(
            listOf(0 to 100.0, 1 to 255.0, 2 to 156.0),
            wue.propuesta().map { it.indice to it.propuesta },
        )
    }
}
