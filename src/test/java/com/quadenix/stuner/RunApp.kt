package com.quadenix.stuner

import android.Manifest
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanResult
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import com.quadenix.stuner.android.PlataformaAndroid
import com.quadenix.stuner.ecu.Ejes
import com.quadenix.stuner.ini.DefinicionIni
import com.quadenix.stuner.simulador.EcuSimulada
import kotlinx.coroutines.CompletableDeferred
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.bluetooth.EcuSppDePrueba
import stubs.bluetooth.ModuloBleDePrueba
import java.io.File
import java.time.Duration

/**
 * No es una prueba: arranca la app bajo Robolectric como lo haría quien la usa, sin teléfono.
 * El `mvn test` de siempre no la corre (no se llama *Test); se pide a mano:
 *   mvn -B -ntp test -Dtest=RunApp -Dapp.do='shot inicio;click Registros;tree'
 * Órdenes (separadas por ';' en -Dapp.do, o una por línea añadidas al archivo -Dapp.in, que se
 * lee hasta 'quit' o -Dapp.idle segundos sin nada nuevo):
 *   tree | shot [nombre] | click <texto> | clicktag <etiqueta> | type <texto> | back |
 *   pick <ruta>|cancel (responde al selector de archivos pendiente) |
 *   qr <texto>|cancel (responde al lector QR pendiente) | wait <ms> | quit
 * Cada paso imprime el árbol de semántica o escribe un PNG en target/app/. `click` toma el primer
 * nodo que se toca cuyo texto o etiqueta de toque es <texto>, desplazado a la vista si hace falta.
 * Con -Dapp.bluetooth=si, antes de abrir la app el teléfono tiene el Bluetooth encendido y sus
 * permisos dados, una ECU emparejada por SPP («ECU SPP») y un módulo MINI BT que se anuncia cerca
 * («SpeedTech-0001»), los dos de stubs/bluetooth con la ECU simulada.
 * La actividad se busca por nombre (-Dapp.activity), así esta clase compila sin ella.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class RunApp {
    @Suppress("UNCHECKED_CAST")
    val rule = createAndroidComposeRule(
        Class.forName(System.getProperty("app.activity", "com.quadenix.stuner.android.MainActivity")) as Class<ComponentActivity>)

    private val bluetooth = object : ExternalResource() {
        override fun before() {
            if (System.getProperty("app.bluetooth", "no") == "no") return
            val contexto = RuntimeEnvironment.getApplication()
            val adaptador = contexto.getSystemService(BluetoothManager::class.java)!!.adapter
            shadowOf(adaptador).setEnabled(true)
            shadowOf(contexto).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
            val def = Ejes.leer(PlataformaAndroid(contexto).leerIni("speeduino-202501.7.ini")!!, DefinicionIni.AJUSTES_CR)
            EcuSppDePrueba(EcuSimulada(def), "ECU SPP", "00:11:22:33:44:55")
            val modulo = ModuloBleDePrueba(EcuSimulada(def), "SpeedTech-0001", "C0:FF:EE:00:00:01", "STPRUEBA0001")
            @Suppress("DEPRECATION")
            shadowOf(adaptador.bluetoothLeScanner).addScanResult(ScanResult(modulo.dispositivo, null, -50, 0L))
        }
    }

    @get:Rule
    val reglas: RuleChain = RuleChain.outerRule(bluetooth).around(rule)

    private val out = File(System.getProperty("app.out", "target/app")).apply { mkdirs() }
    private var shots = 0

    @Test
    fun run() {
        exec("tree")
        exec("shot start")
        System.getProperty("app.do", "").split(';').map { it.trim() }.filter { it.isNotEmpty() }
            .forEach { if (!exec(it)) return }
        val inbox = System.getProperty("app.in")?.let(::File) ?: return
        val idleMs = System.getProperty("app.idle", "600").toLong() * 1000
        println("[app] waiting for commands appended to ${inbox.absolutePath} ('quit' ends)")
        var seen = 0
        var last = System.currentTimeMillis()
        while (System.currentTimeMillis() - last < idleMs) {
            val lines = if (inbox.exists()) inbox.readLines() else emptyList()
            if (lines.size > seen) {
                for (line in lines.drop(seen)) if (line.isNotBlank() && !exec(line.trim())) return
                seen = lines.size
                last = System.currentTimeMillis()
            } else Thread.sleep(200)
        }
    }

    /** @return false con quit */
    private fun exec(command: String): Boolean {
        val verb = command.substringBefore(' ')
        val arg = command.substringAfter(' ', "").trim()
        println("[app] > $command")
        try {
            when (verb) {
                "tree" -> println(rule.onRoot(useUnmergedTree = false).printToString())
                "shot" -> println("[app] screenshot " + shot(arg.ifEmpty { "step${++shots}" }))
                "click" -> rule.onAllNodes(hasClickAction() and (hasText(arg) or SemanticsMatcher("etiqueta $arg") {
                    it.config.getOrNull(SemanticsActions.OnClick)?.label == arg
                })).onFirst().also { runCatching { it.performScrollTo() } }.performClick()
                "clicktag" -> rule.onNodeWithTag(arg).performClick()
                "type" -> rule.onNode(hasSetTextAction()).performTextInput(arg)
                "back" -> rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
                "pick" -> responder("eleccion", if (arg == "cancel" || arg.isEmpty()) null else archivo(File(arg)))
                "qr" -> responder("lecturaQr", if (arg == "cancel" || arg.isEmpty()) null else arg)
                // El reloj del looper principal también avanza: las corrutinas de la app esperan en Main.
                "wait" -> (arg.toLongOrNull() ?: 1000L).let { ms ->
                    rule.mainClock.advanceTimeBy(ms)
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
                    // Lo que corre fuera del hilo principal (el Bluetooth, la red) también tiene ese tiempo.
                    Thread.sleep(ms)
                }
                "quit" -> return false
                else -> println("[app] unknown command: $command")
            }
            rule.waitForIdle()
        } catch (e: Throwable) {
            println("[app] failed: $e")
        }
        return true
    }

    /** Completa el resultado pendiente [campo] de la actividad (un CompletableDeferred). */
    private fun responder(campo: String, valor: Any?) {
        val deferred = rule.activity.javaClass.getMethod("get" + campo.replaceFirstChar { it.uppercase() })
            .invoke(rule.activity)
        if (deferred == null) { println("[app] nothing pending in $campo"); return }
        @Suppress("UNCHECKED_CAST")
        (deferred as CompletableDeferred<Any?>).complete(valor)
    }

    /** El archivo como lo entrega el selector: nombre y bytes. */
    private fun archivo(f: File): Any = Class.forName("com.quadenix.stuner.app.ArchivoElegido")
        .getConstructor(String::class.java, ByteArray::class.java).newInstance(f.name, f.readBytes())

    private fun shot(name: String): File {
        rule.waitForIdle()
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        rule.runOnUiThread { view.draw(Canvas(bitmap)) }
        return File(out, "$name.png").also { f -> f.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
    }
}
