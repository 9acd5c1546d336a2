/*
 * Collects suspend blocks chosen by classId. Each instance holds up to two captured values, app
 * and giro, which each branch casts to the types it needs, and it also receives the call argument
 * valor. The secondary constructor leaves app null for branches that use only giro and valor. The
 * blocks cover setting screen orientation, swapping a cursor animation job, registering a
 * lifecycle observer, opening and writing a Bluetooth RFCOMM link, parsing MSQ and axis text,
 * refreshing log listings and saving the pager page. Passing values of the wrong type for the
 * chosen id makes a cast fail.
 */
package com.quadenix.stuner.app

import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import androidx.compose.foundation.pager.DefaultPagerState
import androidx.compose.foundation.text.input.internal.CursorAnimationState
import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScopeImpl
import com.quadenix.stuner.android.EnlaceSpp
import com.quadenix.stuner.android.PlataformaAndroid
import com.quadenix.stuner.datos.FalloClaro
import com.quadenix.stuner.ecu.DatosVivos
import com.quadenix.stuner.ecu.Ejes
import com.quadenix.stuner.ecu.Msq
import com.quadenix.stuner.ini.DefinicionIni
import com.quadenix.stuner.ini.FuenteIni
import com.quadenix.stuner.medidor.MedidorDesempeno
import com.quadenix.stuner.protocolo.EnlaceCerrado
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch

/** Bloques suspendidos de la app; [classId] elige cuál se ejecuta. */
class AppSTunerSuspension(
    private val app: Any?,
    private val giro: Any?,
    private val classId: Int,
) : suspend (Any?) -> Any? {

    constructor(giro: Any?, classId: Int) : this(null, giro, classId)

    override suspend fun invoke(valor: Any?): Any? {
        return when (classId) {
            0 -> {
                val plataforma = (app as EstadoApp).plataforma
                val giro = this.giro as Giro
                val actividad: Activity = plataforma.actividad
                // This when over Giro has no else branch, so adding a Giro value forces a new
                // mapping here. The orientation is written only when it differs from the current
                // request.
                val orientacion = when (giro) {
                    Giro.AUTOMATICO -> -1
                    Giro.HORIZONTAL -> 6
                }
                if (actividad.requestedOrientation != orientacion) {
                    actividad.requestedOrientation = orientacion
                }
                Unit
            }
            1 -> {
                val scope = valor as CoroutineScope
                val cursorAnimationState = giro as CursorAnimationState
                // The previous job is taken out and the slot is cleared first; the new coroutine's
                // only work is to cancel that job and wait for it to finish.
                val anterior = cursorAnimationState.animationJob.getAndSet(null) as Job?
                val atomicReference = cursorAnimationState.animationJob
                val animacion = scope.launch {
                    anterior?.cancelAndJoin()
                }
                while (true) {
                    // The loop returns true once this job is stored in the empty slot, and false
                    // as soon as it finds another job already there; it retries only while the
                    // slot still reads null.
                    if (atomicReference.compareAndSet(null, animacion)) {
                        return true
                    }
                    // Otro hilo ya dejó su trabajo: este no se guarda
                    if (atomicReference.get() != null) {
                        return false
                    }
                }
                @Suppress("UNREACHABLE_CODE")
                Unit
            }
            2 -> {
                val scope = valor as CoroutineScope
                val lifecycleScope = giro as LifecycleCoroutineScopeImpl
                val lifecycle = lifecycleScope.lifecycle
                // When the lifecycle is at least INITIALIZED, the scope registers itself as an
                // observer; otherwise, the calling coroutine's Job is cancelled.
                if (lifecycle.currentState >= Lifecycle.State.INITIALIZED) {
                    lifecycle.addObserver(lifecycleScope)
                } else {
                    scope.coroutineContext[Job]?.cancel(null)
                }
                Unit
            }
            3 -> {
                val nombre = app as String
                val dispositivo = giro as BluetoothDevice
                val spp = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
                // Formas de abrir el socket, en orden de preferencia
                val intentos = listOf<() -> BluetoothSocket>(
                    { dispositivo.createRfcommSocketToServiceRecord(spp) },
                    { dispositivo.createInsecureRfcommSocketToServiceRecord(spp) },
                    {
                        // The third attempt reaches createRfcommSocket through reflection and
                        // passes it the argument 1.
                        dispositivo.javaClass
                            .getMethod("createRfcommSocket", Int::class.javaPrimitiveType)
                            .invoke(dispositivo, 1) as BluetoothSocket
                    },
                )
                // ultimoError keeps only the latest failure, whether the socket factory threw or
                // connect failed, and it becomes the cause of FalloClaro.
                var ultimoError: Exception? = null
                // Attempts run in order, and the first socket that connects is wrapped in
                // EnlaceSpp and returned. A socket whose connect fails is closed, with close
                // errors ignored, before the next attempt.
                for (intento in intentos) {
                    val socket = try {
                        intento()
                    } catch (e: Exception) {
                        ultimoError = e
                        continue
                    }
                    try {
                        socket.connect()
                        return EnlaceSpp(socket, nombre)
                    } catch (e: IOException) {
                        ultimoError = e
                        try {
                            socket.close()
                        } catch (ignorar: IOException) {
                        }
                    }
                }
                // Reached only when all three attempts fail, so ultimoError holds the last
                // attempt's exception.
                throw FalloClaro(
                    "No se pudo conectar con " + nombre + ". " + "¿Está encendida la ECU y cerca el teléfono? " + "Si le cambiaron el PIN, quítala en los ajustes de Bluetooth del " + "teléfono y emparéjala de nuevo con el de la etiqueta.",
                    ultimoError
                )
            }
            4 -> {
                val enlace = app as EnlaceSpp
                val salida = enlace.salida
                try {
                    // An IOException from either write or flush is rethrown as EnlaceCerrado,
                    // which names the device and keeps the original exception as its cause.
                    salida.write(giro as ByteArray)
                    salida.flush()
                } catch (e: IOException) {
                    throw EnlaceCerrado("Se cortó el Bluetooth con " + enlace.nombre, e, true)
                }
                Unit
            }
            5 -> {
                val definicion = app as DefinicionIni
                val texto = giro as String
                // The parsed result from Msq.leer becomes the block's return value.
                Msq.leer(null, definicion, texto)
            }
            6 -> {
                val estado = app as EstadoApp
                val captura = giro as MedidorDesempeno
                // The meter starts only if the captured instance is still the current one, so a
                // block left over from a replaced MedidorDesempeno does nothing.
                if (estado.medidor == captura) {
                    estado.empezarMedidor()
                }
                Unit
            }
            7 -> {
                // Returns true when a snapshot exists and is a different object from giro. It
                // compares identity (!==) and not equality, so an equal but new snapshot still
                // counts as changed.
                val vivos = valor as DatosVivos?
                vivos != null && vivos !== giro as DatosVivos
            }
            8 -> {
                val estado = app as EstadoApp
                val carpeta = estado.carpeta("registros")
                val plataforma: PlataformaAndroid = estado.plataforma
                // When carpeta("registros") resolves to the plain name, there is no second listing
                // to merge; otherwise, the listing of "registros" is appended after the resolved
                // folder's listing.
                val anteriores = if (carpeta == "registros") emptyList() else plataforma.listar("registros")
                @Suppress("UNCHECKED_CAST")
                val registros = giro as MutableState<Any?>
                val lista = plataforma.listar(estado.carpeta("registros"))
                registros.value = lista.plus(anteriores)
                Unit
            }
            9 -> {
                val estado = app as EstadoApp
                val pagerState = giro as DefaultPagerState
                // Copies the pager's current page into paginaTablero, so the dashboard page can be
                // read back from app state.
                estado.paginaTablero = pagerState.currentPage
                Unit
            }
            else -> {
                // When leer returns null, the block returns null without calling Ejes.leer.
                val texto = (app as FuenteIni).leer.invoke() as String?
                if (texto != null) {
                    @Suppress("UNCHECKED_CAST")
                    val nombres = giro as Map<String, Boolean>
                    Ejes.leer(texto, nombres)
                } else {
                    null
                }
            }
        }
    }
}
