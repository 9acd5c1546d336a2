/*
 * Lays out a full-size board page as a padded column with 10 dp gaps between children. The page's
 * main gauge comes first and its tiles second. A FilaTestigos row is added last, but only for
 * pages built from the DINAMOMETRO template.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tablero.PaginaTablero
import com.quadenix.stuner.app.tablero.Plantilla
import com.quadenix.stuner.ecu.DatosVivos

// ═══════════════════════════════════════════════════════════════════════════
// PÁGINA GRANDE — medidor principal arriba, casillas debajo
// ═══════════════════════════════════════════════════════════════════════════

@Composable
fun PaginaGrande(
    app: EstadoApp,
    tablero: PaginaTablero,
    vivos: DatosVivos?,
    shift: EstadoShift,
    enVivo: Boolean,
    picos: List<Pair<Long, Double>>,
    color: Int,
) {
    Column(
        Modifier.fillMaxSize().padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The gauge gets the shift state and the peak samples, while the page colour goes only to
        // the tiles below.
        MedidorDePagina(app, tablero, vivos, shift, enVivo, picos)
        Casillas(app, tablero, vivos, enVivo, color)
        // The spacing applies only between children that are present, so other templates show two
        // items.
        if (tablero.plantilla == Plantilla.DINAMOMETRO) FilaTestigos(app, enVivo)
    }
}
