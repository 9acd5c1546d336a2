/*
 * Draws the link's live counters from Estadisticas as paired Medida tiles and FilaValor lines,
 * then a segmented selector that writes the requested reading rate into app.sesion.objetivoHz.
 * Every counter falls back to zero when stats is null, so the panel renders before a link exists.
 * The readings-per-second figure comes from the separate ritmo State rather than from stats, and
 * the closing button hands the reset to stats.reiniciar().
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tema.Aviso
import com.quadenix.stuner.app.tema.BotonPanel
import com.quadenix.stuner.app.tema.Colores
import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.app.tema.Paletas
import com.quadenix.stuner.app.tema.Seccion
import com.quadenix.stuner.app.tema.Segmentado
import com.quadenix.stuner.app.tema.cuerpo
import com.quadenix.stuner.ecu.Ejes
import com.quadenix.stuner.protocolo.Estadisticas

/** Tablero de lecturas por segundo y contadores del enlace. */
@Composable
fun ColumnScope.PanelLecturas(
    stats: Estadisticas?, app: EstadoApp, colores: Colores, ritmo: State<Double>,
) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        // Reading ritmo.value during composition makes Compose redraw this tile whenever the rate
        // state changes.
        Medida("Lecturas/s", Ejes.formatear(ritmo.value, 1), Modifier.weight(1f))
        Medida("Respuesta", Ejes.formatear(stats?.latenciaPromedioMs ?: 0.0, 1) + " ms",
            Modifier.weight(1f))
    }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        Medida("Peticiones", (stats?.peticiones ?: 0L).toString(), Modifier.weight(1f))
        Medida("Reintentos", (stats?.reintentos ?: 0L).toString(), Modifier.weight(1f))
    }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        Medida("Sin respuesta", (stats?.sinRespuesta ?: 0L).toString(), Modifier.weight(1f))
        Medida("Tramas dañadas", (stats?.tramasDanadas ?: 0L).toString(), Modifier.weight(1f))
    }
    // Integer division truncates, so 1500 bytes shows as 1 KB and anything under 1024 shows as 0.
    FilaValor("Bytes enviados", ((stats?.bytesEnviados ?: 0L) / 1024L).toString(), "KB", true, false, null)
    FilaValor("Bytes recibidos", ((stats?.bytesRecibidos ?: 0L) / 1024L).toString(), "KB", true, false, null)
    FilaValor("Rechazos de la ECU", (stats?.rechazos ?: 0L).toString(), "", true, false, null)

    Seccion("Lecturas por segundo pedidas", Paletas.lima.b)
    // Only these five rates can be picked; the index and the value written on select both come
    // from this one list.
    val valores = listOf(10, 15, 20, 25, 30)
    Segmentado(
        valores.map { "$it" },
        valores.indexOf(app.sesion.objetivoHz).coerceAtLeast(0),
        modifier = Modifier.fillMaxWidth(),
        onSelect = { app.sesion.objetivoHz = valores[it] },
    )
    Text(
        "Por Bluetooth a 115200 el máximo teórico es unas 77 por segundo. " +
            "Más lecturas gastan más batería.",
        style = cuerpo(12.5.sp, color = colores.tenue),
    )
    // This warning appears only when app.soloDatos is true.
    if (app.soloDatos) {
        Aviso(
            "En modo dashboard se piden hasta 15 por segundo: la ECU contesta cada " +
                "lectura sin soltar su ciclo principal.",
            Marca.azul,
        )
    }
    // With stats null the click does nothing, since the safe call skips reiniciar().
    BotonPanel("Reiniciar contadores", onClick = { stats?.reiniciar() }, modifier = Modifier.fillMaxWidth())
}
