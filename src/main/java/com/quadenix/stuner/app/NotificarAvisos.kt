package com.quadenix.stuner.app

import android.os.SystemClock
import com.quadenix.stuner.avisos.AjustesNotificaciones
import com.quadenix.stuner.avisos.AvisoApp
import com.quadenix.stuner.avisos.Cartero.EnBarra
import com.quadenix.stuner.avisos.Notificacion
import com.quadenix.stuner.avisos.OrdenNotificacion
import com.quadenix.stuner.avisos.OrdenNotificacion.Cancelar
import com.quadenix.stuner.avisos.OrdenNotificacion.Mostrar
import kotlinx.coroutines.delay

/**
 * Refleja la lista de avisos en la barra de notificaciones: cancela las que
 * ya no están, muestra las nuevas o cambiadas (como mucho una vez por segundo
 * por llave) y, si quedó alguna pendiente, espera y vuelve a intentarlo.
 */
class NotificarAvisos(private val app: EstadoApp) {
    suspend operator fun invoke(muestra: Triple<List<AvisoApp>, Boolean, AjustesNotificaciones>) {
        val cartero = app.cartero
        val plataforma = app.plataforma
        val (avisos, enBancada, notificaciones) = muestra
        reloj@ while (true) {
            val ahora = SystemClock.elapsedRealtime()

            // 1. Los vistos se recortan a los avisos actuales; con
            // [enBancada] todos pasan a vistos.
            val vistos = cartero.vistos
            val foco = cartero.enBarra
            val id = avisos.mapTo(HashSet()) { it.id }
            vistos.retainAll(id)
            // In bench mode everything current counts as seen, so these avisos never alert later.
            if (enBancada) vistos += id

            // 2. Lo que va a la barra: nada con [enBancada] o sin los ajustes;
            // si no, los avisos que no son discretos.
            val scores = if (!enBancada && notificaciones.avisosNuevos &&
                notificaciones.notificaciones && notificaciones.permitidas
            ) avisos.filterNot { it.discreto } else emptyList()

            // 3. Se cancela lo que ya no está y se muestra lo nuevo o cambiado.
            val scripts = mutableListOf<OrdenNotificacion>()
            // filterKeys builds a new map, so removing from foco inside the loop is allowed.
            for ((ruta, cliente) in foco.filterKeys { it !in scores.mapTo(HashSet()) { s -> s.llave } }) {
                foco.remove(ruta)
                scripts += OrdenNotificacion.Cancelar(cliente.numero)
            }
            // Cleared before each pass. It stays null when nothing is deferred, which ends the
            // loop.
            cartero.pendienteMs = null
            // Walked in reverse, so the first aviso in the list gets the highest new number and is
            // posted last.
            for (cuerpo in scores.asReversed()) {
                val llave = cuerpo.llave
                val tremendo = cuerpo.id
                val avisaba = foco[llave]
                // Es nueva si la llave no estaba en la barra o la ocupaba otro aviso.
                val nueva = avisaba == null || avisaba.aviso.id != tremendo
                if (avisaba != null && !nueva) {
                    // Mismo contenido: no hace falta volver a mostrarla.
                    if (avisaba.aviso.mismoContenido(cuerpo)) continue
                    // Como mucho una vez por segundo por llave; si no, queda pendiente.
                    val abre = avisaba.enviadaMs + 1000L
                    // Example: sent at 5000 ms and now 5400 ms, so it opens at 6000 and is
                    // deferred. pendienteMs keeps the earliest opening among the deferred keys.
                    if (ahora < abre) {
                        cartero.pendienteMs =
                            listOf(cartero.pendienteMs ?: abre, abre).min()
                        continue
                    }
                }
                // A known key reuses its number, so notify replaces that notification in place. A
                // new key takes the counter and advances it.
                val hago = if (avisaba != null) {
                    avisaba.numero
                } else {
                    cartero.siguiente.also { cartero.siguiente = it + 1 }
                }
                if (avisaba == null) {
                    foco[cuerpo.llave] = EnBarra(hago, cuerpo, ahora)
                } else {
                    avisaba.aviso = cuerpo
                    avisaba.enviadaMs = ahora
                }
                scripts += OrdenNotificacion.Mostrar(
                    Notificacion(
                        numero = hago,
                        llave = cuerpo.llave,
                        nivel = cuerpo.nivel,
                        titulo = cuerpo.titulo,
                        texto = cuerpo.texto,
                        cuidado = cuerpo.cuidado,
                        // Solo alertan las nuevas que aún no se vieron.
                        alertar = nueva && !vistos.contains(tremendo),
                    ),
                )
            }

            // 4. Despacho; una orden fallida no detiene las demás.
            if (scripts.isNotEmpty()) {
                val barra = plataforma.barra
                val gestor = barra.gestor
                scripts.forEach { orden ->
                    try {
                        when (orden) {
                            is Cancelar -> gestor.cancel("aviso", orden.numero)
                            is Mostrar -> if (barra.permitidas()) {
                                barra.crearCanales()
                                gestor.notify("aviso", orden.notificacion.numero, barra.construir(orden.notificacion))
                            }
                        }
                    } catch (e: Throwable) {
                    }
                }
            }

            // Nothing deferred means done. Otherwise it waits until the earliest opening and
            // retries with the same sample.
            val espera = cartero.pendienteMs ?: break@reloj
            val faltal = espera - SystemClock.elapsedRealtime()
            // At least 20 ms. Example: opening 6000 and now 5995 gives 5, so it waits 20.
            delay(if (faltal < 20L) 20L else faltal)
        }
    }
}
