package com.quadenix.stuner.app

import android.bluetooth.BluetoothManager
import android.content.Context
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.quadenix.stuner.android.MainActivity
import com.quadenix.stuner.app.pantallas.etiqueta
import com.quadenix.stuner.android.PlataformaAndroid
import com.quadenix.stuner.ecu.Ejes
import com.quadenix.stuner.ecu.EstadoSesion
import com.quadenix.stuner.ecu.PlanReconexion
import com.quadenix.stuner.ini.DefinicionIni
import com.quadenix.stuner.simulador.EcuSimulada
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.rules.TestName
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowLooper
import stubs.bluetooth.EcuSppDePrueba

/**
 * La reconexión sola con una ECU emparejada por Bluetooth clásico, con la ECU de demostración
 * al otro lado (EcuSimulada por EcuSppDePrueba), desde la app que arranca MainActivity.
 */
@RunWith(RobolectricTestRunner::class)
class ReconexionTest {
    private val direccion = "00:11:22:33:44:77"
    private val nombre = "ECU SPP"
    private val def by lazy {
        val plataforma = PlataformaAndroid(RuntimeEnvironment.getApplication())
        Ejes.leer(plataforma.leerIni("speeduino-202501.7.ini")!!, DefinicionIni.AJUSTES_CR)
    }
    private var ecu: EcuSppDePrueba? = null

    private val prueba = TestName()

    /** Antes de arrancar: la ECU (apagada si el test lo pide) recordada como el último módulo comprobado; la reconexión pausada si el test lo pide. */
    private val antes = object : ExternalResource() {
        override fun before() {
            val contexto = RuntimeEnvironment.getApplication()
            shadowOf(contexto.getSystemService(BluetoothManager::class.java)!!.adapter).setEnabled(true)
            ecu = EcuSppDePrueba(EcuSimulada(def), nombre, direccion)
            if (prueba.methodName.contains("Apagada")) ecu!!.apagar()
            contexto.getSharedPreferences("stuner", Context.MODE_PRIVATE).edit()
                .putString("conexion.ultimo", listOf(direccion, nombre, TipoEquipo.BLUETOOTH.name, direccion).joinToString("\n"))
                .also { if (prueba.methodName.contains("Pausada")) it.putString("conexion.pausada", "si") }
                .commit()
        }
    }
    private val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val reglas: RuleChain = RuleChain.outerRule(prueba).around(antes).around(rule)

    private val app get() = rule.activity.app

    /** Espera [condicion] dejando correr el reloj del hilo principal, donde la app lanza sus tareas. */
    private fun esperar(ms: Long, condicion: () -> Boolean) =
        rule.waitUntil(ms) { ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); condicion() }

    /** Deja correr [ms] del reloj del hilo principal. */
    private fun correr(ms: Long) {
        repeat((ms / 20).toInt()) { rule.runOnUiThread { ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS) } }
    }

    private val conectada get() = app.sesion.estado.value is EstadoSesion.Conectada

    /** La ECU vuelve (o se vuelve a abrir): un cable nuevo con otra ECU de demostración en la misma dirección. */
    private fun vuelveLaEcu() {
        ShadowBluetoothDevice.reset()
        ecu = EcuSppDePrueba(EcuSimulada(def), nombre, direccion)
    }

    @Test
    fun conectaSolaAlAbrirYVuelveSolaTrasUnaCaida() {
        // Al abrir, el último módulo comprobado se conecta solo.
        esperar(30_000) { conectada }
        assertEquals(direccion, app.equipo?.id)
        esperar(5_000) { app.reconexion == null && app.trabajoReconexion == null }
        // La conexión deja el respaldo automático del día, sin aviso.
        esperar(5_000) { app.plataforma.listar(app.carpeta("respaldos")).any { "conectar" in it.nombre } }
        assertTrue(app.avisos.none { "respaldos" in it.titulo })

        // Se corta: la app lo avisa y reintenta sola tras la caída.
        ecu!!.apagar()
        esperar(20_000) { app.reconexion != null }
        assertEquals(PlanReconexion.Caso.TRAS_CAIDA, app.reconexion!!.caso)
        assertNotNull(app.textoConexionPerdida)
        vuelveLaEcu()
        esperar(30_000) { conectada }
        esperar(5_000) { app.reconexion == null }
        assertEquals(direccion, app.equipo?.id)
        assertNull(app.textoConexionPerdida)
    }

    @Test
    fun noReconectaSolaTrasDesconectarAManoNiConLaAppFueraDeVista() {
        esperar(30_000) { conectada }
        esperar(5_000) { app.trabajoReconexion == null }

        // El usuario desconecta: no es una caída, no se reintenta, y la conexión automática queda
        // en pausa hasta que toque «Conectar».
        rule.etiqueta("Tu ECU").performClick()
        rule.onNodeWithText("Desconectar").performScrollTo().performClick()
        esperar(5_000) { app.sesion.estado.value == EstadoSesion.Desconectada }
        correr(3_000)
        assertNull(app.reconexion)
        assertNull(app.textoConexionPerdida)
        assertEquals(EstadoSesion.Desconectada, app.sesion.estado.value)
        assertTrue(app.reconexionPausada)

        // La misma ECU atiende la conexión siguiente.
        rule.runOnUiThread { app.conectar(app.ultimoModulo()!!) }
        esperar(30_000) { conectada }
        // Con la app fuera de vista y sin vigilar en el fondo, la caída espera a que vuelva a verse.
        rule.runOnUiThread {
            app.aLaVista = false
            app.vigilarAtras = false
        }
        ecu!!.apagar()
        esperar(20_000) { app.reconexion != null }
        vuelveLaEcu()
        // Pasada la pausa del primer intento, sigue esperando sin intentar.
        correr(3_000)
        assertTrue(app.reconexion!!.esperando)
        assertTrue(app.sesion.estado.value !is EstadoSesion.Conectada)
        rule.runOnUiThread { app.aLaVista = true }
        esperar(30_000) { conectada }
    }

    @Test
    fun conLaReconexionPausadaNoConectaSolaAlAbrir() {
        correr(3_000)
        assertTrue(app.reconexionPausada)
        assertNull(app.reconexion)
        assertNull(app.equipo)
        assertEquals(EstadoSesion.Desconectada, app.sesion.estado.value)
    }

    @Test
    fun alAbrirConLaEcuApagadaSeRindeYVuelveAlEquipoDeAntes() {
        // Al abrir se intenta a lo sumo 3 veces o 10 s; sin éxito, la app queda sin equipo, como antes.
        esperar(30_000) { app.reconexion == null && app.trabajoReconexion == null }
        assertNull(app.equipo)
        // Ya no lo intenta aunque la ECU vuelva.
        vuelveLaEcu()
        correr(5_000)
        assertNull(app.reconexion)
        assertEquals(EstadoSesion.Desconectada, app.sesion.estado.value)
    }
}
