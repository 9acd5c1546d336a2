package com.quadenix.stuner.app

import androidx.compose.runtime.snapshotFlow
import com.quadenix.stuner.avisos.NivelAviso
import com.quadenix.stuner.registros.Nivel
import com.quadenix.stuner.registros.EnvioErrores
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull

/** Manda la cola de errores cuando el envío está encendido y hay errores
 *  pendientes. Si mandar falla, lo anota y reintenta en un minuto. */
internal class VigilanciaEnvioErrores(
    private val app: EstadoApp,
    private val envio: EnvioErrores,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val nuevosErrores = app.nuevosErrores
        val plataforma = app.plataforma
        while (true) {
            // Espera a que el envío esté encendido y la cola tenga errores.
            combine(snapshotFlow { app.enviarErrores }, nuevosErrores) { encendido, _ ->
                encendido && !synchronized(app.colaErrores.candado) { app.colaErrores.lista.isEmpty() }
            }.first { it }
            // The saved preference makes this notice appear only once.
            if (plataforma.preferencia("errores.avisado") == null) {
                plataforma.guardarPreferencia("errores.avisado", "si")
                app.avisar(
                    "STuner manda los errores a Ferrovent, sin datos personales. Puedes apagarlo en Ajustes.",
                    NivelAviso.INFORMACION,
                )
            }
            // Read before sending, so errors that arrive during the send still count as new and
            // end the wait below.
            val visto = nuevosErrores.value
            val hastaCuando = try {
                envio.mandar { app.enviarErrores }
            } catch (e: CancellationException) {
                // Cancellation must propagate so the loop stops instead of logging and retrying.
                throw e
            } catch (e: Exception) {
                app.anotar(Nivel.AVISO, "errores", "No se pudo mandar la cola de errores", e)
                // After a failure, retry one minute from now.
                System.currentTimeMillis() + 60_000
            }
            // A null deadline means none. Clamped to 1 s–6 h, so a past deadline still waits 1 s
            // and null waits 6 h.
            val atrasMs = ((hastaCuando ?: Long.MAX_VALUE) - System.currentTimeMillis())
                .coerceIn(1_000L, 6 * 60 * 60_000L)
            // Espera a que lleguen errores nuevos, o a que toque reintentar.
            withTimeoutOrNull(atrasMs) { nuevosErrores.first(DistintoDeVisto(visto)) }
        }
    }
}
