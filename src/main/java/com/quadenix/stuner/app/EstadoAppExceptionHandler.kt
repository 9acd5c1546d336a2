package com.quadenix.stuner.app

import com.quadenix.stuner.avisos.NivelAviso
import com.quadenix.stuner.ecu.Ejes
import com.quadenix.stuner.registros.Nivel
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Red de seguridad del scope del estado: una coroutine hija que falla SIN
 * try/catch propio queda anotada en el registro y se avisa al usuario.
 */
internal class EstadoAppExceptionHandler(private val app: EstadoApp) :
    AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {
    /**
     * The coroutines library calls this only for exceptions no coroutine caught. Cancellation
     * never reaches it.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // The error is logged first so the shared log already contains it.
        app.anotar(
            Nivel.ERROR,
            "app",
            "Error inesperado en una tarea",
            exception,
        )
        val texto = "Algo falló dentro de la app. Quedó anotado en el registro de errores; puedes enviarlo desde Ajustes."
        // Both branches show the same text. Only new-style notices add the report-sharing action.
        if (app.avisosNuevos) app.notificar(
            Ejes.deMensaje(texto, NivelAviso.ADVERTENCIA).copy(
                boton = "Enviar reporte",
                accion = { app.compartirRegistro() },
            )
        ) else app.avisar(texto, NivelAviso.ADVERTENCIA)
    }
}
