/*
 * Turns a numeric action code into the matching tap behaviour on the shared app state: closing the
 * sheet, navigating, opening the store link, burning, undo, markers, recording, a haptic tick or
 * opening editor sheets. Each instance is bound to one code when it is built, and every call
 * repeats that one action. Most codes work only on `EstadoApp`, so anything the action changes is
 * visible to every screen that reads the same state.
 */
package com.quadenix.stuner.app.pantallas

import android.os.VibrationEffect
import androidx.compose.runtime.internal.composableLambdaInstance
import com.quadenix.stuner.app.AppLambda5
import com.quadenix.stuner.app.Destino
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.EstadoQuemar3
import com.quadenix.stuner.ecu.MemoriaEcu
import kotlinx.coroutines.launch

/**
 * Codes 0 to 28 have their own branches, and several share behaviour. Any other value, including a
 * negative one, falls to the final branch.
 */
class TablaLambda11(private val app: EstadoApp, private val id: Int) : () -> Unit {
    override fun invoke() {
        val destinoAcct = Destino.Cuenta
        val destinoPremium = Destino.Premium
        when (id) {
            // Setting `hoja` to null is how every branch here closes the bottom sheet.
            0 -> this.app.hoja = null
            1 -> this.app.ir(destinoAcct)
            2 -> this.app.ir(destinoPremium)
            3 -> {
                // The sheet is cleared before the external link opens, so it is gone when the user
                // comes back.
                this.app.hoja = null
                this.app.plataforma.abrirEnlace("https://tienda.example/premium")
            }

            4 -> {
                this.app.hoja = null
                this.app.ir(destinoAcct)
            }

            5 -> this.app.hoja = null
            6 -> this.app.atras()
            7 -> this.app.plataforma.abrirEnlace("https://tienda.example/premium")
            8 -> this.app.ir(destinoAcct)
            9 -> this.app.ir(destinoAcct)
            10 -> this.app.ir(destinoPremium)
            11 -> this.app.plataforma.abrirEnlace("https://tienda.example/premium")
            12 -> this.app.atras()
            13 -> this.app.desconectar()
            14 -> {
                // Outside tuning mode the tap only asks to switch modes (`pedirAfinacion` with
                // true), and nothing is burned until a later tap finds `enAfinacion` true.
                if (!this.app.enAfinacion) {
                    pedirAfinacion(this.app, true)
                } else {
                    val lb = AppLambda5(10)
                    val motivoNoCambiar: String? = this.app.motivoNoCambiar(
                        true,
                        "Pasa a modo Afinación para quemar. Quemar no pide ST Premium.",
                        true
                    )
                    // A non-null reason means the change is blocked: the user is told why and no
                    // coroutine starts.
                    if (motivoNoCambiar != null) {
                        this.app.avisarNoCambiar(
                            motivoNoCambiar,
                            "Pasa a modo Afinación para quemar. Quemar no pide ST Premium.",
                            true
                        )
                    } else {
                        // The connection is read at tap time and handed to the burn coroutine,
                        // which runs in `app.alcance`, so this call returns at once.
                        val conexion = this.app.sesion.conexion
                        this.app.alcance.launch(block = EstadoQuemar3(this.app, conexion, lb, null, 0))
                    }
                }
            }

            15 -> this.app.deshacer()
            16 -> {
                // Passes the session's current data reason so the explanation matches what the
                // board is showing now.
                explicarTablero(this.app, this.app.sesion.motivoDatos)
            }

            17 -> this.app.atras()
            18 -> {
                this.app.marcar("Marca")
                this.app.avisar("Marca puesta", null)
            }

            19 -> this.app.iniciarGrabacion()
            20 -> this.app.atras()
            21 -> this.app.atras()
            22 -> {
                val definicion = this.app.sesion.definicion
                // Without a loaded definition the tap does nothing, because no blank memory can be
                // built to hold the pages.
                if (definicion != null) {
                    // The copy needs `ecu.paginas` to have at least as many pages as `alConectar`,
                    // each at least as long as its source, or `copyInto` throws.
                    val ecu = MemoriaEcu(definicion)
                    // Copia las páginas leídas al conectar sobre una memoria nueva
                    this.app.sesion.alConectar.forEachIndexed { indice, pagina ->
                        pagina.copyInto(ecu.paginas[indice])
                    }
                    abrirRespaldo(
                        this.app,
                        "Como estaba al conectar",
                        ecu,
                        null,
                        null
                    )
                }
            }

            23 -> this.app.deshacer()
            // Gives a one-shot 20 ms tick at default strength, only on devices that report a
            // vibrator.
            24 -> if (this.app.plataforma.tieneVibracion) {
                val plataforma = this.app.plataforma
                try {
                    plataforma.vibrador().vibrate(
                        VibrationEffect.createOneShot(
                            20L,
                            VibrationEffect.DEFAULT_AMPLITUDE
                        )
                    )
                } catch (e: Throwable) {
                    // Si el vibrador falla, simplemente no se vibra
                }
            }

            25 -> this.app.atras()
            26 -> this.app.atras()
            27 -> {
                // The board is read when the tap happens, and the sheet is built around that
                // instance in mode 1. Code 28 does the same in mode 0.
                val tablero = this.app.tablero
                this.app.hoja = composableLambdaInstance(
                    2095764562,
                    true,
                    TableroEditarLambda1(this.app, tablero, 1)
                )
            }

            28 -> {
                val tablero = this.app.tablero
                this.app.hoja = composableLambdaInstance(
                    142489894,
                    true,
                    TableroEditarLambda1(this.app, tablero, 0)
                )
            }

            else -> {
                // Closes any open sheet before navigating, so the new screen does not open
                // underneath it.
                this.app.hoja = null
                this.app.ir(Destino.ShiftLight)
            }
        }
    }
}
