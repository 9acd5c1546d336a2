/*
 * Unit tests for the alert queue ColaAvisos and the engine watcher VigiaMotor, run on a fake
 * clock. The queue reads the mutable field ahora, so a test moves time just by assigning it. The
 * queue tests cover reusing an id under the same key, a new id on a higher level, expiry of HECHO
 * alerts, the cap of 8 and closed keys. The watcher tests feed readings from VigiaMotor.leer into
 * pasar and check the queued alert, the hold time and reiniciar. One test checks the samples and
 * ring settings for each level.
 */
package com.quadenix.stuner.avisos

import com.quadenix.stuner.ecu.Ejes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class AvisosTest {

    /**
     * This is fake time in milliseconds; the queue's clock lambda reads it on each call.
     */
    private var ahora = 1_000L
    private val cola = ColaAvisos { ahora }

    // La cola de avisos — ids, reemplazo por llave, tope de 8 y vencimiento
    @Test
    fun laColaPoneReemplazaYVence() {
        val primero = cola.poner(AvisoApp(NivelAviso.ADVERTENCIA, "Aceite", clave = "a"))
        ahora = 2_000L
        // The same key replaces the entry: there is still one alert with the first id, but desdeMs
        // moves to 2000.
        val mismo = cola.poner(AvisoApp(NivelAviso.ADVERTENCIA, "Aceite otra vez", clave = "a"))
        assertEquals(1, cola.avisos.size)
        assertEquals(primero.id, mismo.id)
        assertEquals(2_000L, mismo.desdeMs)
        // Raising the level under the same key gives a new, higher id.
        val subio = cola.poner(AvisoApp(NivelAviso.PELIGRO, "Aceite", clave = "a"))
        assertTrue(subio.id > mismo.id)
        // A HECHO expires seVaMs after it was put.
        val hecho = cola.poner(AvisoApp(NivelAviso.HECHO, "Guardado"))
        // HECHO was put at 2000 ms, so its deadline is 2000 plus seVaMs.
        val vence = 2_000L + NivelAviso.HECHO.seVaMs!!
        // ColaAvisosLambda0 is checked at two times: one ms before the deadline it removes
        // nothing, and at the deadline it removes the HECHO entry.
        assertFalse(cola.avisos.removeAll(ColaAvisosLambda0(9, vence - 1)))
        assertTrue(cola.avisos.removeAll(ColaAvisosLambda0(9, vence)))
        // The keyless HECHO alert is gone when looked up by its llave, while key "a" remains.
        assertNull(cola.buscar(hecho.llave))
        assertNotNull(cola.buscar("a"))
    }

    // Un dato vivo fuera de sus límites levanta su aviso, y al volver se queda sin sonar
    @Test
    fun elVigiaAvisaCuandoElValorPasaElLimite() {
        val vigia = VigiaMotor(cola)
        val aceite = AvisosMotor.DATOS.first { it.clave == "aceite" }
        // 3.0 bar is above both low limits and raises nothing, while 0.6 bar is below both and
        // gives PELIGRO.
        assertFalse(vigia.pasar(VigiaMotor.leer(aceite, 3.0, "bar", 1.0, 1.5, null, null), ahora))
        assertTrue(vigia.pasar(VigiaMotor.leer(aceite, 0.6, "bar", 1.0, 1.5, null, null), ahora))
        val aviso = cola.buscar("motor:aceite")!!
        assertEquals(NivelAviso.PELIGRO, aviso.nivel)
        assertTrue(aviso.sigue)
        ahora += 500
        // Returning to 3.0 bar still reports a change: the alert keeps its id, sigue turns false
        // and fija turns true.
        assertTrue(vigia.pasar(VigiaMotor.leer(aceite, 3.0, "bar", 1.0, 1.5, null, null), ahora))
        val paso = cola.buscar("motor:aceite")!!
        assertEquals(aviso.id, paso.id)
        assertFalse(paso.sigue)
        assertTrue(paso.fija)
    }

    // Las muestras de la alarma se hacen por nivel
    @Test
    fun cadaNivelTieneSuSonido() {
        for (nivel in NivelAviso.entries) {
            val sonido = Ejes.de(nivel)
            val muestras = sonido.muestras()
            // The sample count is the sum of tone lengths at 44100 per second; for example, a 200
            // ms tone gives 200 × 44100 / 1000 = 8820 samples.
            assertEquals(nivel.name, sonido.tonos.sumOf { it.ms * 44100 / 1000 }, muestras.size)
            assertTrue(nivel.name, muestras.any { it > 10_000 })
            assertEquals(Timbrazo(nivel, true, true), Timbre().para(nivel))
        }
        // Timbre's PELIGRO duration must cover the whole PELIGRO sound.
        assertTrue(Timbre.DURA_PELIGRO_MS >= Ejes.de(NivelAviso.PELIGRO).getDuracionMs())
    }

    // Reglas de la cola: PELIGRO nunca se descarta; se descarta el de menor prioridad y, entre
    // iguales, el más viejo; una llave cerrada no vuelve a abrirse.
    @Test
    fun reglasDeLaCola() {
        cola.poner(AvisoApp(NivelAviso.ADVERTENCIA, "advertencia"))
        cola.poner(AvisoApp(NivelAviso.HECHO, "hecho viejo"))
        cola.poner(AvisoApp(NivelAviso.HECHO, "hecho nuevo"))
        repeat(5) { cola.poner(AvisoApp(NivelAviso.PELIGRO, "peligro $it")) }
        cola.poner(AvisoApp(NivelAviso.INFORMACION, "info"))
        // The ninth put goes over the cap of 8, and the entry dropped is "hecho viejo" while
        // "advertencia" stays.
        assertEquals(8, cola.avisos.size)
        assertNull(cola.buscar("hecho viejo"))
        assertNotNull(cola.buscar("advertencia"))
        repeat(5) { cola.poner(AvisoApp(NivelAviso.PELIGRO, "otro peligro $it")) }
        // Five more PELIGRO alerts bring the count to 10, with every other level dropped, so
        // PELIGRO entries are kept even past the cap.
        assertEquals(10, cola.avisos.size)
        assertTrue(cola.avisos.all { it.nivel == NivelAviso.PELIGRO })

        // Once the key is closed, poner returns the same alert object without queuing it, and the
        // watcher's reading below cannot reopen it.
        cola.cerradasAhora.add("motor:aceite")
        val cerrado = AvisoApp(NivelAviso.PELIGRO, "Aceite", clave = "motor:aceite")
        assertSame(cerrado, cola.poner(cerrado))
        assertNull(cola.buscar("motor:aceite"))
        val aceite = AvisosMotor.DATOS.first { it.clave == "aceite" }
        VigiaMotor(cola).pasar(VigiaMotor.leer(aceite, 0.1, "bar", 1.0, 1.5, null, null), ahora)
        assertNull(cola.buscar("motor:aceite"))
    }

    // Reglas del vigía: límites por lado y tope de nivel; cortes por cualquiera de sus bits;
    // sostener antes de mostrar; al desconectar los vivos dejan de sonar.
    @Test
    fun reglasDelVigia() {
        val bateria = AvisosMotor.DATOS.first { it.clave == "bateria" }
        // The battery is checked on both sides: 10 V below 11 and 17 V above 16 both give only
        // ADVERTENCIA, and 13.8 V in range gives nothing.
        assertEquals(NivelAviso.ADVERTENCIA, VigiaMotor.leer(bateria, 10.0, "V", 11.0, 11.5, 15.0, 16.0).nivel)
        assertEquals(NivelAviso.ADVERTENCIA, VigiaMotor.leer(bateria, 17.0, "V", 11.0, 11.5, 15.0, 16.0).nivel)
        assertNull(VigiaMotor.leer(bateria, 13.8, "V", 11.0, 11.5, 15.0, 16.0).nivel)
        val clt = AvisosMotor.DATOS.first { it.clave == "clt" }
        // -40 °C below the coolant's low limits gives no level, while 115 °C above 110 gives
        // PELIGRO.
        assertNull(VigiaMotor.leer(clt, -40.0, "C", 0.0, 10.0, 100.0, 110.0).nivel)
        assertEquals(NivelAviso.PELIGRO, VigiaMotor.leer(clt, 115.0, "C", 0.0, 10.0, 100.0, 110.0).nivel)

        val boost = AvisosMotor.CORTES.first { it.clave == "boost" }
        // boostCutOut raises the boost cut and engineProtectOil does not.
        assertEquals(NivelAviso.ADVERTENCIA, VigiaMotor.leer(boost, setOf("boostCutOut")).nivel)
        assertNull(VigiaMotor.leer(boost, setOf("engineProtectOil")).nivel)

        val vigia = VigiaMotor(cola)
        // With a 1000 ms hold, pasar returns false at 0 and 999 ms and true only at 1000 ms.
        val corte = VigiaMotor.leer(boost, setOf("engineProtectMAP")).copy(sostenerMs = 1_000L)
        assertFalse(vigia.pasar(corte, 0L))
        assertFalse(vigia.pasar(corte, 999L))
        assertTrue(vigia.pasar(corte, 1_000L))
        assertTrue(cola.buscar("motor:boost")!!.sigue)
        // reiniciar stops live alerts from sounding and returns true only when one was live, so a
        // second call returns false.
        assertTrue(vigia.reiniciar())
        assertFalse(cola.buscar("motor:boost")!!.sigue)
        assertFalse(vigia.reiniciar())
    }
}
