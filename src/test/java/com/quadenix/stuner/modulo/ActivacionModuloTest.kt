/*
 * Runs ActivacionModulo against a local test site that never activates modules, under Robolectric
 * so that SharedPreferences exist. A CuentaConPermiso and the activation share one encrypted
 * store, base URL and HTTP client type. The test follows the order a caller uses: ask for modules
 * with no session, log in, list modules, try an activation, then read back the stored state and
 * serials.
 */
package com.quadenix.stuner.modulo

import com.quadenix.stuner.cuenta.AlmacenCifrado
import com.quadenix.stuner.cuenta.CuentaConPermiso
import com.quadenix.stuner.cuenta.LlavesPermiso
import com.quadenix.stuner.datos.HttpDelSistema
import javax.crypto.KeyGenerator
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import servidor.ServidorSitio

/** La activación y los módulos de la cuenta contra el sitio de prueba (que no activa ninguno). */
@RunWith(RobolectricTestRunner::class)
class ActivacionModuloTest {

    @Test
    fun misModulosYActivarTerminanDondeElSitioRechaza() = runBlocking {
        // Port 0 lets the system choose a free port, which is read back from sitio.address. stop
        // in the finally block frees it even when an assertion fails.
        val sitio = ServidorSitio.iniciar(0)
        try {
            val base = "http://127.0.0.1:${sitio.address.port}"
            // The store encrypts with a fresh random 256-bit AES key on every run.
            val almacen = AlmacenCifrado(
                RuntimeEnvironment.getApplication().getSharedPreferences("activacion", 0),
                KeyGenerator.getInstance("AES").apply { init(256) }.generateKey(),
            )
            val cuenta = CuentaConPermiso(base, HttpDelSistema(), almacen, System::currentTimeMillis,
                LlavesPermiso.PRODUCCION, "tel-1", "Android 15")
            val activacion = ActivacionModulo(cuenta, almacen, base, HttpDelSistema())
            // Sin sesión no se pide nada.
            assertTrue(activacion.modulosDeCuenta() === ResultadoModulosCuenta.SinSesion.INSTANCE)
            cuenta.entrar("ana@ejemplo.org", "clave")
            val lista = activacion.modulosDeCuenta() as ResultadoModulosCuenta.Lista
            assertTrue(lista.modulos.isEmpty())
            // El módulo firmaría, pero el sitio no da reto: 403 y queda sin activar.
            val firmante = object : Activacion {
                override suspend fun firmar(pedido: ByteArray): ByteArray = ByteArray(64)
            }
            val r = activacion.activar("ST-0001-2345", ByteArray(157), "1.0.1", firmante, DatosActivacion())
            r as ResultadoActivacion.Rechazado
            assertEquals(403, r.codigo)
            // The site's 403 maps to OTRA_CUENTA.
            assertEquals(MotivoRechazo.OTRA_CUENTA, r.motivo)
            val estado = activacion.estado("ST-0001-2345") as EstadoActivacion.SinActivar
            // The site's refusal text is kept as the state's ultimo, and the serial is listed in
            // series even though activation failed.
            assertEquals("Este sitio de prueba no activa módulos.", estado.ultimo)
            assertEquals(listOf("ST-0001-2345"), activacion.series())
        } finally {
            sitio.stop(0)
        }
    }
}
