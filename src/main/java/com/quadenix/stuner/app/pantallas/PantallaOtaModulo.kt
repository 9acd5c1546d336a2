/*
 * Downloads module firmware and drives its installation screen. bajarFirmware fetches an image
 * over HTTP on the IO dispatcher with a byte cap. actualizadorDe keeps one ActualizadorModulo per
 * equipo id in app.actualizadores, and creates one only when ofertaModulo returns Disponible.
 * PantallaActualizarModulo wraps the OTA screen in a header whose back action is refused while
 * salidaBloqueada is set. PantallaOtaModulo starts prepararModulo for the updater. While corriendo
 * is true it shows progress and a cancel button; otherwise it shows the last result and a start
 * button.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quadenix.stuner.app.Equipo
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tema.BotonInclinado
import com.quadenix.stuner.app.tema.Cabecera
import com.quadenix.stuner.app.tema.LocalColores
import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.app.tema.cuerpo
import com.quadenix.stuner.app.tema.it
import com.quadenix.stuner.modulo.OfertaFirmware
import com.quadenix.stuner.modulo.ResultadoCarga
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Baja la imagen de [url] entera; null si no llega o pasa de [tope] bytes. */
suspend fun EstadoApp.bajarFirmware(url: String, tope: Int): ByteArray? = withContext(Dispatchers.IO) {
    // Any exception, such as a bad URL, a network error or a failed cast, ends as null through
    // getOrNull.
    runCatching {
        val conexion = URL(url).openConnection() as HttpURLConnection
        try {
            // Any status other than 200 gives null. The read stops at tope + 1 bytes, and a result
            // longer than tope is dropped: with tope 4, up to 5 bytes are read, and 5 bytes means
            // null.
            if (conexion.responseCode != 200) null
            else conexion.inputStream.use { it.readNBytes(tope + 1) }.takeIf { it.size <= tope }
        } finally {
            // Runs on every path, including when the read throws; runCatching still catches that
            // exception afterwards.
            conexion.disconnect()
        }
    }.getOrNull()
}

/** El actualizador del módulo de [equipo], uno por equipo mientras la app vive; null sin oferta. */
fun EstadoApp.actualizadorDe(equipo: Equipo): ActualizadorModulo? {
    (actualizadores[equipo.id] as? ActualizadorModulo)?.let { return it }
    // Reached only when nothing is cached for this id. An offer other than Disponible returns null
    // and caches nothing, so the next call checks the offer again.
    val oferta = ofertaModulo(equipo) as? OfertaFirmware.Disponible ?: return null
    // Stored under equipo.id so later recompositions reuse the same instance and keep its
    // progress.
    return ActualizadorModulo(this, equipo, oferta.fw).also { actualizadores[equipo.id] = it }
}

/** La pantalla de actualizar el firmware del módulo (Destino.ActualizarModulo). */
@Composable
fun PantallaActualizarModulo(app: EstadoApp, equipo: Equipo) {
    Column(Modifier.fillMaxWidth()) {
        // The subtitle prefers the nickname from apodo and falls back to equipo.nombre.
        Cabecera("Firmware del módulo", app.apodo(equipo) ?: equipo.nombre, onAtras = {
            // Mientras se actualiza, la salida queda cerrada y se dice por qué.
            app.salidaBloqueada?.let { app.avisar(it, null) } ?: app.atras()
        })
        PantallaOtaModulo(app, equipo)
    }
}

/** Bajar, comprobar y mandar la imagen nueva al módulo, con su avance y su resultado. */
@Composable
fun PantallaOtaModulo(app: EstadoApp, equipo: Equipo) {
    val p = LocalColores.current
    // Runs on every recomposition; once the updater exists, this is only a cache lookup.
    val act = app.actualizadorDe(equipo)
    Column(Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        if (act == null) {
            Text("Este módulo no tiene una actualización para instalar desde la app.", style = cuerpo(13.sp, color = p.textoSuave))
            // With no updater, the message is the only content.
            return@Column
        }
        // Keyed on act, so prepararModulo runs when the updater first appears and again only for a
        // different instance. It is cancelled when this leaves the composition.
        LaunchedEffect(act) { prepararModulo(act) }
        Text("Firmware ${act.fw.version}", style = it(18.sp))
        Text("Con el motor apagado y la llave en ON. Mientras se manda, no salgas de esta pantalla.",
            style = cuerpo(13.sp, color = p.textoSuave))
        act.error?.let { Text(it, style = cuerpo(13.sp, FontWeight.SemiBold, Marca.rojo)) }
        if (act.corriendo) {
            Text(act.paso, style = cuerpo(14.sp, FontWeight.SemiBold))
            // When total is above 0 the bar shows progreso; otherwise it is an indeterminate bar.
            if (act.total > 0) {
                LinearProgressIndicator(progress = { act.progreso }, color = Marca.ambar, trackColor = p.linea, modifier = Modifier.fillMaxWidth())
            } else {
                LinearProgressIndicator(color = Marca.ambar, trackColor = p.linea, modifier = Modifier.fillMaxWidth())
            }
            // Disabled once a cancel has been requested, until corriendo turns false.
            BotonInclinado("CANCELAR", Marca.rojo, Modifier.fillMaxWidth(), habilitado = !act.cancelarPedido) { act.cancelar() }
        } else {
            // A null result shows nothing above the button. Result types not listed here are shown
            // through toString.
            when (val r = act.resultado) {
                is ResultadoCarga.Confirmada -> Text("Listo: el módulo quedó en la ${r.fw}.", style = cuerpo(14.sp, FontWeight.SemiBold, Marca.verde))
                is ResultadoCarga.Fallo -> Text(r.texto, style = cuerpo(14.sp, FontWeight.SemiBold, Marca.rojo))
                null -> Unit
                else -> Text(r.toString(), style = cuerpo(13.sp, color = p.textoSuave))
            }
            // Drawn after any result too, so a failed or finished update can be started again.
            BotonInclinado("ACTUALIZAR", Marca.azul, Modifier.fillMaxWidth()) { act.empezar() }
        }
    }
}
