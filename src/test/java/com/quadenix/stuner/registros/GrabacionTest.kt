/*
 * These tests drive Grabacion directly: they fill its in-memory rows (`_filas`) and marks by hand,
 * then call `pasarAlArchivo` and collect the text it emits in a StringBuilder. That text is
 * compared character by character with the expected .msl output. The boolean passed to
 * `pasarAlArchivo` decides whether marks placed after the last row are written now or held back.
 */
package com.quadenix.stuner.registros

import org.junit.Assert.assertEquals
import org.junit.Test

class GrabacionTest {

    private fun grabacion() = Grabacion(
        listOf(Columna("time", "Time", "s", 3), Columna("rpm", "RPM", "rpm", 0), Columna("afr", "AFR", "AFR", 2)),
        "speeduino 202501: Speeduino 2025.01.7",
        "Thu Jan 01 00:00:00 UTC 2026",
    )

    /** Una grabación con filas en vivo y marcas escribe su .msl: encabezado, filas y marcas. */
    @Test
    fun escribeElMslConEncabezadoFilasYMarcas() {
        val g = grabacion()
        val archivo = StringBuilder(g.encabezadoMsl())
        g._filas.add(doubleArrayOf(0.0, 850.4, 14.7))
        // NaN comes out as an empty field ("0.100\t900\t"). Each column is printed with its own
        // decimals, so 850.4 with 0 decimals becomes "850".
        g._filas.add(doubleArrayOf(0.1, 900.0, Double.NaN))
        // A mark's index is the number of rows before it, so 1 lands after row 0. The printed
        // number is the mark's order: the mark at index 3 prints as "MARK   2".
        g.marcas.add(1 to "subida")
        g.pasarAlArchivo(false) { archivo.append(it) }
        g._filas.add(doubleArrayOf(0.2, 3000.0, 12.25))
        g.marcas.add(3 to "fin")
        // This call emits only the row and mark added since the previous call.
        g.pasarAlArchivo(true) { archivo.append(it) }
        assertEquals(
            "\"speeduino 202501: Speeduino 2025.01.7\"\n" +
                "\"Capture Date: Thu Jan 01 00:00:00 UTC 2026\"\n" +
                "Time\tRPM\tAFR\n" +
                "s\trpm\tAFR\n" +
                "0.000\t850\t14.70\n" +
                "MARK   1 - subida\n" +
                "0.100\t900\t\n" +
                "0.200\t3000\t12.25\n" +
                "MARK   2 - fin\n",
            archivo.toString(),
        )
    }

    /** Las marcas posteriores a la última fila esperan al cierre; lo ya escrito no se repite. */
    @Test
    fun marcasTrasLaUltimaFilaSoloAlCerrar() {
        val g = grabacion()
        val salida = StringBuilder()
        g._filas.add(doubleArrayOf(0.0, 1000.0, 14.0))
        g.marcas.add(1 to "después")
        g.pasarAlArchivo(false) { salida.append(it) }
        assertEquals("0.000\t1000\t14.00\n", salida.toString())
        // A second call with nothing new writes nothing; the output stays identical.
        g.pasarAlArchivo(false) { salida.append(it) }
        assertEquals("0.000\t1000\t14.00\n", salida.toString())
        g.pasarAlArchivo(true) { salida.append(it) }
        assertEquals("0.000\t1000\t14.00\nMARK   1 - después\n", salida.toString())
    }

    /** En memoria quedan 15 000 filas; los índices de las marcas siguen siendo absolutos. */
    @Test
    fun recortaLaMemoriaSinPerderElIndiceAbsoluto() {
        val g = grabacion()
        repeat(15_010) { g._filas.add(doubleArrayOf(it / 10.0, 1000.0, 14.0)) }
        // After the flush only 15 000 rows remain in memory, and `anteriores` counts the 10 that
        // were dropped.
        g.pasarAlArchivo(false) { }
        assertEquals(15_000, g._filas.size)
        assertEquals(10, g.anteriores)
        g._filas.add(doubleArrayOf(1501.0, 2000.0, 13.0))
        // The mark index 15 010 is absolute: it equals the new row's overall position, so the mark
        // is written just before that row.
        g.marcas.add(15_010 to "x")
        val salida = StringBuilder()
        g.pasarAlArchivo(false) { salida.append(it) }
        assertEquals("MARK   1 - x\n1501.000\t2000\t13.00\n", salida.toString())
    }
}
