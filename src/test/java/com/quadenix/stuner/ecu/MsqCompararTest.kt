package com.quadenix.stuner.ecu

import com.quadenix.stuner.ini.Arreglo
import com.quadenix.stuner.ini.DefinicionIni
import com.quadenix.stuner.ini.Escalar
import com.quadenix.stuner.simulador.EcuSimulada
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** El `.msq` de ida y vuelta, y las diferencias entre dos imágenes. */
class MsqCompararTest {
    private val def = Ejes.leer(File("src/main/assets/speeduino-202501.7.ini").readText(), DefinicionIni.AJUSTES_CR)
    private val ecu = EcuSimulada(def)

    @Test
    fun msqDeIdaYVuelta() {
        val texto = Msq.escribir(def, ecu.memoria, "Speeduino 2025.01.7", "2026-01-01", "prueba")
        val lectura = Msq.leer(null, def, texto)
        assertEquals("speeduino 202501", lectura.firma)
        assertTrue(lectura.desconocidas.isEmpty() && lectura.ilegibles.isEmpty())
        for (i in ecu.memoria.paginas.indices) assertArrayEquals(ecu.memoria.paginas[i], lectura.memoria.paginas[i])
    }

    @Test
    fun diferenciasPorCeldaYPorEscalar() {
        val actual = MemoriaEcu(def)
        ecu.memoria.paginas.forEachIndexed { i, b -> b.copyInto(actual.paginas[i]) }
        val ctx = ContextoEcu(def, actual)
        actual.fijarValor(def.constante("reqFuel")!!, 0, 9.0, ctx, true)
        val ve = def.constante("veTable") as Arreglo
        actual.fijarValor(ve, 3, 90.0, ctx, true)
        val difs = Comparar.diferencias(def, ecu.memoria, actual, def.constantes.values)
        assertEquals(listOf("reqFuel", "veTable"), difs.map { it.constante.nombre })
        val escalar = difs[0]
        assertEquals("8.2" to "9.0", escalar.antes to escalar.despues)
        assertEquals(listOf(3), difs[1].indices)
        assertEquals("1 celdas", difs[1].antes)
        assertTrue(difs[1].despues.endsWith("→90"))
        assertTrue(def.constante("reqFuel") is Escalar)
    }
}
