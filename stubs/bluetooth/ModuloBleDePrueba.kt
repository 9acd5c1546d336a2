/*
 * MÓDULO MINI BT DE PRUEBA (stand-in), no es el módulo real. Sobre las sombras GATT de
 * Robolectric sirve el servicio propio del módulo como lo lee la app (certificado, reto, info,
 * activación, control y datos de la OTA) y un puente serie (UART de Nordic) que contesta con la
 * ECU simulada del propio proyecto (EcuSimulada por EnlaceSimulado). La OTA la lleva OtaDePrueba.
 *
 * No tiene llave de fábrica ni de firma y no hace ninguna: su certificado no va firmado por la
 * fábrica y al reto y a la activación no puede contestar firma. Las comprobaciones del módulo lo
 * rechazan como no original. Así debe quedar.
 */
package stubs.bluetooth

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattCharacteristic.PERMISSION_READ
import android.bluetooth.BluetoothGattCharacteristic.PERMISSION_WRITE
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import com.quadenix.stuner.android.EnlaceBle
import com.quadenix.stuner.simulador.EcuSimulada
import com.quadenix.stuner.simulador.EnlaceSimulado
import java.util.UUID
import kotlin.concurrent.thread
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.modulo.OtaDePrueba

class ModuloBleDePrueba(ecu: EcuSimulada, nombre: String, direccion: String, serie: String) {

    /** El módulo tal como lo ve el teléfono (sin emparejar). */
    val dispositivo: BluetoothDevice

    /** Lo que la app escribió, por característica, en el orden en que llegó. */
    private val escrito = Channel<Pair<UUID, ByteArray>>(Channel.UNLIMITED)

    /** La conexión GATT abierta por la app, si la hay. */
    @Volatile private var gatt: BluetoothGatt? = null

    /** Una característica del módulo: lo que la app escribe en ella llega a [escrito]. */
    @Suppress("OVERRIDE_DEPRECATION", "DEPRECATION")
    private inner class Caracteristica(uuid: UUID, propiedades: Int, valor: ByteArray = ByteArray(0)) :
        BluetoothGattCharacteristic(uuid, propiedades, PERMISSION_READ or PERMISSION_WRITE) {
        init {
            super.setValue(valor)
            if (propiedades and PROPERTY_NOTIFY != 0) addDescriptor(BluetoothGattDescriptor(CCCD, PERMISSION_WRITE))
        }

        override fun setValue(value: ByteArray?): Boolean {
            if (value != null) escrito.trySend(uuid to value.copyOf())
            return super.setValue(value)
        }
    }

    /** El certificado: serie, modelo y MAC, sin llave del módulo ni firma de fábrica (en ceros). */
    private val certificado = ByteArray(157).also { c ->
        c[0] = 1
        serie.toByteArray(Charsets.US_ASCII).copyInto(c, 1)
        c[17] = 1
        direccion.split(':').forEachIndexed { i, b -> c[18 + i] = b.toInt(16).toByte() }
        c[24] = 4
    }

    private val reto = Caracteristica(EnlaceBle.RETO, PROPERTY_READ or PROPERTY_WRITE or PROPERTY_NOTIFY)
    private val activar = Caracteristica(EnlaceBle.ACTIVAR, PROPERTY_READ or PROPERTY_WRITE or PROPERTY_NOTIFY)
    private val otaCtrl = Caracteristica(EnlaceBle.OTA_CTRL, PROPERTY_WRITE or PROPERTY_NOTIFY)
    private val tx = Caracteristica(UART_TX, PROPERTY_NOTIFY)

    private val servicio = BluetoothGattService(EnlaceBle.SERVICIO_SPEEDTECH, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
        addCharacteristic(Caracteristica(EnlaceBle.CERT, PROPERTY_READ, certificado))
        addCharacteristic(reto)
        addCharacteristic(Caracteristica(EnlaceBle.INFO, PROPERTY_READ,
            "serie=$serie\nfw=$FW\nemparejar=si".toByteArray(Charsets.UTF_8)))
        addCharacteristic(activar)
        addCharacteristic(otaCtrl)
        addCharacteristic(Caracteristica(EnlaceBle.OTA_DATOS, PROPERTY_WRITE_NO_RESPONSE))
    }

    private val uart = BluetoothGattService(UART, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
        addCharacteristic(Caracteristica(UART_RX, PROPERTY_WRITE or PROPERTY_WRITE_NO_RESPONSE))
        addCharacteristic(tx)
    }

    init {
        val adaptador = RuntimeEnvironment.getApplication()
            .getSystemService(BluetoothManager::class.java)!!.adapter
        dispositivo = adaptador.getRemoteDevice(direccion)
        shadowOf(dispositivo).setName(nombre)
        shadowOf(dispositivo).setBondState(BluetoothDevice.BOND_NONE)
        // Cada conexión GATT que abre la app encuentra los servicios del módulo y queda conectada.
        shadowOf(dispositivo).setGattConnectionInterceptor { g ->
            val sombra = shadowOf(g)
            sombra.addDiscoverableService(servicio)
            sombra.addDiscoverableService(uart)
            for (c in listOf(reto, activar, otaCtrl, tx)) sombra.allowCharacteristicNotification(c)
            gatt = g
            sombra.notifyConnection(direccion)
        }
        // Un solo hilo atiende lo escrito en orden: el puerto serie va al simulador y sus
        // respuestas vuelven en avisos del tamaño del MTU; la OTA la lleva OtaDePrueba.
        thread(isDaemon = true, name = "MINI BT de prueba") {
            val simulado = EnlaceSimulado(ecu, 1, nombre)
            val ota = OtaDePrueba(mtu = MTU)
            runBlocking {
                launch {
                    val buf = ByteArray(MTU - 3)
                    while (true) {
                        val n = simulado.leer(buf, 0, buf.size)
                        if (n < 0) break
                        avisar(tx, buf.copyOf(n))
                    }
                }
                for ((uuid, bytes) in escrito) when (uuid) {
                    UART_RX -> simulado.escribir(bytes)
                    // Sin llave no hay firma: contesta vacío al reto y a la activación.
                    EnlaceBle.RETO -> avisar(reto, ByteArray(0))
                    EnlaceBle.ACTIVAR -> avisar(activar, ByteArray(0))
                    EnlaceBle.OTA_CTRL, EnlaceBle.OTA_DATOS -> {
                        if (uuid == EnlaceBle.OTA_CTRL) ota.orden(bytes) else ota.datos(bytes)
                        while (true) avisar(otaCtrl, ota.respuesta(0) ?: break)
                    }
                }
            }
        }
    }

    /** Manda un aviso de [c] a la app, si hay conexión. */
    private fun avisar(c: BluetoothGattCharacteristic, valor: ByteArray) {
        val g = gatt ?: return
        shadowOf(g).gattCallback.onCharacteristicChanged(g, c, valor)
    }

    companion object {
        private val CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
        private val UART = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E")
        private val UART_RX = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E")
        private val UART_TX = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E")
        private const val MTU = 247
        private const val FW = "1.0.1"
    }
}
