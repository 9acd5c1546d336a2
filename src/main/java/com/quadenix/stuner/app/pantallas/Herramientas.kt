package com.quadenix.stuner.app.pantallas

import android.content.ContentResolver
import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.provider.Settings
import androidx.compose.runtime.MutableState
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.ecu.Ejes
import com.quadenix.stuner.ecu.LecturaRegistrador
import com.quadenix.stuner.ecu.ResultadoCambio
import com.quadenix.stuner.ini.Registrador
import com.quadenix.stuner.registros.Nivel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.delay

/**
 * Arranca el registrador y, mientras la pantalla siga activa, lee sus datos cada 250 ms.
 * Al terminar, por cualquier motivo, se hace la limpieza sin poder ser cancelada.
 */
internal suspend fun CoroutineScope.capturarRegistrador(
    app: EstadoApp,
    registrador: Registrador?,
    capturando: MutableState<Boolean>,
    esperando: MutableState<Boolean>,
    lectura: MutableState<LecturaRegistrador?>,
) {
    // A failed start shows a notice and clears the flag before the try, so no cleanup is sent.
    if (capturando.value && registrador != null) {
        (app.sesion.mandarRegistrador(registrador.inicio) as? ResultadoCambio.Error)
            ?.let { app.avisar("Registrador: ${it.mensaje}", null); capturando.value = false; return }
    } else {
        return
    }
    try {
        while (isActive) {
            esperando.value = !app.sesion.registradorListo(registrador)
            // Reads only when the registrador reports ready, which keeps the last reading while
            // waiting.
            if (!esperando.value) lectura.value = app.sesion.leerRegistrador(registrador)
            delay(250)
        }
    } catch (ce: CancellationException) {
        // Rethrown so that a normal stop is not reported as a failure and does not clear the
        // capture flag.
        throw ce
    } catch (e: Exception) {
        app.anotar(Nivel.ERROR, "registrador", "La captura se detuvo", e)
        app.avisar(
            Ejes.textoParaPersona(e, "La captura se detuvo: la ECU no contestó. Revisa la conexión y vuelve a capturar."),
            null,
        )
        capturando.value = false
    } finally {
        // The coroutine is usually already cancelled here, so the suspend call needs
        // NonCancellable to run. It runs after a normal stop and after an error, but not after the
        // early returns above.
        withContext(NonCancellable) { app.mandarRegistradorPlano(registrador) }
    }
}

/**
 * Emite la escala de duración de animaciones del sistema cada vez que el canal avisa de un
 * cambio. El observador queda registrado solo mientras dura la recolección.
 */
internal suspend fun FlowCollector<Float>.observarEscalaAnimacion(
    resolver: ContentResolver, uri: Uri, observer: ContentObserver,
    channel: Channel<Unit>, context: Context,
) {
    resolver.registerContentObserver(uri, false, observer)
    try {
        for (unused in channel) {
            // Falls back to 1f when the setting is missing.
            val escala = Settings.Global.getFloat(context.contentResolver, "animator_duration_scale", 1f)
            emit(escala)
        }
    } finally {
        // In finally, so a cancelled collector still unregisters the observer.
        resolver.unregisterContentObserver(observer)
    }
}
