/*
 * Loads the bundled speeduino INI, takes the known `hardLimitOn` warning and the INI indicator
 * whose condition uses its variable. It then checks that the warning follows the live data read
 * through a ContextoEcu.
 */
package com.quadenix.stuner.tablero

import com.quadenix.stuner.ecu.ContextoEcu
import com.quadenix.stuner.ecu.DatosVivos
import com.quadenix.stuner.ecu.Ejes
import com.quadenix.stuner.ecu.MemoriaEcu
import com.quadenix.stuner.ini.DefinicionIni
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

class TestigoTest {

    /** El testigo de hard cut del INI incluido se enciende con los datos en vivo. */
    @Test
    fun seEnciendeConLosDatosEnVivo() {
        val def = Ejes.leer(File("src/main/assets/speeduino-202501.7.ini").readText(), DefinicionIni.AJUSTES_CR)
        val conocido = Testigos.CONOCIDOS.first { it.id == "hardLimitOn" }
        val indicador = def.indicadores.first { conocido.variable in it.condicion.variables }
        val lista = ListaTestigos(0, listOf(Testigo(conocido.id, conocido.nombre, conocido.grupo, conocido.color, indicador, null)))
        var vivos = DatosVivos(1, 0, linkedMapOf("hardLimitOn" to 0.0))
        // The lambda reads `vivos` each time, so reassigning it below changes what `encendido`
        // sees.
        val ecu = ContextoEcu(def, MemoriaEcu(def)) { vivos }
        val testigo = lista.porId("hardLimitOn")!!
        assertFalse(testigo.encendido(ecu))
        vivos = DatosVivos(2, 100, linkedMapOf("hardLimitOn" to 1.0))
        assertTrue(testigo.encendido(ecu))
        // `favoritos(null)` yields one Favorito, for the CORTES group.
        assertEquals(listOf(GrupoTestigo.CORTES), lista.favoritos(null).map { (it as Favorito).grupo })
    }
}
