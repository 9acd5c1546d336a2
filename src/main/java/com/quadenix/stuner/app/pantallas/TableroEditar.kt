/*
 * Builds the dashboard-editing screens in Compose: a list of RPM scale choices, a round arrow
 * button for moving items, and the pages and shift-light screens. Both screens read `app.tablero`
 * and wrap their content in `Pantalla`. The shift-light screen also collects the live session
 * state to get the current RPM. Edits are written back by passing a modified copy of the board to
 * `app.cambiarTablero`.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tablero.EstiloMedidor
import com.quadenix.stuner.app.tablero.MedidorGrande
import com.quadenix.stuner.app.tablero.PaginaTablero
import com.quadenix.stuner.app.tema.BotonInclinado
import com.quadenix.stuner.app.tema.Fila
import com.quadenix.stuner.app.iconos.IconoLinea
import com.quadenix.stuner.app.tema.Inclinado
import com.quadenix.stuner.app.tema.LocalColores
import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.app.tema.TextoAjustable
import com.quadenix.stuner.app.tema.cuerpo
import com.quadenix.stuner.app.tema.disp
import com.quadenix.stuner.app.tema.mono
import com.quadenix.stuner.ecu.ContextoEcu
import com.quadenix.stuner.ini.DefinicionIni
import com.quadenix.stuner.tablero.AjusteShift

/** Las escalas de RPM que se ofrecen. */
val ESCALAS_RPM = listOf(6000, 7000, 8000, 9000, 10000, 11000, 12000, 14000)

/** Flecha para mover: la de subir es la de bajar girada. Apagada, va en el color de línea. */
@Composable
fun Flecha(arriba: Boolean, puede: Boolean, descripcion: String, onClick: () -> Unit) {
    // When `puede` is false the arrow is drawn in the line colour and the `clickable` below is
    // disabled, so a greyed arrow also ignores taps.
    val c = if (puede) LocalColores.current.textoSuave else LocalColores.current.linea
    Box(
        Modifier.size(40.dp).clip(CircleShape)
            .clickable(enabled = puede, onClickLabel = descripcion, role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // Only the "abajo" icon is used: the up arrow is the same icon turned 180 degrees by
        // `graphicsLayer`, with no separate drawing.
        IconoLinea("abajo", 20.dp, c, if (arriba) Modifier.graphicsLayer(rotationZ = 180f) else Modifier)
    }
}

/** Pantalla de las páginas del tablero. */
@Composable
fun PantallaPaginasTablero(app: EstadoApp) {
    val colores = LocalColores.current
    val tablero = app.tablero
    // La página elegida, o la primera si esa ya no existe.
    val pagina = tablero.paginas.getOrNull(app.paginaTablero) ?: tablero.paginas.first()
    // The page is resolved here, so the content always receives an existing page. For example,
    // `paginaTablero` 3 with two pages falls back to the first page.
    Pantalla(app) { ContenidoPaginasTablero(app, tablero, pagina, colores) }
}

/** Pantalla del ajuste de la luz de cambio. */
@Composable
fun PantallaShiftLight(app: EstadoApp) {
    val colores = LocalColores.current
    val tablero = app.tablero
    val shift = tablero.shift
    // `collectAsState` recomposes this screen on every new live value. `estado` is null while
    // there is no live state.
    val estado by app.sesion.vivo.collectAsState()
    fun cambiar(nuevo: AjusteShift) {
        // Only the `shift` field is replaced on a copy of the board, so the pages are kept, and
        // the whole board is handed to `cambiarTablero`.
        app.cambiarTablero(tablero.copy(shift = nuevo))
    }
    val estadoShift = rememberEstadoShift(app, estado)
    // `rpm` is 0.0 when `estado` is null, and `valorOrDefault` is given 0.0 as its default for
    // "rpm".
    val rpm = estado?.valorOrDefault(0.0, "rpm") ?: 0.0
    Pantalla(app) {
        // The trailing lambda sends each new `AjusteShift` from the content through `cambiar`.
        ContenidoShiftLight(app, shift, tablero, estadoShift, colores, rpm) { cambiar(it) }
    }
}
