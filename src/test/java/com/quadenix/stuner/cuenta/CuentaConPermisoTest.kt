package com.quadenix.stuner.cuenta

import com.quadenix.stuner.datos.Firmas
import com.quadenix.stuner.datos.HttpDelSistema
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.Signature
import java.security.spec.ECGenParameterSpec
import java.util.Base64
import javax.crypto.KeyGenerator
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import servidor.ServidorSitio

@RunWith(RobolectricTestRunner::class)
class CuentaConPermisoTest {

    private val generador = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }
    private val par = generador.generateKeyPair()
    private val llaves = mapOf("t1" to Base64.getEncoder().encodeToString(par.public.encoded))
    private val almacen = AlmacenCifrado(
        RuntimeEnvironment.getApplication().getSharedPreferences("prueba", 0),
        KeyGenerator.getInstance("AES").apply { init(256) }.generateKey(),
    )
    private var ahora = 1_800_000_000_000L
    private val servidores = mutableListOf<HttpServer>()

    @After
    fun parar() = servidores.forEach { it.stop(0) }

    private fun cuenta(base: String?, dispositivo: String = "tel-1") =
        CuentaConPermiso(base, HttpDelSistema(), almacen, { ahora }, llaves, dispositivo, "Android 15")

    private fun b64(b: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(b)

    /** Un permiso JWS ES256 firmado con [firmante] bajo la llave t1. */
    private fun permiso(
        firmante: KeyPair = par,
        dispositivo: String = "tel-1",
        premium: Boolean = true,
        prueba: Boolean = false,
        validoHastaMs: Long = ahora + 86_400_000L,
        accesoHastaMs: Long = ahora + 30 * 86_400_000L,
    ): String {
        val h = b64("""{"alg":"ES256","kid":"t1"}""".toByteArray())
        val p = b64(
            ("""{"cuenta":"c-7","nombre":"Ana","dispositivo":"$dispositivo","premium":$premium,"prueba":$prueba,""" +
                """"emitidoMs":$ahora,"validoHastaMs":$validoHastaMs,"accesoHastaMs":$accesoHastaMs,"diasSinSenal":7,""" +
                """"bloqueados":["ST-0001-0002"]}""").toByteArray()
        )
        val firma = Signature.getInstance("SHA256withECDSA").run {
            initSign(firmante.private)
            update("$h.$p".toByteArray())
            sign()
        }
        return "$h.$p.${b64(Firmas.crudo(firma))}"
    }

    /** Un sitio de prueba de este test que responde [estado] y [cuerpo] a /app/permiso. */
    private fun sitioQueResponde(estado: Int, cuerpo: String, galleta: String? = null): String {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        s.createContext("/app/permiso") { x ->
            x.requestBody.readAllBytes()
            galleta?.let { x.responseHeaders.add("Set-Cookie", "st_m=$it; Path=/") }
            val bytes = cuerpo.toByteArray()
            x.sendResponseHeaders(estado, bytes.size.toLong())
            x.responseBody.use { it.write(bytes) }
        }
        s.start()
        servidores += s
        return "http://127.0.0.1:${s.address.port}"
    }

    @Test
    fun entrarEnElSitioDePrueba_elPermisoSeNiegaYPremiumSigueCerrado() = runBlocking {
        val sitio = ServidorSitio.iniciar(0).also { servidores += it }
        val cuenta = cuenta("http://127.0.0.1:${sitio.address.port}")

        val resultado = cuenta.entrar("ana@ejemplo.org", "clave")

        assertTrue(resultado is ResultadoCuenta.Error)
        assertNotNull(almacen.leer("cuenta.sesion"))
        assertEquals(EstadoCuenta.SinSesion, cuenta.estado.value)
        assertNull(cuenta.permiso)
        assertTrue(cuenta.actualizar() is ResultadoCuenta.Error)
        assertEquals(EstadoCuenta.SinSesion, cuenta.estado.value)
        // Otra clave para el mismo correo no entra.
        assertTrue(cuenta("http://127.0.0.1:${sitio.address.port}").entrar("ana@ejemplo.org", "otra") is ResultadoCuenta.Error)
    }

    @Test
    fun elPermisoGuardadoSoloValeFirmadoConLaLlaveYParaEsteTelefono() {
        val bueno = permiso()
        val activa = cuenta(null).desdePermiso(bueno, "ana@ejemplo.org") as EstadoCuenta.Activa
        assertTrue(activa.membresia.activa)
        // Vale hasta el límite más cercano: validez del permiso o acceso.
        assertEquals(ahora + 86_400_000L, activa.validaHastaMs)

        assertEquals(EstadoCuenta.SinSesion, cuenta(null, dispositivo = "tel-2").desdePermiso(bueno, null))
        assertEquals(EstadoCuenta.SinSesion, cuenta(null).desdePermiso(permiso(firmante = generador.generateKeyPair()), null))
        val partes = bueno.split('.')
        val cambiado = b64(String(Base64.getUrlDecoder().decode(partes[1])).replace("\"premium\":true", "\"premium\":false").toByteArray())
        assertEquals(EstadoCuenta.SinSesion, cuenta(null).desdePermiso("${partes[0]}.$cambiado.${partes[2]}", null))

        almacen.escribir("cuenta.permiso", bueno)
        assertEquals(setOf("ST-0001-0002"), cuenta(null).permiso!!.bloqueados)
    }

    @Test
    fun pruebaTerminadaYSesionVencidaSeVenEnElEstado() {
        almacen.escribir("cuenta.prueba", "si")
        val sinPremium = cuenta(null).desdePermiso(permiso(premium = false), null) as EstadoCuenta.Activa
        assertTrue(sinPremium.membresia.pruebaTerminada)
        assertTrue(!sinPremium.membresia.activa)

        almacen.escribir("cuenta.vencida", "si")
        val cerrada = cuenta(null).desdePermiso(permiso(), null) as EstadoCuenta.Cerrada
        assertNotNull(cerrada.membresia)
        assertEquals(EstadoCuenta.Cerrada::class, cuenta(null).desdePermiso(null, null)::class)
    }

    @Test
    fun respuestasDelSitioAlPedirElPermiso() = runBlocking {
        almacen.escribir("cuenta.sesion", "s1")
        // 200 con un permiso de otra llave: no se guarda.
        val ajeno = cuenta(sitioQueResponde(200, """{"permiso":"${permiso(firmante = generador.generateKeyPair())}"}"""))
        assertTrue(ajeno.actualizar() is ResultadoCuenta.Error)
        assertNull(almacen.leer("cuenta.permiso"))

        // 200 con un permiso que verifica: se guarda, con la galleta renovada.
        val bueno = cuenta(sitioQueResponde(200, """{"permiso":"${permiso()}"}""", galleta = "s2"))
        assertEquals(ResultadoCuenta.Hecho.INSTANCE, bueno.actualizar())
        assertTrue(bueno.estado.value is EstadoCuenta.Activa)
        assertEquals("s2", almacen.leer("cuenta.sesion"))

        // 401: la sesión se pierde y queda Cerrada con la última membresía.
        val vencida = cuenta(sitioQueResponde(401, "{}"))
        assertEquals(ResultadoCuenta.Hecho.INSTANCE, vencida.actualizar())
        assertNull(almacen.leer("cuenta.sesion"))
        assertNotNull((vencida.estado.value as EstadoCuenta.Cerrada).membresia)

        // 409: bloqueo guardado, permiso borrado, y sigue así al reiniciar.
        almacen.escribir("cuenta.sesion", "s3")
        val bloqueada = cuenta(sitioQueResponde(409, """{"error":"Cuenta bloqueada"}"""))
        assertEquals(ResultadoCuenta.Error("Cuenta bloqueada"), bloqueada.actualizar())
        assertNull(almacen.leer("cuenta.permiso"))
        assertEquals(EstadoCuenta.Bloqueada("Cuenta bloqueada"), cuenta(null).estado.value)

        // Sin respuesta del sitio: SinSenal, nada cambia.
        servidores.forEach { it.stop(0) }
        assertEquals(ResultadoCuenta.SinSenal.INSTANCE, bloqueada.actualizar())
        assertEquals("Cuenta bloqueada", almacen.leer("cuenta.bloqueo"))
    }
}
