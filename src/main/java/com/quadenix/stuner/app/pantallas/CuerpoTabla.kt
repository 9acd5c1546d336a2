/*
 * Lays out the body of a table screen inside a parent column: a header on top, then the table
 * area, arranged by available width. The caller supplies composable lambdas for the cell strip,
 * toolbar, title area, status and compact view. This function picks which to call and hands each
 * the shared visible flag plus a toggle that inverts it. Wide layouts put the cell panel in a
 * fixed 340 dp side column above BarraQuemar; narrow ones stack it under the title and status.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.quadenix.stuner.app.Categoria
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tema.Cabecera
import com.quadenix.stuner.ini.Arreglo
import com.quadenix.stuner.ini.DefinicionIni
import com.quadenix.stuner.ini.Tabla3D

/**
 * El contenido de la pantalla de tabla: cabecera (compacta o completa) y, según
 * [anchoCompleto], el panel de celda a la derecha en una columna fija o debajo del resto.
 */
@Composable
fun ColumnScope.CuerpoTabla(
    compacta: Boolean,
    lambdaCelda: @Composable (esCompacta: Boolean, alternar: () -> Unit) -> Unit,
    visible: MutableState<Boolean>,
    ini: DefinicionIni,
    clave: String,
    categoria: Categoria,
    tabla: Tabla3D,
    sufijo: String,
    app: EstadoApp,
    anchoCompleto: Boolean,
    lambdaBarra: @Composable (visible: Boolean, alternar: () -> Unit) -> Unit,
    estadoCurva: MutableState<Boolean>,
    lambdaTitulo: @Composable (modifier: Modifier, compacta: Boolean) -> Unit,
    lambdaEstado: @Composable (compacta: Boolean) -> Unit,
    lambdaCompacta: @Composable () -> Unit,
    arreglo: Arreglo,
    serieX: DoubleArray,
    serieY: DoubleArray,
    serieZ: DoubleArray,
    serieW: DoubleArray,
    indice: Int,
    conjunto: Set<Int>,
    presionColumna: VistaPresion,
    presionFila: VistaPresion,
    presionMapa: VistaPresion,
) {
    // In compact mode the full header is replaced by lambdaCelda, which gets the visible flag and
    // a toggle that inverts it.
    if (compacta) {
        lambdaCelda(visible.value) { visible.value = !visible.value }
    } else {
        // The subtitle joins the category name, table page and sufijo with middle dots, for
        // example "X · página 3 · sufijo". Going back calls app.volver.
        Cabecera(
            titulo = tituloDe(ini, clave),
            subtitulo = "${categoria.nombre} \u00b7 p\u00e1gina ${tabla.pagina} \u00b7 $sufijo",
            onAtras = { app.volver() },
            accion = {
                Text(
                    "< ${categoria.nombre}",
                    color = Acero,
                    fontWeight = FontWeight.Bold,
                )
            },
            trailing = {
                BotonAccionConColor(
                    {
                        // Label and colour follow estadoCurva: true shows "curva" in Oro, false
                        // shows "csp" in Acero. The button's selected state is the same flag, and
                        // clicking it flips it.
                        Text(
                            if (estadoCurva.value) "curva" else "csp",
                            color = if (estadoCurva.value) Oro else Acero,
                            fontWeight = FontWeight.Black,
                        )
                    },
                    estadoCurva.value,
                    { estadoCurva.value = !estadoCurva.value },
                )
            },
        )
    }

    // Both branches take the remaining vertical space with weight(1f), which needs the ColumnScope
    // receiver.
    if (anchoCompleto) {
        Row(Modifier.weight(1f).fillMaxWidth()) {
            Column(Modifier.weight(1f).fillMaxHeight()) {
                // Compact mode shows lambdaCompacta with 14 dp horizontal padding instead of the
                // toolbar. Here the visible toggle comes only from lambdaCelda above.
                if (compacta) {
                    Box(Modifier.padding(horizontal = 14.dp)) {
                        lambdaCompacta()
                    }
                } else {
                    lambdaBarra(visible.value) { visible.value = !visible.value }
                }
                // The title gets weight(1f), so it absorbs leftover height in the left column.
                // Title and status both receive visible.value as their compacta argument.
                lambdaTitulo(Modifier.fillMaxWidth().weight(1f), visible.value)
                lambdaEstado(visible.value)
            }
            // columna lateral fija: panel de celda desplazable y barra de quemado al pie
            Column(Modifier.width(340.dp).fillMaxHeight()) {
                // Only the cell panel scrolls, so BarraQuemar stays pinned at the foot of the side
                // column.
                Column(Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState())) {
                    // Here compacta is passed through. The narrow branch omits it, so PanelCelda
                    // uses that parameter's default there.
                    PanelCelda(
                        app, tabla, arreglo, serieX, serieY, serieZ, serieW, indice, sufijo, conjunto,
                        presionColumna, presionFila, presionMapa, compacta,
                    )
                }
                BarraQuemar(app)
            }
        }
    } else {
        // The narrow layout always shows the toolbar, even in compact mode, and places no
        // BarraQuemar.
        lambdaBarra(visible.value) { visible.value = !visible.value }
        Column(Modifier.weight(1f).fillMaxWidth()) {
            lambdaTitulo(Modifier.fillMaxWidth().weight(1f), visible.value)
            lambdaEstado(visible.value)
            PanelCelda(
                app, tabla, arreglo, serieX, serieY, serieZ, serieW, indice, sufijo, conjunto,
                presionColumna, presionFila, presionMapa,
            )
        }
    }
}
