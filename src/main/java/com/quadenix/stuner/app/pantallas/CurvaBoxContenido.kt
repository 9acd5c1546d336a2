/*
 * Lays out a curve-editing screen inside a constrained box: a header with title, page subtitle,
 * back and help actions, then three composable slots supplied by the caller. When the box is wider
 * than tall, the first two slots stack in a flexible left column and the third sits in a fixed 340
 * dp right panel above BarraQuemar. Otherwise all three follow one another in a single scrolling
 * column. The second slot receives a modifier and a flag telling it which of the two layouts it is
 * in.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tema.Cabecera
import com.quadenix.stuner.ini.Arreglo
import com.quadenix.stuner.ini.DefinicionIni

class CurvaBoxContenido(
    private val app: EstadoApp,
    private val titulo: String?,
    private val ini: DefinicionIni,
    private val seccion: String,
    private val arreglo: Arreglo,
    private val lista: ArrayList<String>,
    private val subtituloPorDefecto: String,
    private val primero: @Composable () -> Unit,
    private val segundo: @Composable (Modifier, Boolean) -> Unit,
    private val tercero: @Composable () -> Unit,
) {
    @Composable
    fun invoke(caja: BoxWithConstraintsScope) {
        // En horizontal la curva y el panel lateral van lado a lado
        val horizontal = caja.maxWidth > caja.maxHeight

        // Each layout below wraps its own content in Desplazable.
        Pantalla(app, ancho = Dp.Unspecified) {
            // An explicit titulo wins; when it is null, the title comes from the ini section.
            val titular = titulo ?: tituloDe(ini, seccion)
            val pagina = arreglo.pagina
            // The second list entry is the description, so a list with fewer than two items shows
            // subtituloPorDefecto instead.
            val descripcion = lista.getOrNull(1) ?: subtituloPorDefecto
            val subtituloCurva = "Curva · página $pagina · $descripcion"
            // Keyed on app, so the header receives the same back lambda across recompositions
            // until app changes.
            val volver = remember(app) { { app.volver() } }
            // Help only records the key "curva" in app.ayudaPantalla.
            Cabecera(titular, subtituloCurva, volver, trailing = {
                TextButton(onClick = {
                    app.ayudaPantalla = "curva"
                }) { Text("Ayuda") }
            })
            if (horizontal) {
                Row(Modifier.weight(1f).fillMaxWidth(), verticalAlignment = Alignment.Top) {
                    Column(
                        Modifier.weight(1f).fillMaxHeight().padding(start = 14.dp, top = 8.dp, end = 4.dp, bottom = 12.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        primero()
                        // weight(1f) gives the second slot whatever column height the first slot
                        // leaves.
                        segundo(Modifier.weight(1f), true)
                    }
                    Column(
                        Modifier.width(340.dp).fillMaxHeight(),
                        verticalArrangement = Arrangement.Top,
                    ) {
                        // Only this panel scrolls, and its weight lets BarraQuemar take its own
                        // height first, keeping the bar visible below.
                        Desplazable(Modifier.weight(1f), 8.dp) {
                            tercero()
                        }
                        BarraQuemar(app)
                    }
                }
            } else {
                // No weight is passed here, and false tells the second slot it is in the stacked
                // layout.
                Desplazable(espacio = 8.dp) { primero(); segundo(Modifier, false); tercero() }
            }
        }
    }
}
