package com.quadenix.stuner.app

import com.quadenix.stuner.android.PlataformaAndroid
import com.quadenix.stuner.app.pantallas.modoDemo
import com.quadenix.stuner.cuenta.AccesoAfinacion
import com.quadenix.stuner.cuenta.AlmacenCifrado
import com.quadenix.stuner.cuenta.CuentaConPermiso
import com.quadenix.stuner.cuenta.FuncionPremium
import com.quadenix.stuner.cuenta.PermisoAfinar
import com.quadenix.stuner.datos.Firmas
import com.quadenix.stuner.datos.HttpDelSistema
import com.quadenix.stuner.ecu.Ejes
import java.security.KeyPairGenerator
import java.security.Signature
import java.security.spec.ECGenParameterSpec
import java.util.Base64
import javax.crypto.KeyGenerator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Las decisiones de ST Premium de [EstadoApp.permisoPremium]: vencimiento, hora atrasada, prueba,
 * módulo bloqueado y demostración. La cuenta es la [CuentaConPermiso] de la app con una llave que
 * hace este test (como CuentaConPermisoTest) y un reloj que el test mueve; la app la usa en lugar
 * de la de producción.
 */
@RunWith(RobolectricTestRunner::class)
class PermisoAfinarTest {

    private val par = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()
    private val llaves = mapOf("t1" to Base64.getEncoder().encodeToString(par.public.encoded))
    private val almacen = AlmacenCifrado(
        RuntimeEnvironment.getApplication().getSharedPreferences("prueba-acceso", 0),
        KeyGenerator.getInstance("AES").apply { init(256) }.generateKey(),
    )
    private var ahora = 1_800_000_000_000L
    private val dia = 86_400_000L

    /** La app sin sus tareas de arranque (su alcance de vista ya está cerrado). */
    private val app = EstadoApp(PlataformaAndroid(RuntimeEnvironment.getApplication()), CoroutineScope(Job().apply { cancel() }))

    private fun b64(b: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(b)

    /** Un permiso ES256 para este teléfono, emitido ahora, firmado con la llave del test. */
    private fun permiso(
        premium: Boolean = true,
        prueba: Boolean = false,
        validoHastaMs: Long = ahora + dia,
        accesoHastaMs: Long = ahora + 30 * dia,
    ): String {
        val h = b64("""{"alg":"ES256","kid":"t1"}""".toByteArray())
        val p = b64(
            ("""{"cuenta":"c-7","nombre":"Ana","dispositivo":"tel-1","premium":$premium,"prueba":$prueba,""" +
                """"emitidoMs":$ahora,"validoHastaMs":$validoHastaMs,"accesoHastaMs":$accesoHastaMs,"diasSinSenal":7,""" +
                """"bloqueados":["ST-0001-0002"]}""").toByteArray()
        )
        val firma = Signature.getInstance("SHA256withECDSA").run {
            initSign(par.private)
            update("$h.$p".toByteArray())
            sign()
        }
        return "$h.$p.${b64(Firmas.crudo(firma))}"
    }

    /**
     * Guarda [permiso] como lo guarda la cuenta y da a la app su cuenta y su acceso con la llave y
     * el reloj del test (la app arma los suyos con las llaves de producción).
     */
    private fun cuentaCon(permiso: String?) {
        almacen.escribir("cuenta.permiso", permiso)
        val cuenta = CuentaConPermiso(app.sitioApi, HttpDelSistema(), almacen, { ahora }, llaves, "tel-1", "Android 15")
        poner("cuenta", cuenta)
        poner("acceso", AccesoAfinacion(cuenta, almacen, { ahora }, { cuenta.disponible }))
    }

    private fun poner(campo: String, valor: Any) =
        EstadoApp::class.java.getDeclaredField(campo).apply { isAccessible = true }.set(app, valor)

    private fun motivo(funcion: FuncionPremium = FuncionPremium.AFINAR) =
        (app.permisoPremium(funcion) as PermisoAfinar.No).motivo

    @Test
    fun vencimientoDelPermisoYDeLaMembresia() {
        cuentaCon(permiso())
        assertEquals(PermisoAfinar.Si, app.permisoPremium(FuncionPremium.AFINAR))

        // Pasó la validez del permiso sin confirmarlo, con la membresía aún vigente.
        ahora += 2 * dia
        assertTrue(motivo().startsWith("Hace más de 7 días que no se confirma"))

        // La membresía venció.
        cuentaCon(permiso(validoHastaMs = ahora + 30 * dia, accesoHastaMs = ahora + dia))
        ahora += 2 * dia
        assertEquals("Tu ST Premium venció. Afinar desde la app es parte de ST Premium.", motivo())

        // Sin premium en el permiso: ni afinar ni el medidor GPS.
        cuentaCon(permiso(premium = false))
        assertEquals(
            "Tu cuenta no tiene ST Premium activo. El medidor GPS es parte de ST Premium.",
            motivo(FuncionPremium.MEDIDOR_GPS),
        )
    }

    @Test
    fun pruebaVigenteTerminadaYVencida() {
        cuentaCon(permiso(prueba = true))
        assertEquals(PermisoAfinar.Si, app.permisoPremium(FuncionPremium.AFINAR))

        // La prueba llegó a su fecha de acceso.
        cuentaCon(permiso(prueba = true, validoHastaMs = ahora + 30 * dia, accesoHastaMs = ahora + dia))
        ahora += 2 * dia
        assertEquals("Tu prueba de ST Premium terminó.", motivo())

        // Tras una prueba, un permiso sin premium la da por terminada.
        almacen.escribir("cuenta.prueba", "si")
        cuentaCon(permiso(premium = false))
        assertEquals("Tu prueba de ST Premium terminó.", motivo())
    }

    @Test
    fun laHoraAtrasadaNoAbrePremium() {
        cuentaCon(permiso())
        ahora += 3_600_000L
        assertEquals(PermisoAfinar.Si, app.permisoPremium(FuncionPremium.AFINAR))

        // La hora vuelve más de 10 minutos atrás de la última vista: no se confía en ella, y se pide reconfirmar.
        val horaDesfasada = "La hora del teléfono no coincide con la última vez que se confirmó tu membresía. " +
            "Revisa la hora y conéctate a internet un momento."
        ahora -= 11 * 60_000L
        assertEquals(PermisoAfinar.No(horaDesfasada, false), app.permisoPremium(FuncionPremium.MEDIDOR_GPS))
        assertTrue(app.permisoPorReloj > 0L)
        // Dentro de los 10 minutos, sí.
        ahora += 6 * 60_000L
        assertEquals(PermisoAfinar.Si, app.permisoPremium(FuncionPremium.AFINAR))

        // Un permiso emitido más tarde que la hora del teléfono tampoco la deja pasar.
        val adelantado = ahora + 2 * 3_600_000L
        ahora = adelantado
        val nuevo = permiso()
        ahora = adelantado - 2 * 3_600_000L
        cuentaCon(nuevo)
        assertEquals(horaDesfasada, motivo())
    }

    @Test
    fun elModuloBloqueadoNoAfinaPeroLaDemostracionSiSinCuenta() {
        // El MINI BT conectado está en la lista de bloqueados del permiso: no afina, pero mide.
        cuentaCon(permiso())
        app.prepararConexion(Equipo("ble:1", "MINI BT", "", TipoEquipo.BLE, serie = "ST-0001-0002"))
        assertTrue(motivo().startsWith("El MINI BT ST-0001-0002 ya no está habilitado para tu cuenta"))
        assertEquals(PermisoAfinar.Si, app.permisoPremium(FuncionPremium.MEDIDOR_GPS))

        // Sin sesión, fuera de la demostración: hay que entrar.
        cuentaCon(null)
        assertEquals(PermisoAfinar.No(Ejes.sinSesion(FuncionPremium.AFINAR), true), app.permisoPremium(FuncionPremium.AFINAR))
        // La demostración abre las funciones premium sin cuenta.
        modoDemo(app)
        assertEquals(PermisoAfinar.Si, app.permisoPremium(FuncionPremium.AFINAR))
        assertEquals(PermisoAfinar.Si, app.permisoPremium(FuncionPremium.MEDIDOR_GPS))
    }
}
