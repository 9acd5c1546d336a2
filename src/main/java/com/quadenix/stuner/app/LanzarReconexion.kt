package com.quadenix.stuner.app

import android.os.SystemClock
import androidx.compose.runtime.snapshotFlow
import com.quadenix.stuner.ecu.EstadoSesion
import com.quadenix.stuner.ecu.PlanReconexion
import com.quadenix.stuner.registros.Nivel
import com.quadenix.stuner.avisos.NivelAviso
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.CancellationException
import com.quadenix.stuner.datos.FalloClaro
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/** El trabajo de reconexión sola que lanza [EstadoApp.lanzarReconexion]: repite intentos mientras
 *  el plan del caso lo permita y decide si repetir. */
internal suspend fun EstadoApp.reconectar(
    caso: PlanReconexion.Caso,
    e: Equipo,
    nombre: String,
    generacion: Int,
    anterior: Equipo?,
) {
    val trabajo = currentCoroutineContext()[Job]
    coroutineScope launch@{
        // The job is kept so the cleanup at the end clears the shared state only if no newer
        // reconnection job has replaced this one.
        val job = trabajo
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
                reconexion = EstadoReconexion(caso, e.id, nombre, intento, esperando = pausa > 0L)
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
                reconexion = EstadoReconexion(caso, e.id, nombre, intento, esperando = false)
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

/** Cómo terminó un intento de reconexión. */
internal enum class ResultadoIntento {
    /** La sesión quedó conectada. */
    CONECTADA,
    /** El equipo respondió pero se negó con un motivo claro: reintentar no cambia nada. */
    NO_COMPROBADO,
    /** No abrió o no conectó a tiempo: se puede volver a intentar. */
    FALLIDA,
}

/**
 * Lo que decide si [equipo] se reconecta solo: el ajuste «Conectar sola», la pausa a mano, que sea
 * un módulo de verdad, que sea el último comprobado, y si la app está a la vista o vigila en el
 * fondo ([permitirIntento] = se pregunta para intentar ya, no solo para mostrarlo).
 */
fun EstadoApp.condicionesReconexion(equipo: Equipo, permitirIntento: Boolean): PlanReconexion.Condiciones =
    PlanReconexion.Condiciones(
        conectarSola,
        reconexionPausada,
        equipo.tipo != TipoEquipo.SIMULADA && equipo.tipo != TipoEquipo.ARCHIVO,
        ultimoModulo()?.id == equipo.id,
        aLaVista,
        permitirIntento && vigilarAtras,
    )

/** Se puede intentar con [e] cuando la app está a la vista o vigila en el fondo. */
internal fun EstadoApp.puedeIntentar(e: Equipo): Boolean {
    val condiciones = condicionesReconexion(e, true)
    return condiciones.aLaVista || condiciones.vigilaAtras
}

/**
 * Un intento: abre el enlace con [e] y conecta la sesión, todo en [timeoutMs]. [silencioso] deja
 * el fallo solo en el registro, sin avisar.
 */
internal suspend fun EstadoApp.abrirYConectar(e: Equipo, silencioso: Boolean, timeoutMs: Long): ResultadoIntento {
    val generacion = generacionConexion
    return try {
        withTimeoutOrNull(timeoutMs) {
            val enlace = abrirEquipo(e, false)
            // Una conexión más nueva deja sin efecto a esta.
            if (generacion != generacionConexion) {
                enlace.cerrar()
                return@withTimeoutOrNull ResultadoIntento.FALLIDA
            }
            if (sesion.conectar(enlace, 0L, previa, e.id)) {
                if (e.tipo == TipoEquipo.BLE) leerInfoAlConectar(e, enlace)
                ResultadoIntento.CONECTADA
            } else {
                ResultadoIntento.FALLIDA
            }
        } ?: ResultadoIntento.FALLIDA
    } catch (c: CancellationException) {
        throw c
    } catch (f: FalloClaro) {
        anotar(Nivel.INFO, "conexion", "No reconectó con ${e.nombre}: ${f.message}", null)
        if (!silencioso) avisar(f.message ?: "No se pudo conectar con ${e.nombre}", NivelAviso.ADVERTENCIA)
        ResultadoIntento.NO_COMPROBADO
    } catch (x: Exception) {
        anotar(Nivel.INFO, "conexion", "No reconectó con ${e.nombre}", x)
        if (!silencioso) avisar("No se pudo conectar con ${e.nombre}", NivelAviso.ADVERTENCIA)
        ResultadoIntento.FALLIDA
    }
}

/** Vuelve al equipo de antes del intento fallido, si la sesión no quedó conectada. */
internal fun EstadoApp.restaurarEquipo(anterior: Equipo?) {
    if (!sesion.conectada) equipo = anterior
}
