package com.quadenix.stuner.android

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.bluetooth.BluetoothStatusCodes
import android.content.Context
import android.os.Build

import com.quadenix.stuner.modulo.Activacion
import com.quadenix.stuner.datos.FalloClaro
import com.quadenix.stuner.modulo.ComprobacionModulo
import com.quadenix.stuner.protocolo.Enlace
import com.quadenix.stuner.protocolo.EnlaceCerrado

import java.util.UUID

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.Channel

/**
 * Un [Enlace] por Bluetooth de baja energía (BLE).
 *
 * Se escribe por una característica del puente serie y se recibe por sus avisos;
 * además da acceso al servicio propio del módulo: información, activación y
 * actualización.
 */
class EnlaceBle(override val nombre: String) : Enlace {

    override var modulo: ComprobacionModulo? = null

    /**
     * Example: the initial MTU of 23 gives (23 - 3) * 2 = 40, and an MTU of 247 gives 488.
     */
    override val tramaMaxima: Int get() = (mtu - 3) * 2

    /** Los avisos que no son del servicio propio del módulo. */
    private val llegadas = Channel<ByteArray>(Channel.UNLIMITED)

    /** Lo que queda de la última llegada y todavía no se entregó a quien leyó. */
    private var resto = ByteArray(0)
    private var restoPos = 0

    /** La escritura que espera contestación de BLE (null si no hay ninguna). */
    @Volatile private var escrito: CompletableDeferred<Boolean>? = null

    /** La lectura de una característica que espera contestación (null si ninguna). */
    @Volatile private var leido: CompletableDeferred<ByteArray?>? = null

    /** La característica de la lectura que está en curso (null si ninguna). */
    @Volatile private var leyendo: UUID? = null

    /** Los avisos de [RETO]. */
    internal val respuestasReto = Channel<ByteArray>(Channel.UNLIMITED)

    /** Los avisos de [OTA_CTRL]. */
    private val respuestasOta = Channel<ByteArray>(Channel.UNLIMITED)

    /** Los avisos de [ACTIVAR]. */
    private val respuestasActivar = Channel<ByteArray>(Channel.UNLIMITED)

    /** Si ya se encendieron los avisos del reto. */
    internal var retoSuscrito = false

    internal var gatt: BluetoothGatt? = null
        private set
    private var escritura: BluetoothGattCharacteristic? = null

    /** Si el enlace ya se cerró o se cayó. */
    @Volatile internal var cerrado = false
        private set

    /** El certificado ya leído, si lo hay. */
    var certificadoLeido: ByteArray? = null

    /** El MTU (23 hasta que el teléfono avise otro). */
    internal var mtu = 23
        private set

    /** Se completa cuando se descubren los servicios, o falla si la conexión no prospera. */
    private val descubierto = CompletableDeferred<Unit>()

    /** La espera de la escritura del descriptor de avisos. */
    @Volatile private var descriptor: CompletableDeferred<Boolean>? = null

    /** El código en que contestó el teléfono al último escribir un descriptor. */
    @Volatile private var estadoDescriptor: Int? = null

    override suspend fun leer(buffer: ByteArray, desplazamiento: Int, cantidad: Int): Int {
        if (restoPos >= resto.size) {
            // Waits for the next notification. Returns -1 once the queue is closed by cerrar or a
            // disconnect.
            val siguiente = llegadas.receiveCatching().getOrNull() ?: return -1
            resto = siguiente
            restoPos = 0
        }
        // A call never spans two notifications. It returns at most what is left of the current
        // one, and the rest stays for the next call.
        val n = minOf(cantidad, resto.size - restoPos)
        resto.copyInto(buffer, desplazamiento, restoPos, restoPos + n)
        restoPos += n
        return n
    }

    override suspend fun escribir(bytes: ByteArray) {
        val g = gatt ?: throw EnlaceCerrado()
        val caracteristica = escritura ?: throw EnlaceCerrado()
        if (cerrado) throw EnlaceCerrado("Se cortó el Bluetooth con $nombre")
        // Each chunk fits one ATT write, which is the MTU minus its 3-byte header, and is never
        // below 20. An MTU of 247 gives 244-byte chunks. A 500-byte frame then goes out as 244 +
        // 244 + 12.
        val pedazo = (mtu - 3).coerceAtLeast(20)
        var pos = 0
        while (pos < bytes.size) {
            val parte = bytes.copyOfRange(pos, minOf(bytes.size, pos + pedazo))
            val espera = CompletableDeferred<Boolean>()
            escrito = espera
            // From API 33 the call takes the bytes and returns a status code. Earlier versions
            // take the value from the characteristic object and return a boolean.
            val enviado = if (Build.VERSION.SDK_INT >= 33) {
                g.writeCharacteristic(caracteristica, parte, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT) ==
                    BluetoothStatusCodes.SUCCESS
            } else {
                @Suppress("DEPRECATION")
                run {
                    caracteristica.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                    caracteristica.value = parte
                    g.writeCharacteristic(caracteristica)
                }
            }
            // The next chunk is sent only after onCharacteristicWrite confirms this one, so only
            // one GATT write is outstanding at a time. A chunk not acknowledged within 2000 ms
            // closes the whole link.
            if (!enviado || withTimeoutOrNull(2000) { espera.await() } != true) {
                // Si la escritura no entra, se cierra el enlace y se avisa.
                try { cerrar() } catch (_: Throwable) {}
                throw EnlaceCerrado("No se pudo escribir a $nombre")
            }
            pos += parte.size
        }
    }

    /**
     * Closing the queues makes a waiting leer return -1 and makes firmar and respuesta return
     * null.
     */
    override suspend fun cerrar() {
        cerrado = true
        gatt?.disconnect()
        gatt?.close()
        llegadas.close()
        respuestasReto.close()
        respuestasOta.close()
        respuestasActivar.close()
    }

    /**
     * Drops the partially read notification and everything queued for leer. The reto, OTA and
     * activation queues are left untouched.
     */
    override suspend fun descartar() {
        resto = ByteArray(0)
        restoPos = 0
        while (true) {
            if (llegadas.tryReceive().isFailure) break
        }
    }

    /**
     * Abre la conexión GATT con [device] (en el hilo principal); lo que pase llega a [llamadas]:
     * MTU, servicios y avisos.
     */
    fun conectarBle(device: BluetoothDevice, context: Context) {
        gatt = device.connectGatt(context, false, llamadas, BluetoothDevice.TRANSPORT_LE)
            ?: throw IllegalStateException("El teléfono no abrió la conexión con $nombre")
    }

    /** Espera a que se descubran los servicios; lanza si la conexión no prospera. */
    suspend fun esperarConexion() {
        descubierto.await()
    }

    /**
     * Abre el puerto serie: toma el primer puente de [PERFILES] que tenga el módulo, escribe por
     * su característica de escritura y enciende los avisos de la de lectura.
     */
    suspend fun abrirPuerto() {
        val g = gatt ?: throw EnlaceCerrado("Se cortó el Bluetooth con $nombre")
        for ((servicio, escribe, avisa) in PERFILES) {
            val s = g.getService(servicio) ?: continue
            val w = s.getCharacteristic(escribe) ?: continue
            val n = s.getCharacteristic(avisa) ?: continue
            if (!avisos(n)) throw FalloClaro("$nombre no dejó encender los avisos del puerto serie", null)
            escritura = w
            return
        }
        throw FalloClaro("$nombre no tiene el puerto serie (UART de Nordic o HM-10)", null)
    }

    /** Describe el código con que contestó el teléfono al escribir el descriptor de avisos. */
    private fun descripcionDescriptor(): String = when (val c = estadoDescriptor) {
        null -> "no contestó"
        5 -> "falta autenticación (código 5)"
        15 -> "falta cifrado (código 15)"
        137 -> "falló la autenticación (código 137)"
        else -> "código $c"
    }

    /** Enciende los avisos de una característica y espera a que el descriptor quede escrito. */
    suspend fun avisos(caracteristica: BluetoothGattCharacteristic): Boolean {
        val g = gatt ?: return false
        // Reset so that, if no descriptor callback arrives, descripcionDescriptor reports that the
        // phone did not answer rather than an old code.
        estadoDescriptor = null
        if (!g.setCharacteristicNotification(caracteristica, true)) return false
        // Sin descriptor no hay nada más que escribir.
        val d = caracteristica.getDescriptor(CCCD) ?: return true
        val espera = CompletableDeferred<Boolean>()
        descriptor = espera
        val enviado = if (Build.VERSION.SDK_INT >= 33) {
            g.writeDescriptor(d, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) == BluetoothStatusCodes.SUCCESS
        } else {
            @Suppress("DEPRECATION")
            run {
                d.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                g.writeDescriptor(d)
            }
        }
        if (!enviado) return false
        // Succeeds only if the descriptor write is confirmed with GATT_SUCCESS within 3000 ms.
        return withTimeoutOrNull(3000) { espera.await() } == true
    }

    suspend fun escribirCaracteristica(caracteristica: BluetoothGattCharacteristic, bytes: ByteArray): Boolean {
        val g = gatt ?: return false
        val espera = CompletableDeferred<Boolean>()
        escrito = espera
        val enviado = if (Build.VERSION.SDK_INT >= 33) {
            g.writeCharacteristic(caracteristica, bytes, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT) ==
                BluetoothStatusCodes.SUCCESS
        } else {
            @Suppress("DEPRECATION")
            run {
                caracteristica.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                caracteristica.value = bytes
                g.writeCharacteristic(caracteristica)
            }
        }
        if (!enviado) return false
        return withTimeoutOrNull(2000) { espera.await() } == true
    }

    /**
     * Even without a response from the peer, this waits for onCharacteristicWrite, which keeps
     * outgoing data paced one write at a time.
     */
    suspend fun escribirSinRespuesta(caracteristica: BluetoothGattCharacteristic, bytes: ByteArray): Boolean {
        val g = gatt ?: return false
        if (cerrado) return false
        val espera = CompletableDeferred<Boolean>()
        escrito = espera
        val enviado = if (Build.VERSION.SDK_INT >= 33) {
            g.writeCharacteristic(caracteristica, bytes, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE) ==
                BluetoothStatusCodes.SUCCESS
        } else {
            @Suppress("DEPRECATION")
            run {
                caracteristica.writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                caracteristica.value = bytes
                g.writeCharacteristic(caracteristica)
            }
        }
        if (!enviado) return false
        return withTimeoutOrNull(2000) { espera.await() } == true
    }

    suspend fun leerCaracteristica(caracteristica: BluetoothGattCharacteristic): ByteArray? {
        val g = gatt ?: return null
        val espera = CompletableDeferred<ByteArray?>()
        leido = espera
        // Read callbacks for any other characteristic are ignored. The finally clears the filter
        // even on timeout or failure, so a late answer completes nothing.
        leyendo = caracteristica.uuid
        try {
            if (!g.readCharacteristic(caracteristica)) return null
            return withTimeoutOrNull(3000) { espera.await() }
        } finally {
            leyendo = null
        }
    }

    override suspend fun leerInfoModulo(): String? {
        val caracteristica = gatt?.getService(SERVICIO_SPEEDTECH)
            ?.getCharacteristic(INFO) ?: return null
        // The bytes are decoded as UTF-8. A failed or timed-out read yields null.
        return leerCaracteristica(caracteristica)?.let { String(it, Charsets.UTF_8) }
    }

    /**
     * Null when the module service or its ACTIVAR characteristic is absent. Each access builds a
     * new object.
     */
    override val activacion: Activacion?
        get() {
            val servicio = gatt?.getService(SERVICIO_SPEEDTECH) ?: return null
            val caracteristica = servicio.getCharacteristic(ACTIVAR) ?: return null
            return object : Activacion {
                override suspend fun firmar(pedido: ByteArray): ByteArray? {
                    if (!escribirCaracteristica(caracteristica, pedido)) return null
                    // Waits with no timeout for a notification on ACTIVAR. Returns null only when
                    // the queue is closed.
                    return respuestasActivar.receiveCatching().getOrNull()
                }
            }
        }

    /**
     * Null unless the service has both OTA_CTRL and OTA_DATOS.
     */
    override val ota: EnlaceBleOta?
        get() {
            val servicio = gatt?.getService(SERVICIO_SPEEDTECH) ?: return null
            val caracteristicaCtrl = servicio.getCharacteristic(OTA_CTRL) ?: return null
            val caracteristicaDatos = servicio.getCharacteristic(OTA_DATOS) ?: return null
            return object : EnlaceBleOta {
                private var porQue: String? = null

                /**
                 * Reflects both an explicit cerrar and a dropped connection.
                 */
                override val caido: Boolean get() = cerrado

                override val porQueNoPreparo: String? get() = porQue

                override val mtu: Int get() = this@EnlaceBle.mtu

                override suspend fun orden(bytes: ByteArray): Boolean =
                    escribirCaracteristica(caracteristicaCtrl, bytes)

                override suspend fun datos(bytes: ByteArray): Boolean =
                    escribirSinRespuesta(caracteristicaDatos, bytes)

                override suspend fun respuesta(tiempo: Long): ByteArray? {
                    // A time of zero or less only polls the queue and never suspends.
                    if (tiempo <= 0) return respuestasOta.tryReceive().getOrNull()
                    return withTimeoutOrNull(tiempo) { respuestasOta.receiveCatching().getOrNull() }
                }

                override suspend fun preparar(): Boolean {
                    porQue = null
                    if (avisos(caracteristicaCtrl)) return true
                    // The first attempt's code is captured now, because each later call to avisos
                    // overwrites estadoDescriptor.
                    val esperado = descripcionDescriptor()
                    // Se lee la característica de activación antes de reintentar; el valor no se usa.
                    val despertar = servicio.getCharacteristic(ACTIVAR)
                    if (despertar != null) leerCaracteristica(despertar)
                    // Two retries 700 ms apart, so three attempts in all. A disconnect stops the
                    // retries early.
                    for (i in 0 until 2) {
                        if (cerrado) return false
                        delay(700)
                        if (avisos(caracteristicaCtrl)) return true
                    }
                    // The reason reports both the first code and the last one, e.g. "Bluetooth:
                    // falta cifrado (código 15); después, no contestó".
                    porQue = "Bluetooth: $esperado; después, ${descripcionDescriptor()}"
                    return false
                }
            }
        }

    /** Reparte un aviso a su cola según la característica de la que llegó. */
    private fun llego(caracteristica: BluetoothGattCharacteristic, valor: ByteArray) {
        // Only RETO, OTA_CTRL and ACTIVAR have their own queues. Everything else, including the
        // serial bridge notifications, becomes input for leer.
        when (caracteristica.uuid) {
            RETO -> respuestasReto.trySend(valor)
            OTA_CTRL -> respuestasOta.trySend(valor)
            ACTIVAR -> respuestasActivar.trySend(valor)
            else -> llegadas.trySend(valor)
        }
    }

    private val llamadas = object : BluetoothGattCallback() {

        override fun onConnectionStateChange(g: BluetoothGatt, status: Int, estado: Int) {
            when (estado) {
                BluetoothProfile.STATE_CONNECTED -> {
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        // The deferred can be completed only once. The guard keeps the first
                        // failure and ignores later events.
                        if (!descubierto.isCompleted) {
                            descubierto.completeExceptionally(
                                IllegalStateException("$nombre no aceptó la conexión (estado $status)")
                            )
                        }
                        return
                    }
                    // When the MTU request is accepted, service discovery starts from
                    // onMtuChanged. Only when the request is refused is discovery started here.
                    if (!g.requestMtu(247)) g.discoverServices()
                }
                BluetoothProfile.STATE_DISCONNECTED -> {
                    // Al desconectarse se cierran las colas y se sueltan las esperas pendientes.
                    cerrado = true
                    llegadas.close()
                    respuestasReto.close()
                    respuestasOta.close()
                    respuestasActivar.close()
                    escrito?.complete(false)
                    leido?.complete(null)
                    this@EnlaceBle.descriptor?.complete(false)
                    if (!descubierto.isCompleted) {
                        descubierto.completeExceptionally(
                            IllegalStateException("$nombre se desconectó")
                        )
                    }
                }
            }
        }

        override fun onMtuChanged(g: BluetoothGatt, mtu: Int, status: Int) {
            // The write chunk size and tramaMaxima follow this value from here on.
            this@EnlaceBle.mtu = mtu
            // Se piden los servicios sea cual sea el estado del cambio de MTU.
            g.discoverServices()
        }

        override fun onServicesDiscovered(g: BluetoothGatt, status: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Se pide prioridad alta; si falla, se sigue igual.
                runCatching {
                    g.requestConnectionPriority(
                        BluetoothGatt.CONNECTION_PRIORITY_HIGH
                    )
                }
                // Discovery is reported complete even when the priority request throws.
                descubierto.complete(Unit)
            } else {
                descubierto.completeExceptionally(
                    IllegalStateException("$nombre no mostró sus servicios")
                )
            }
        }

        override fun onCharacteristicChanged(
            g: BluetoothGatt,
            caracteristica: BluetoothGattCharacteristic,
            valor: ByteArray
        ) = llego(caracteristica, valor.copyOf())

        @Deprecated("Deprecated in Java")
        override fun onCharacteristicChanged(
            g: BluetoothGatt,
            caracteristica: BluetoothGattCharacteristic
        ) {
            // En versiones viejas el valor llega por la característica, no por el parámetro.
            if (Build.VERSION.SDK_INT < 33) {
                @Suppress("DEPRECATION")
                llego(caracteristica, caracteristica.value.copyOf())
            }
        }

        override fun onCharacteristicWrite(
            g: BluetoothGatt,
            caracteristica: BluetoothGattCharacteristic,
            status: Int
        ) {
            // Completes whichever write is pending, whatever the characteristic. Writes must
            // therefore not overlap.
            escrito?.complete(status == BluetoothGatt.GATT_SUCCESS)
        }

        override fun onDescriptorWrite(
            g: BluetoothGatt,
            descriptor: BluetoothGattDescriptor,
            status: Int
        ) {
            estadoDescriptor = status
            // The status is stored before completing, so a woken caller already sees it in
            // descripcionDescriptor.
            this@EnlaceBle.descriptor?.complete(status == BluetoothGatt.GATT_SUCCESS)
        }

        override fun onCharacteristicRead(
            g: BluetoothGatt,
            caracteristica: BluetoothGattCharacteristic,
            valor: ByteArray,
            status: Int
        ) {
            // Only the read currently awaited is completed. A failed status yields null rather
            // than the bytes.
            if (caracteristica.uuid == leyendo) {
                leido?.complete(if (status == BluetoothGatt.GATT_SUCCESS) valor.copyOf() else null)
            }
        }

        @Deprecated("Deprecated in Java")
        @Suppress("DEPRECATION")
        override fun onCharacteristicRead(
            g: BluetoothGatt,
            caracteristica: BluetoothGattCharacteristic,
            status: Int
        ) {
            // From API 33 on, the overload with the value parameter handles reads, so this guard
            // keeps a read from being handled twice.
            if (Build.VERSION.SDK_INT < 33 && caracteristica.uuid == leyendo) {
                leido?.complete(if (status == BluetoothGatt.GATT_SUCCESS) caracteristica.value?.copyOf() else null)
            }
        }
    }

    companion object {

        /** El descriptor con que se encienden los avisos de una característica. */
        private val CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

        /** El servicio propio del módulo. */
        val SERVICIO_SPEEDTECH = UUID.fromString("53540001-7065-6564-5465-636843523031")

        /** El certificado. */
        val CERT = UUID.fromString("53540002-7065-6564-5465-636843523031")

        /** El reto; sus avisos van a [respuestasReto]. */
        val RETO = UUID.fromString("53540003-7065-6564-5465-636843523031")

        /** La información del módulo (lectura, en texto). */
        val INFO = UUID.fromString("53540004-7065-6564-5465-636843523031")

        /** La activación; sus avisos van a [respuestasActivar]. */
        val ACTIVAR = UUID.fromString("53540005-7065-6564-5465-636843523031")

        /** El control de la actualización (órdenes y avisos). */
        val OTA_CTRL = UUID.fromString("53540006-7065-6564-5465-636843523031")

        /** Los datos de la actualización (escritura sin respuesta). */
        val OTA_DATOS = UUID.fromString("53540007-7065-6564-5465-636843523031")

        /** Los puentes serie que se reconocen (servicio, escritura, avisos): el UART de Nordic y el HM-10. */
        private val PERFILES = listOf(
            Triple(
                UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E"),
                UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E"),
                UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E")
            ),
            Triple(
                UUID.fromString("0000FFE0-0000-1000-8000-00805F9B34FB"),
                UUID.fromString("0000FFE1-0000-1000-8000-00805F9B34FB"),
                UUID.fromString("0000FFE1-0000-1000-8000-00805F9B34FB")
            )
        )
    }
}
