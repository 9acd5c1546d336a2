/*
 * Runs under Robolectric with a real PlataformaAndroid backed by the app's file storage.
 * Persistence is checked by building a second Garaje or MisMapas on the same storage and comparing
 * what it reads back.
 */
package com.quadenix.stuner.vehiculos

import com.quadenix.stuner.android.PlataformaAndroid
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class GarajeTest {

    private val plataforma = PlataformaAndroid(RuntimeEnvironment.getApplication())

    private fun vehiculo(id: String, nombre: String) =
        Vehiculo(id, nombre, "", "", null, null, null, null, Taller("Taller Sur", "https://wa.me/1"), null, "2026-01-01")

    /** Los autos se guardan, se vuelven a leer y se encuentran por su módulo; mis mapas y respaldos. */
    @Test
    fun guardaYEncuentraPorModuloConSusMapas() {
        val garaje = Garaje(plataforma)
        garaje.vehiculos.add(vehiculo("a1", "Mi auto"))
        garaje.vehiculos.add(vehiculo("b2", "Otro"))
        garaje.asignarEquipo("a1", "AA:BB", "Zentrafo-1", "speeduino 202501", null)
        // Giving "AA:BB" to b2 takes it from a1: a1's `equipo` reads back null but its `firma` is
        // kept, and b2 becomes the active vehicle.
        garaje.asignarEquipo("b2", "AA:BB", "Zentrafo-1", null, null)

        val leido = Garaje(plataforma)
        assertEquals(garaje.vehiculos, leido.vehiculos)
        assertEquals("b2", leido.vehiculoActivo?.id)
        assertEquals("b2", leido.porEquipo("AA:BB")?.id)
        assertNull(leido.vehiculos[0].equipo)
        assertEquals("speeduino 202501", leido.vehiculos[0].firma)

        val carpeta = leido.vehiculos[0].carpeta("mis-mapas")
        val apartados = ArrayList<String>()
        // The callback receives each file that gets set aside; here the list must stay empty.
        val mapas = MisMapas.en(plataforma, carpeta) { _, n, _ -> apartados += n }
        val base = mapas.guardar("Base  calle", "msq 1", "2026-01-02_10-00-00")!!
        // The double space collapses to a single underscore in the pattern
        // `name~mapa~timestamp.msq`.
        assertEquals("Base_calle~mapa~2026-01-02_10-00-00.msq", base.archivo)
        mapas.guardar("Pista", "msq 2", "2026-01-03_10-00-00")
        // El mismo nombre (sin importar mayúsculas) sobrescribe su archivo.
        assertEquals(base.archivo, mapas.guardar("base calle", "msq 3", "2026-01-04_10-00-00")!!.archivo)
        val otraVez = MisMapas.en(plataforma, carpeta) { _, n, _ -> apartados += n }
        // The overwritten map keeps its position and takes the casing of the latest save.
        assertEquals(listOf("base calle", "Pista"), otraVez.mapas.map { (it as MapaGuardado).nombre })
        assertEquals("msq 3", File(plataforma.contexto.filesDir, "$carpeta/${base.archivo}").readText())
        assertTrue(apartados.isEmpty())

        val respaldo = RespaldosAuto.nombre("Mi auto", OrigenRespaldo.AL_CONECTAR, "2026-01-02_09-00-00")
        assertEquals("Mi_auto~conectar~2026-01-02_09-00-00.msq", respaldo)
        assertEquals(OrigenRespaldo.AL_CONECTAR, RespaldosAuto.leer(respaldo)?.origen)
    }

    /** Un índice roto se aparta y los .msq de la carpeta siguen apareciendo por su nombre. */
    @Test
    fun indiceRotoSeAparta() {
        val carpeta = "vehiculos/x/mis-mapas"
        plataforma.guardar(carpeta, "Calle~mapa~2026-01-02_10-00-00.msq", "msq")
        plataforma.guardar(carpeta, "mis-mapas.json", "{roto")
        val apartados = ArrayList<String>()
        // The callback gets the set-aside file's name and its contents, joined here as
        // "name:contents".
        val mapas = MisMapas.en(plataforma, carpeta) { _, n, t -> apartados += "$n:$t" }
        assertEquals(listOf("mis-mapas.json:{roto"), apartados)
        // Even with the index set aside, the map is recovered from its file name.
        assertEquals(listOf("Calle"), mapas.mapas.map { (it as MapaGuardado).nombre })
    }
}
