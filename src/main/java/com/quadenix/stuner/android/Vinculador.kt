/*
 * Pairs a Bluetooth device using a PIN and then opens a BLE session with it. vincular registers a
 * temporary broadcast receiver for pairing requests and bond-state changes, starts createBond, and
 * waits up to timeoutMs on a CompletableDeferred that the receiver completes; the receiver is
 * unregistered in a finally block. abrir connects GATT on the main thread, waits up to 12 s,
 * passes the module service, link, device and context to EmparejeModulo.abrir, and stores the
 * result on the link. If anything in abrir throws, the link is closed and the exception is
 * rethrown.
 */
package com.quadenix.stuner.android

import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import com.quadenix.stuner.datos.FalloClaro
import com.quadenix.stuner.modulo.EmparejeModulo
import com.quadenix.stuner.modulo.PoliticaModulos
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/** Emparejamiento Bluetooth con PIN y apertura del enlace BLE con el módulo. */
object Vinculador {

    /**
     * Outcome of vincular: Hecho once bonded, or Error carrying a message ready to show the user.
     */
    sealed class Resultado {
        data object Hecho : Resultado()
        data class Error(val mensaje: String) : Resultado()
    }

    /** ¿Está ya emparejado? Si no, lo empareja con el PIN. Si el intento falla (PIN incorrecto,
     *  sin respuesta…) devuelve `Error` con el motivo. */
    suspend fun vincular(
        context: Context, device: BluetoothDevice, pin: String, timeoutMs: Long
    ): Resultado {
        // An already bonded device returns at once, with no receiver registered and no bond
        // attempt.
        if (device.bondState == BluetoothDevice.BOND_BONDED) return Resultado.Hecho

        // The first complete call decides the result; later complete calls return false and are
        // ignored.
        val fin = CompletableDeferred<Resultado>()

        val receptor = object : BroadcastReceiver() {
            override fun onReceive(ctx: Context, intent: Intent) {
                // API 33 and up use the typed getParcelableExtra, older versions the deprecated
                // one; a broadcast without a device is ignored.
                val dev: BluetoothDevice = (if (Build.VERSION.SDK_INT >= 33)
                    intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothDevice::class.java) else
                    @Suppress("DEPRECATION") intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE))
                    ?: return
                // These broadcasts cover every device, so the address check keeps another device's
                // pairing from completing this wait.
                if (dev.address != device.address) return
                when (intent.action) {
                    BluetoothDevice.ACTION_PAIRING_REQUEST -> {
                        // The -1 default means a request with no variant matches neither case and
                        // is left to the system.
                        val variante = intent.getIntExtra(
                            BluetoothDevice.EXTRA_PAIRING_VARIANT,
                            -1,
                        )
                        // Petición de PIN (0) o de clave numérica (1): se responde solo con el PIN.
                        if (variante == BluetoothDevice.PAIRING_VARIANT_PIN ||
                            variante == 1
                        ) {
                            // Failures of both calls are swallowed, so the outcome is only learnt
                            // from a later bond-state broadcast or from the timeout.
                            runCatching { dev.setPin(pin.toByteArray(Charsets.US_ASCII)) }
                            runCatching { abortBroadcast() }  // suprime la confirmación del OS
                        }
                    }
                    BluetoothDevice.ACTION_BOND_STATE_CHANGED -> {
                        val estado = intent.getIntExtra(
                            BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE,
                        )
                        // The previous state separates a failed attempt, BONDING to NONE, from
                        // other transitions to NONE, which are ignored and leave the wait to the
                        // timeout.
                        val previo = intent.getIntExtra(
                            BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_NONE,
                        )
                        when (estado) {
                            BluetoothDevice.BOND_BONDED -> {
                                fin.complete(Resultado.Hecho)
                            }
                            BluetoothDevice.BOND_NONE ->
                                if (previo == BluetoothDevice.BOND_BONDING) {
                                    // The reason extra is read by its string key; when it is
                                    // absent, -1 selects the generic message.
                                    val codigo = intent.getIntExtra(
                                        "android.bluetooth.device.extra.REASON", -1,
                                    )
                                    fin.complete(
                                        Resultado.Error(
                                            // 1: fallo de autenticación (PIN incorrecto)
                                            if (codigo == 1)
                                                "Ese PIN no es el de este módulo. Con el correo " +
                                                    "de tu compra no hace falta: los MINI BT de " +
                                                    "tu cuenta se emparejan solos."
                                            else
                                                "No se pudo emparejar. Si la ECU ya estaba en " +
                                                    "este teléfono con otro PIN, quítala en los " +
                                                    "ajustes de Bluetooth y vuelve a intentar.",
                                        ),
                                    )
                                }
                        }
                    }
                }
            }
        }

        // The filter takes both actions handled above; its priority sits one below
        // SYSTEM_HIGH_PRIORITY.
        val filtro = IntentFilter().apply {
            addAction(BluetoothDevice.ACTION_PAIRING_REQUEST)
            addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
            // prioridad alta para llegar antes que el receptor del sistema
            priority = IntentFilter.SYSTEM_HIGH_PRIORITY - 1
        }
        // API 33 and up need an explicit export flag at registration; older versions use the
        // two-argument overload.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receptor, filtro, Context.RECEIVER_EXPORTED)
        } else {
            context.registerReceiver(receptor, filtro)
        }

        // The receiver is registered before createBond so no early broadcast is missed; an
        // exception from createBond counts as false.
        val lanzado = runCatching { device.createBond() }.getOrDefault(false)
        return try {
            if (!lanzado) {
                Resultado.Error(
                    "No se pudo emparejar. Si la ECU ya estaba en este teléfono con otro PIN, " +
                        "quítala en los ajustes de Bluetooth y vuelve a intentar.",
                )
            } else {
                // A timeout gives null, which maps to the no-response error.
                withTimeoutOrNull(timeoutMs) { fin.await() }
                    ?: Resultado.Error(
                        "La ECU no respondió. ¿Está encendida la llave y el teléfono cerca?",
                    )
            }
        } finally {
            // Wrapped in runCatching so a failed unregister cannot replace the returned result or
            // a pending exception.
            runCatching { context.unregisterReceiver(receptor) }
        }
    }

    /** Conecta por BLE con el módulo y abre la sesión; si algo falla, cierra el enlace. */
    suspend fun abrir(
        context: Context, device: BluetoothDevice, nombre: String,
        pin: String?, modulos: PoliticaModulos, codigo: String?,
        saltarNiladrones: Boolean, progreso: ((String) -> Unit)?,
    ): EnlaceBle {
        // Created outside the try so the catch block can close it.
        val enlace = EnlaceBle(nombre)
        return try {
            // la conexión GATT se abre en el hilo principal
            withContext(Dispatchers.Main) { enlace.conectarBle(device, context) }
            // Cancellation is rethrown unchanged so coroutine cancellation still propagates; any
            // other exception is wrapped in FalloClaro with the original as its cause.
            val conectado = try {
                withTimeoutOrNull(12_000) { enlace.esperarConexion() }
            } catch (ex: CancellationException) {
                throw ex
            } catch (ex: Exception) {
                throw FalloClaro(
                    "No se pudo conectar con $nombre. Gira la llave a ON, acerca el teléfono y " +
                        "vuelve a intentar.", ex,
                )
            }
            // Null here means the 12 000 ms timeout elapsed before esperarConexion returned.
            if (conectado == null) {
                throw FalloClaro(
                    "No se pudo conectar con $nombre: no contestó en 12 s. " +
                        "¿Está la llave en ON?", null,
                )
            }

            // gatt can be null if the link dropped after connecting, which is reported as a cut
            // connection.
            val gatt = enlace.gatt ?: throw FalloClaro("Se cortó el Bluetooth con $nombre", null)
            // The PIN goes in as clave, the device address as identificador and saltarNiladrones
            // as permitirEmparejar; each progress step is reduced to its texto for the optional
            // callback.
            enlace.modulo = EmparejeModulo.abrir(
                repo = PuenteModulo(
                    gatt.getService(EnlaceBle.SERVICIO_SPEEDTECH), enlace, device, context,
                ),
                clave = pin,
                identificador = device.address,
                politica = modulos,
                serieQr = codigo,
                permitirEmparejar = saltarNiladrones,
                progreso = { paso -> progreso?.invoke(paso.texto) },
                puerto = { enlace.abrirPuerto() },
            )
            enlace
        } catch (ex: Exception) {
            // Every exception, FalloClaro and cancellation included, closes the link before
            // rethrowing, so the caller receives the link only on success.
            enlace.cerrar()
            throw ex
        }
    }
}
