/*
 * Builds the dashboard's page-management screen inside an existing column, reading the page list
 * from the given config and marking the page passed as the current one. Each page row can be
 * selected, moved up or down, or removed. The current page, unless it uses the PISTA template,
 * also gets a cell-count selector. Below come template tiles for adding pages, export and import
 * buttons, and a factory reset link. The function keeps no state of its own: every action goes to
 * an EstadoApp method, so what is shown is whatever config and page the next recomposition
 * receives.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.material3.Text
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tablero.ConfigTablero
import com.quadenix.stuner.app.tablero.PaginaTablero
import com.quadenix.stuner.app.tablero.Plantilla
import com.quadenix.stuner.app.tema.Colores
import com.quadenix.stuner.app.tema.Inclinado
import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.app.tema.Cabecera
import com.quadenix.stuner.app.tema.BotonIcono
import com.quadenix.stuner.app.tema.BotonPanel
import com.quadenix.stuner.app.tema.Segmentado
import com.quadenix.stuner.app.tema.Seccion
import com.quadenix.stuner.app.tema.TextoAjustable
import com.quadenix.stuner.app.tema.panel
import com.quadenix.stuner.app.tema.cuerpo
import com.quadenix.stuner.app.tema.it

// Editar el orden de las páginas: suben/bajan/quitan, y agregar páginas con plantilla.
@Composable
fun ColumnScope.tableroPaginas(app: EstadoApp, config: ConfigTablero, pagina: PaginaTablero, colores: Colores) {
    Cabecera("Páginas", "Del dashboard: ordena, agrega o quita", onAtras = { app.volverMenu() })
    Desplazable(espacio = 8.dp) {
        config.paginas.forEachIndexed { i, pg ->
            val actual = pg.id == pagina.id
            Row(
                Modifier.fillMaxWidth().heightIn(min = 58.dp).clip(Inclinado(9f, 1))
                    .background(if (actual) Marca.azul.copy(alpha = 0.12f) else colores.fila)
                    .clickable { app.irPaginaTablero(i) }
                    .padding(start = 12.dp, end = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f).padding(vertical = 8.dp)) {
                    Text(pg.nombre, style = cuerpo(14.5.sp, FontWeight.Bold))
                    val n = pg.casillas.size
                    // PISTA pages count their items as "picos"; every other template calls them
                    // "casillas".
                    val cas = if (pg.plantilla == Plantilla.PISTA) "picos" else "casillas"
                    Text(
                        "${pg.plantilla.detalle} · $n $cas", style = cuerpo(12.sp, color = colores.tenue),
                    )
                }
                // The second argument enables the arrow: the first row (i = 0) cannot move up, and
                // the target index is always the neighbour.
                Flecha(true, i > 0, "Subir") { app.moverPaginaTablero(config, i, i - 1) }
                // With 3 pages, index 2 gets false here because 2 < 2 fails, so the last row
                // cannot move down.
                Flecha(false, i < config.paginas.size - 1, "Bajar") { app.moverPaginaTablero(config, i, i + 1) }
                // When only one page is left the icon is drawn in the line colour, but the click
                // is still passed to quitarPaginaTablero.
                BotonIcono(
                    "cerrar", "Quitar la página", { app.quitarPaginaTablero(config, pg) },
                    color = if (config.paginas.size > 1) colores.textoSuave else colores.linea,
                    size = 18.dp,
                )
            }
        }
        // Ajustar las casillas de esta página (no en la del pico).
        if (pagina.plantilla != Plantilla.PISTA) {
            Seccion("Casillas en «${pagina.nombre}»", color = Marca.ambar)
            val definicion = app.sesion.definicion
            Segmentado(
                ConfigTablero.CASILLAS.map { it.toString() },
                ConfigTablero.CASILLAS.indexOf(pagina.casillas.size).coerceAtLeast(0),
                Modifier.fillMaxWidth(),
            ) { app.editarTableroTam(config, pagina, definicion, it) }
        }
        Seccion("Agregar una página", color = Marca.azul)
        // Templates are laid out two per row; with an odd count the last row holds a single tile.
        Plantilla.entries.chunked(2).forEach { fila ->
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                fila.forEach { p ->
                    Column(
                        Modifier.weight(1f).height(82.dp).panel(9.dp)
                            .clickable { app.agregarPaginaTablero(config, p) }.padding(12.dp),
                    ) {
                        // The title may shrink from 15sp down to 11sp, and the detail from 12sp
                        // down to 9.5sp within at most two lines.
                        TextoAjustable(p.titulo, it(15.sp), minSize = 11.sp)
                        TextoAjustable(
                            p.detalle, cuerpo(12.sp, color = colores.tenue),
                            minSize = 9.5.sp, lineasMax = 2,
                        )
                    }
                }
            }
        }
        Spacer(Modifier.height(4.dp))
        // Both buttons have weight 1, so they split the row evenly.
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            BotonPanel("Exportar", Modifier.weight(1f), icono = "exportar") { app.tableroExportar() }
            BotonPanel("Importar", Modifier.weight(1f)) { app.tableroImportar() }
        }
        Text(
            "Un archivo para pasar el dashboard a otro teléfono o compartirlo con el equipo.",
            style = cuerpo(12.sp, color = colores.tenue),
        )
        // The factory reset is a bold link-coloured text that calls tableroReiniciar directly when
        // clicked.
        Text(
            "Volver al de fábrica",
            Modifier.clickable { app.tableroReiniciar() }.padding(vertical = 8.dp),
            style = cuerpo(13.sp, FontWeight.Bold, Marca.enlace),
        )
    }
}
