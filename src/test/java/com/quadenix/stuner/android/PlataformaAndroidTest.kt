package com.quadenix.stuner.android

import com.quadenix.stuner.avisos.NivelAviso
import com.quadenix.stuner.avisos.Notificacion
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PlataformaAndroidTest {

    private val plataforma = PlataformaAndroid(RuntimeEnvironment.getApplication())

    /** Lo que la app guarda (respaldos, registro de errores, vehiculos.json) se lista, se lee, crece y se borra. */
    @Test
    fun archivosGuardadosSeListanLeenAnexanYBorran() {
        val viejo = plataforma.guardar("respaldos", "a.msq", "uno")!!
        File(viejo).setLastModified(1_000L)
        val nuevo = plataforma.guardar("respaldos", "b.msq", "dos")!!
        assertEquals(listOf("b.msq", "a.msq"), plataforma.listar("respaldos").map { it.nombre })
        plataforma.anexar(nuevo, "+tres")
        assertEquals("dos+tres", plataforma.leer(nuevo))
        assertEquals("uno", PlataformaAndroid.leer(viejo))
        assertTrue(plataforma.borrar(viejo))
        assertNull(PlataformaAndroid.leer(viejo))
        // carpeta "" es la raíz de la app, donde vive vehiculos.json
        assertEquals(File(plataforma.raiz, "vehiculos.json").absolutePath, plataforma.guardar("", "vehiculos.json", "[]"))
        assertTrue(plataforma.listar("no-existe").isEmpty())
    }

    /** Las preferencias que la app lee al arrancar: guardar, leer con los dos nombres, y borrar con null. */
    @Test
    fun preferenciasSeGuardanYSeBorranConNull() {
        assertNull(plataforma.preferencia("avisos.sonido"))
        plataforma.guardarPreferencia("avisos.sonido", "no")
        assertEquals("no", PlataformaAndroid(RuntimeEnvironment.getApplication()).leerPreferencia("avisos.sonido"))
        plataforma.guardarPreferencia("avisos.sonido", null)
        assertNull(plataforma.preferencia("avisos.sonido"))
        // el id de instalación se crea una vez y se conserva
        assertEquals(plataforma.idInstalacion, PlataformaAndroid(RuntimeEnvironment.getApplication()).idInstalacion)
    }

    /** Un peligro va por el canal de peligro y sin alertar de nuevo si ya se alertó. */
    @Test
    fun avisosVanPorElCanalDeSuGravedad() {
        val barra = plataforma.barra
        barra.crearCanales()
        val peligro = barra.construir(Notificacion(1, "aceite", NivelAviso.PELIGRO, "Presión de aceite", "baja", null, true))
        val info = barra.construir(Notificacion(2, "info", NivelAviso.INFORMACION, "Listo", null, null, false))
        assertEquals(NotificacionesAndroid.CANAL_PELIGRO, peligro.channelId)
        assertEquals(NotificacionesAndroid.CANAL_INFO, info.channelId)
        assertFalse(plataforma.vigiaAtras)
        plataforma.vigilarAtras("Vigilando tu ECU")
        assertTrue(plataforma.vigiaAtras)
    }
}
