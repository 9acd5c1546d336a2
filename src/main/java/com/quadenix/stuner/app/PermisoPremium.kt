package com.quadenix.stuner.app

import android.os.SystemClock
import com.quadenix.stuner.avisos.AvisoApp
import com.quadenix.stuner.avisos.NivelAviso
import com.quadenix.stuner.avisos.Timbre
import kotlinx.coroutines.delay

/**
 * La capa de "permiso premium": la cuenta, los avisos con sonido y el
 * botón atrás.
 * [actualizarCuenta] revalida la cuenta; [vigilarAvisos] toca el timbre
 * según los [avisos] del erizo; [vigilarAtras] pasa el "atrás" a la
 * plataforma.
 */
class PermisoPremium(private val app: EstadoApp) {
    suspend fun actualizarCuenta() {
        // Revalida la cuenta. Si falla, el error se ignora.
        runCatching {
            app.cuenta.actualizar()
        }
    }
    suspend fun vigilarAvisos(avisos: List<AvisoApp>) {
        // Lo NUEVO suena una vez. El PELIGRO que sigue vivo repite cada 3 s
        // y, cuando ya no queda ninguno, el timbre se calla.
        val t = app.timbre
        while (true) {
            val ahora = SystemClock.elapsedRealtime()
            val avisosVistos = t.pasados
            val conocidos = t.conocidos
            val nuevos = avisos.filter { it.id !in conocidos && !it.discreto }
            // Ids no longer in the list are forgotten, so an aviso that leaves and comes back
            // counts as new and sounds again. Discreto avisos never enter this set.
            conocidos.retainAll(avisos.map { it.id }.toSet())
            conocidos.addAll(nuevos.map { it.id })
            // Peligros vivos que en la pasada anterior ya habían terminado.
            val peligros = avisos.filter { it.nivel == NivelAviso.PELIGRO && it.sigue && !it.discreto }
            // Must be read before the clear below: the set still holds the PELIGRO ids that had
            // ended on the previous pass.
            val peligroRecienNacido = peligros.any { it.id in avisosVistos }
            avisosVistos.clear()
            avisosVistos.addAll(
                avisos.filter { it.nivel == NivelAviso.PELIGRO && !it.sigue }.map { it.id },
            )
            val wasPeligroSino = t.peligroActivo
            val activoAhora = peligros.isNotEmpty()
            t.peligroActivo = activoAhora
            // Había un peligro y ya no hay ninguno: hay que callar.
            t.callar = wasPeligroSino && !activoAhora
            if (!activoAhora) t.peligroMs = null
            // Mientras suena el peligro, no suena nada más.
            val enDescargaPeligro = activoAhora &&
                t.peligroMs?.let { ahora - it < Timbre.DURA_PELIGRO_MS } == true

            // PELIGRO gana si hay alguno nuevo, si volvió uno que había
            // terminado o si toca repetir el que sigue vivo. Si no, el nivel
            // más alto de lo nuevo, con al menos 1 s desde el último tono.
            val porTocar = when {
                nuevos.any { it.nivel == NivelAviso.PELIGRO } -> NivelAviso.PELIGRO
                peligroRecienNacido -> NivelAviso.PELIGRO
                // Repeat every 3 s: with peligroMs 10_000 it rings again at 13_000 or later.
                activoAhora && (t.peligroMs == null || ahora - t.peligroMs!! >= 3_000L) -> NivelAviso.PELIGRO
                enDescargaPeligro -> null
                else -> nuevos.minByOrNull { it.nivel.ordinal }?.nivel
                    ?.takeIf { t.ultimoMs == null || ahora - t.ultimoMs!! >= 1_000L }
            }
            porTocar?.let { nivel ->
                if (nivel == NivelAviso.PELIGRO) t.peligroMs = ahora
                t.para(nivel)?.let { timbrazo ->
                    t.ultimoMs = ahora
                    app.plataforma.timbre(timbrazo)
                }
            }
            // Corta la pista que esté sonando.
            if (t.callar) {
                val plataforma = app.plataforma
                plataforma.pista?.let { pista ->
                    plataforma.pista = null
                    runCatching { pista.stop() }
                    // Kept apart so release still runs if stop throws.
                    runCatching { pista.release() }
                }
            }
            // Con un peligro vivo, vuelve a mirar cuando toque repetirlo.
            val siguiente = if (t.peligroActivo) (t.peligroMs ?: 0L) + 3_000L else null
            if (siguiente == null) break
            // Wakes at peligroMs + 3 s, never sooner than 20 ms. The loop ends once no PELIGRO is
            // alive.
            val paso = (siguiente - SystemClock.elapsedRealtime()).coerceAtLeast(20L)
            delay(paso)
        }
    }

    suspend fun vigilarAtras(toque: String?) {
        // With no toque, waits 1.5 s before handing over.
        if (toque == null) delay(1_500)
        app.plataforma.vigilarAtras(toque)
    }

    suspend fun actualizarModulos() = runCatching {
        app.actualizarModulosCuenta()
    }
}
