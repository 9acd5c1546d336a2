package com.quadenix.stuner.android

import android.bluetooth.BluetoothSocket
import com.quadenix.stuner.protocolo.Enlace
import com.quadenix.stuner.protocolo.EnlaceCerrado
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

/**
 * [Enlace] sobre un [BluetoothSocket] SPP. Toda E/S bloqueante corre en
 * `Dispatchers.IO`. Las cancelaciones del Job cortan el sondeo de
 * `available()` gracias al `ensureActive()` del bucle de [leer].
 */
class EnlaceSpp @Throws(IOException::class) constructor(
    private val socket: BluetoothSocket,
    override val nombre: String,
) : Enlace {
    /**
     * Streams are fetched once here, so the constructor may throw IOException.
     */
    private val entrada = socket.inputStream
    internal val salida = socket.outputStream

    override suspend fun escribir(datos: ByteArray) = withContext(Dispatchers.IO) {
        try {
            salida.write(datos)
            salida.flush()
        } catch (e: IOException) {
            // Un fallo al escribir es un cable cortado: EnlaceCerrado, con el error de origen.
            throw EnlaceCerrado("Se cortó el Bluetooth con $nombre", e, true)
        }
    }

    override suspend fun leer(destino: ByteArray, desde: Int, cantidad: Int): Int =
        withContext(Dispatchers.IO) {
            try {
                while (true) {
                    coroutineContext.ensureActive()
                    val disponibles = entrada.available()
                    if (disponibles > 0) {
                        // Capping at available() keeps read from blocking, so cancellation is
                        // rechecked each round; with 10 available and 64 requested, up to 10
                        // return.
                        return@withContext entrada.read(
                            destino,
                            desde,
                            minOf(disponibles, cantidad),
                        )
                    }
                    // Polls every 2 ms; delay is cancellable and frees the IO thread while
                    // waiting.
                    delay(2)
                }
            } catch (e: IOException) {
                // flujo roto: se informa como fin de datos
            }
            -1
        }

    override suspend fun descartar() = withContext(Dispatchers.IO) {
        try {
            val basura = ByteArray(256)
            // Drains only bytes already arrived; later ones stay for the next read.
            while (entrada.available() > 0) entrada.read(basura)
        } catch (e: IOException) {
            // irrelevante: es basura por definición
        }
    }

    override suspend fun cerrar() = withContext(Dispatchers.IO) {
        try {
            socket.close()
        } catch (e: IOException) {
            // ya cerrado
        }
    }
}
