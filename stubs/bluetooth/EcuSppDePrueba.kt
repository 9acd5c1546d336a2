/*
 * ECU DE PRUEBA POR BLUETOOTH CLÁSICO (stand-in), no es una ECU real. Sobre las sombras de
 * Bluetooth de Robolectric: un dispositivo emparejado cuyo socket SPP contesta con la ECU simulada
 * del propio proyecto (EcuSimulada por EnlaceSimulado): lo que la app escribe en el socket va al
 * simulador, y lo que el simulador contesta sale por el socket hacia la app.
 */
package stubs.bluetooth

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import com.quadenix.stuner.android.SPP
import com.quadenix.stuner.simulador.EcuSimulada
import com.quadenix.stuner.simulador.EnlaceSimulado
import kotlin.concurrent.thread
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice

class EcuSppDePrueba(ecu: EcuSimulada, nombre: String, direccion: String) {

    /** El dispositivo emparejado que la app ve en el teléfono. */
    val dispositivo: BluetoothDevice

    /** Si la ECU se apagó: corta su lado del cable. */
    @Volatile private var apagada = false

    /** La app de esta prueba: con la siguiente prueba, la ECU ya no atiende. */
    private val aplicacion = RuntimeEnvironment.getApplication()

    init {
        val adaptador = aplicacion
            .getSystemService(BluetoothManager::class.java)!!.adapter
        dispositivo = adaptador.getRemoteDevice(direccion)
        shadowOf(dispositivo).setName(nombre)
        shadowOf(dispositivo).setBondState(BluetoothDevice.BOND_BONDED)
        shadowOf(adaptador).setBondedDevices(setOf(dispositivo))
        atender(ecu, nombre)
    }

    /**
     * Atiende una conexión en el socket SPP de la sombra (el mismo que devuelve el dispositivo a
     * quien lo pida). Cuando la app lo cierra, la misma ECU espera la siguiente en un socket nuevo.
     */
    private fun atender(ecu: EcuSimulada, nombre: String) {
        val socket = dispositivo.createRfcommSocketToServiceRecord(SPP)
        val sombra = shadowOf(socket)
        val haciaApp = sombra.inputStreamFeeder
        val deApp = sombra.outputStreamSink
        // Un solo hilo lleva los dos sentidos: los tubos de Java exigen que su otro extremo siga vivo.
        thread(isDaemon = true, name = "ECU SPP de prueba") {
            val simulado = EnlaceSimulado(ecu, 1, nombre)
            runBlocking {
                launch {
                    val buf = ByteArray(512)
                    while (true) {
                        val n = simulado.leer(buf, 0, buf.size)
                        if (n < 0) break
                        haciaApp.write(buf, 0, n)
                        haciaApp.flush()
                    }
                    haciaApp.close()
                }
                val buf = ByteArray(512)
                var conectado = false
                while (!apagada && !(conectado && !socket.isConnected)) {
                    conectado = conectado || socket.isConnected
                    val n = deApp.available()
                    if (n > 0) simulado.escribir(buf.copyOf(deApp.read(buf, 0, minOf(n, buf.size))))
                    else delay(2)
                }
                deApp.close()
                simulado.cerrar()
            }
            if (!apagada && RuntimeEnvironment.getApplication() === aplicacion) {
                ShadowBluetoothDevice.reset()
                atender(ecu, nombre)
            }
        }
    }

    /** Apaga la ECU: el cable queda cortado de su lado. */
    fun apagar() {
        apagada = true
    }
}
