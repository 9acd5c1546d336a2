package com.quadenix.stuner.app

import android.os.SystemClock
import androidx.compose.runtime.snapshotFlow
import com.quadenix.stuner.ecu.EstadoSesion
import com.quadenix.stuner.ecu.PlanReconexion
import com.quadenix.stuner.registros.Nivel
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/** Lanza el trabajo de reconexión sola: repite intentos mientras el plan
 *  del caso lo permita y decide si repetir. */
internal fun EstadoApp.lanzarReconexion(
    caso: PlanReconexion.Caso,
    e: Equipo,
    nombre: String,
    generacion: Int,
    anterior: Equipo?,
) {
    trabajoReconexion = scope.launch {
        // The job is kept so the cleanup at the end clears the shared state only if no newer
        // reconnection job has replaced this one.
        val job = coroutineContext[Job]
        var ultimo: ResultadoIntento? = null
        try {
            // Pedidos encolados son obsoletos: se vacía el canal.
            while (toqueReconexion.tryReceive().isSuccess) {
            }
            val inicio = SystemClock.elapsedRealtime()
            var intentos = 0
            while (true) {
                val transcurrido = SystemClock.elapsedRealtime() - inicio
                val seguir = when (caso) {
                    // The budget ends at whichever limit comes first: 3 attempts or 10 s when
                    // opening, 40 attempts or 6 min after a drop.
                    PlanReconexion.Caso.AL_ABRIR -> intentos < 3 && transcurrido < 10000L
                    PlanReconexion.Caso.TRAS_CAIDA -> intentos < 40 && transcurrido < 360000L
                }
                if (!seguir) break
                val intento = intentos + 1
                require(intento >= 1) { "Los intentos se cuentan desde 1" }
                // Pausa antes del intento: fija al abrir, creciente tras una caída.
                val pausa = when (caso) {
                    PlanReconexion.Caso.AL_ABRIR ->
                        if (intento == 1) 0L else intentos * 1000L
                    PlanReconexion.Caso.TRAS_CAIDA ->
                        if (intento >= 4) 5000L else minOf(5000L, 1000L shl intentos)
                }
                reconexion = EstadoReconexion(caso, e.id, nombre, intento, enPausa = pausa > 0L)
                if (caso == PlanReconexion.Caso.TRAS_CAIDA) {
                    avisarReconectando(reconexion?.let { it.texto + "." })
                }
                if (pausa > 0L) {
                    // Un toque de «Reconectar» corta la pausa.
                    withTimeoutOrNull(pausa) { toqueReconexion.receive() }
                }
                // Espera a que el equipo pueda intentarse.
                snapshotFlow { puedeIntentar(e) }.first { it }
                if (sesion.conectada) return@launch
                val condiciones = condicionesReconexion(e, permitirIntento = true)
                val motivo = when {
                    !condiciones.encendida -> "«Conectar sola al abrir» está apagado"
                    condiciones.pausada ->
                        "se desconectó a mano: espera a que se conecte a mano otra vez"
                    !condiciones.equipoReal -> "no es un módulo (ECU simulada o mapa sin ECU)"
                    !condiciones.comprobado -> "no es el último módulo SpeedTech comprobado"
                    else -> null
                }
                if (motivo != null) {
                    anotar(Nivel.INFO, "conexion",
                        "Deja de reconectar sola: $motivo", null)
                    if (caso == PlanReconexion.Caso.TRAS_CAIDA) {
                        avisarReconectando(null)
                    }
                    return@launch
                }
                reconexion = EstadoReconexion(caso, e.id, nombre, intento, enPausa = false)
                // Se prepara la conexión antes del intento.
                prepararConexion(e)
                val espera = when (caso) {
                    PlanReconexion.Caso.AL_ABRIR ->
                        maxOf(3000L, 10000L - (SystemClock.elapsedRealtime() - inicio))
                    PlanReconexion.Caso.TRAS_CAIDA -> 15000L
                }
                val resultado = abrirYConectar(e, silencioso = true, timeoutMs = espera)
                ultimo = resultado
                // The count goes up only after an attempt finishes, so the log reports attempts
                // actually made.
                intentos = intento
                if (resultado == ResultadoIntento.CONECTADA ||
                    resultado == ResultadoIntento.NO_COMPROBADO
                ) {
                    // NO_COMPROBADO also ends the retries, but it is still logged as not having
                    // come back.
                    break
                }
                if (caso == PlanReconexion.Caso.AL_ABRIR &&
                    sesion.estado.value !is EstadoSesion.Desconectada
                ) {
                    // When opening, a failed attempt is disconnected so the next one starts from
                    // Desconectada.
                    sesion.desconectar()
                }
            }
            if (ultimo != ResultadoIntento.CONECTADA) {
                anotar(Nivel.INFO, "conexion",
                    "Reconexión sola ($caso): ${e.nombre} no volvió en $intentos intentos", null)
                if (caso == PlanReconexion.Caso.TRAS_CAIDA) {
                    avisarReconectando("No volvió sola: revisa la llave y toca «Reconectar».")
                }
            }
        } finally {
            // Al abrir sin éxito, y si nada más cambió la conexión, se vuelve al equipo de antes.
            if (caso == PlanReconexion.Caso.AL_ABRIR && ultimo != ResultadoIntento.CONECTADA &&
                generacion == generacionConexion
            ) {
                // NonCancellable lets the restore finish even when this job ends by cancellation.
                withContext(NonCancellable) { restaurarEquipo(anterior) }
            }
            // Solo se limpia si este sigue siendo el trabajo vigente.
            if (trabajoReconexion === job) {
                trabajoReconexion = null
                reconexion = null
            }
        }
    }
}
