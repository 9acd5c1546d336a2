/*
 * Builds the output-test screen from the session's live data and its controller command map.
 * PantallaSalidas counts the injectors and coils the command map supports, then hands them, with
 * engine and test state, to PruebaSalidas. PruebaSalidas shows the test status, the toggle that
 * switches the test, and one SalidaFila per output. Each row's buttons pass its command and a
 * fixed code to EstadoAppLambda7 and run the result, but only while the test is active and the
 * engine is stopped.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.foundation.layout.Arrangement
import com.quadenix.stuner.app.tema.BotonSecundario
import com.quadenix.stuner.app.tema.LocalColores
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.EstadoAppLambda7
import com.quadenix.stuner.app.tema.Colores
import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.app.tema.Paletas
import com.quadenix.stuner.app.tema.Aviso
import com.quadenix.stuner.app.tema.Cabecera
import com.quadenix.stuner.app.tema.Fila
import com.quadenix.stuner.app.tema.Led
import com.quadenix.stuner.app.tema.Seccion
import com.quadenix.stuner.app.tema.cuerpo

/**
 * Prueba de salidas: un inyector o una bobina por fila, con los comandos `<comando>Pulsed`, `on` y
 * `off` del INI por cada salida que trae.
 */
@Composable
fun PantallaSalidas(app: EstadoApp) {
    val colores = LocalColores.current
    val vivo = app.sesion.vivo.collectAsState().value
    // Without a loaded definition the map is empty, so both counts are zero and no output rows
    // appear.
    val comandos = app.sesion.definicion?.comandosControlador.orEmpty()
    // Counting stops at the first number with no matching key, with 16 as the limit. Keys for
    // injectors 1, 2 and 4 give 2 rows, and injector 4 is never shown.
    val inyectores = (1..16).takeWhile { i -> comandos.keys.any { it.startsWith("cmdtestinj$i") } }.size
    val bobinas = (1..16).takeWhile { i -> comandos.keys.any { it.startsWith("cmdtestspk$i") } }.size
    Pantalla(app) {
        // With no live data or no rpm value the speed reads as 0.0, so the engine counts as
        // stopped. The test only counts as active when the flag is exactly true.
        PruebaSalidas((vivo?.valorOrDefault(0.0, "rpm") ?: 0.0) <= 0.0, app, vivo?.bandera("testactive") == true,
            colores, inyectores, bobinas)
    }
}

/** Una salida con sus botones: pulsos, encendida y apagada. */
@Composable
fun SalidaFila(app: EstadoApp, nombre: String, comando: String, habilitado: Boolean) {
    // Disabled rows are drawn muted and their buttons unselected. Their clicks are still received
    // but do nothing.
    Fila(nombre, null, Paletas.azul.b, muted = !habilitado) {
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            BotonSecundario("Pulsos", Modifier, altura = 36.dp, seleccionado = habilitado) {
                // The three buttons differ only in the code passed with the command: 8 for pulses,
                // 9 for on and 10 for off.
                if (habilitado) EstadoAppLambda7(app, comando, 8)()
            }
            BotonSecundario("On", Modifier, altura = 36.dp, seleccionado = habilitado) {
                if (habilitado) EstadoAppLambda7(app, comando, 9)()
            }
            BotonSecundario("Off", Modifier, altura = 36.dp, seleccionado = habilitado) {
                if (habilitado) EstadoAppLambda7(app, comando, 10)()
            }
        }
    }
}

// Pantalla de prueba de salidas (inyectores y bobinas).
@Composable
private fun ColumnScope.PruebaSalidas(
    motorDetenido: Boolean,
    app: EstadoApp,
    activa: Boolean,
    colores: Colores,
    inyectores: Int,
    bobinas: Int
) {
    val subtitulo = if (motorDetenido) "Motor detenido" else "Detén el motor para probar"
    Cabecera("Prueba de salidas", subtitulo, { app.cerrarHoja() }) {
        BotonAyuda(app, "salidas", Modifier)
    }
    Desplazable(espacio = 8.dp) {
        Row(
            Modifier.fillMaxWidth()
                .background(if (activa) Marca.rojo.copy(alpha = 0.16f) else colores.fila)
                .padding(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Led(if (activa) Marca.rojo else Marca.gris)
            Spacer(Modifier.width(10.dp))
            Text(
                if (activa) "Prueba activa: las salidas se mueven de verdad" else "Prueba apagada",
                Modifier.weight(1f),
                style = cuerpo(14.sp, FontWeight.SemiBold)
            )
        }
        // The warning shows whenever rpm is above zero, whether or not the test is running.
        if (!motorDetenido) {
            Aviso("La ECU solo acepta la prueba con el motor detenido (0 RPM).", Marca.rojo)
        }
        // The condition passed is motorDetenido || activa, so it stays true while a test runs even
        // if the engine starts. The click always requests the opposite of the current test state.
        BotonConInfo(
            app, "salidas.activar", if (activa) "APAGAR PRUEBA" else "ACTIVAR PRUEBA",
            if (activa) Marca.gris else Marca.rojoST, 50f, motorDetenido || activa,
            { app.pruebaSalidas(!activa) }
        )
        Fila(
            "Duración de los pulsos", "Ajustes de la prueba en el .ini", Paletas.lima.b,
            onClick = { app.abrirAjustesPrueba() }
        )
        Seccion("Inyectores", Paletas.azul.b)
        // Las salidas solo se pueden accionar con la prueba activa y el motor detenido.
        for (i in 1..inyectores) {
            SalidaFila(app, "Inyector $i", "cmdtestinj$i", activa && motorDetenido)
        }
        Seccion("Bobinas", Paletas.ambar.b)
        for (i in 1..bobinas) {
            SalidaFila(app, "Bobina $i", "cmdtestspk$i", activa && motorDetenido)
        }
    }
}
