/*
 * Shows the values the engine watcher checks, live against the limits of their .ini gauges,
 * followed by the switches for how the app alerts. PantallaAlertas copies every live sample into a
 * remembered state, so the gauge list redraws with each sample. AjustesAlertas saves its switches
 * through cambiarTimbre and cambiarNotificaciones. Its test button sets probandoTimbre, plays the
 * danger ring and clears the flag once the ring's duration has passed.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tema.BotonSecundario
import com.quadenix.stuner.app.tema.Cabecera
import com.quadenix.stuner.app.tema.Fila
import com.quadenix.stuner.app.tema.Interruptor
import com.quadenix.stuner.app.tema.LocalColores
import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.app.tema.Paletas
import com.quadenix.stuner.app.tema.Seccion
import com.quadenix.stuner.avisos.AvisosMotor
import com.quadenix.stuner.avisos.NivelAviso
import com.quadenix.stuner.avisos.Timbre
import com.quadenix.stuner.ecu.DatosVivos
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Pantalla de alertas ([com.quadenix.stuner.app.Destino.Alertas]): los valores que vigila el
 * motor ([AvisosMotor.DATOS]) en vivo contra los límites de sus medidores del .ini, y cómo avisa
 * la app (sonido, vibración, notificaciones) con sus interruptores.
 */
@Composable
fun PantallaAlertas(app: EstadoApp) {
    val colores = LocalColores.current
    val sesion = app.sesion
    // La lista de medidores lee un MutableState: se llena con cada muestra viva.
    val vivos = remember { mutableStateOf<DatosVivos?>(sesion.vivo.value) }
    // Keyed on the session, so collection restarts if the session object changes and stops when
    // the screen leaves composition.
    LaunchedEffect(sesion) { sesion.vivo.collect { vivos.value = it } }
    // The value is discarded. Reading it subscribes this screen to session state changes, so the
    // connected check below is re-evaluated on connect and disconnect.
    sesion.estado.collectAsState().value
    val ini = sesion.definicion
    val ecu = sesion.contexto
    Pantalla(app) {
        Cabecera("Alertas", "Avisos del motor", onAtras = { app.atras() }) {
            BotonAyuda(app, "alertas", Modifier)
        }
        Desplazable {
            Seccion("En vivo", Marca.verde)
            // The gauge list needs the definition, the ECU context and a live connection. If any
            // one is missing, the empty message is shown instead.
            if (ini == null || ecu == null || !sesion.conectada) {
                Vacio("Sin ECU conectada", "Conecta la ECU (o la demostración) para ver sus valores contra los límites.")
            } else {
                // Pairs each watched datum's gauge key with its display name, in the order of
                // AvisosMotor.DATOS.
                val lista = AvisosMotor.DATOS.map { it.medidor to it.nombre }
                MedidorGpsLambda62(lista, ini, ecu, colores, vivos)()
            }
            AjustesAlertas(app)
        }
    }
}

/** Interruptores de cómo avisa la app: los guarda [EstadoApp.cambiarTimbre] y [EstadoApp.cambiarNotificaciones]. */
@Composable
fun AjustesAlertas(app: EstadoApp) {
    val alcance = rememberCoroutineScope()
    val tieneVibracion = app.plataforma.tieneVibracion
    Seccion("Cómo te avisa", Paletas.rojo.b)
    Fila("Sonido", "Un tono por aviso; el de peligro se repite", Marca.rojo, trailing = {
        Interruptor(app.avisosSonido) { app.cambiarTimbre(sonido = it) }
        Spacer(Modifier.width(6.dp))
    })
    Fila("Vibración", if (tieneVibracion) "Vibra con cada aviso" else "Este teléfono no vibra", Marca.ambar, trailing = {
        // Encendido solo si el ajuste lo está y el teléfono puede vibrar.
        Interruptor(app.avisosVibracion && tieneVibracion, tieneVibracion) { app.cambiarTimbre(vibracion = it) }
        Spacer(Modifier.width(6.dp))
    })
    Fila("Notificaciones", "Los avisos también en la barra del teléfono", Marca.azul, trailing = {
        Interruptor(app.avisosNotificaciones) { app.cambiarNotificaciones(activas = it) }
        Spacer(Modifier.width(6.dp))
    })
    Fila("Vigilar en segundo plano", "Sigue avisando con la app en segundo plano", Marca.azul, trailing = {
        Interruptor(app.vigilarAtras) { app.cambiarNotificaciones(persistente = it) }
        Spacer(Modifier.width(6.dp))
    })
    // Prueba el timbre de peligro con los ajustes de ahora; no se repite mientras suena.
    val puedeProbar = !app.probandoTimbre && (app.avisosSonido || (app.avisosVibracion && tieneVibracion))
    BotonSecundario(
        if (app.probandoTimbre) "Sonando…" else "Probar el sonido",
        Modifier.fillMaxWidth(), altura = 46.dp, seleccionado = puedeProbar,
    ) {
        // If there is no danger ring, this also returns before the flag is set, so probandoTimbre
        // never gets stuck at true.
        if (!puedeProbar) return@BotonSecundario
        val timbrazo = app.timbre.para(NivelAviso.PELIGRO) ?: return@BotonSecundario
        // The flag is set before ringing. A second tap during the ring fails the check above, and
        // the label reads "Sonando…".
        app.probandoTimbre = true
        app.plataforma.timbre(timbrazo)
        // Runs in the composable's scope. If the screen leaves and cancels the delay, the finally
        // block still clears the flag, so the button becomes usable again.
        alcance.launch {
            try {
                delay(Timbre.DURA_PELIGRO_MS)
            } finally {
                app.probandoTimbre = false
            }
        }
    }
}
