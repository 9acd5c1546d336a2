/*
 * Chooses the layout of a 3D table screen from the space given by BoxWithConstraints. Landscape is
 * detected from width against height. The action bar is shown only outside landscape, and a low
 * landscape screen is flagged for a panel-only layout. All table data, the state objects and the
 * content slots are passed unchanged to CuerpoTabla, inside a Pantalla of unspecified width.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.Modifier
import com.quadenix.stuner.app.Categoria
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.ini.Arreglo
import com.quadenix.stuner.ini.DefinicionIni
import com.quadenix.stuner.ini.Tabla3D

/**
 * Pantalla de una tabla 3D: elige la disposición según el espacio disponible.
 */
class TablaPantalla(
    val titulo: String,
    val app: EstadoApp,
    val contenidoGrande: @Composable (Boolean, () -> Unit) -> Unit,
    val ini: DefinicionIni,
    val categoria: Categoria,
    val tabla: Tabla3D,
    val subtitulo: String,
    val contenidoCompacto: @Composable (Boolean, () -> Unit) -> Unit,
    val estadoAbierto: MutableState<Boolean>,
    val contenido1: @Composable (Modifier, Boolean) -> Unit,
    val contenido2: @Composable (Boolean) -> Unit,
    val contenido3: @Composable () -> Unit,
    val arreglo: Arreglo,
    val ejeX: DoubleArray,
    val ejeY: DoubleArray,
    val valores: DoubleArray,
    val pesos: DoubleArray,
    val decimales: Int,
    val incluidos: Set<Int>,
    val presionX: VistaPresion,
    val presionY: VistaPresion,
    val presionZ: VistaPresion,
) {
    /**
     * The layout flags are recomputed from boxScope's constraints on every composition.
     */
    @Composable
    operator fun invoke(boxScope: BoxWithConstraintsScope) {
        // Más ancho que alto.
        val esCompacto = boxScope.maxWidth > boxScope.maxHeight
        // Apaisado y con poca altura.
        val panelPuro = esCompacto && boxScope.maxHeight < 480.dp
        // Keyed on titulo and esCompacto, so rotating the screen or switching to another table
        // resets this state to the current orientation flag.
        val instalado = remember(titulo, esCompacto) { mutableStateOf(esCompacto) }
        // Las acciones sólo se muestran cuando la pantalla no es apaisada.
        val acciones: (@Composable () -> Unit)? =
            if (esCompacto) null else { { AccionesTabla(app) } }
        // Dp.Unspecified as the width lets the table body use the full available width.
        Pantalla(
            app,
            ancho = Dp.Unspecified,
        ) {
            acciones?.invoke()
            CuerpoTabla(
                panelPuro, contenidoGrande, instalado, ini, titulo, categoria,
                tabla, subtitulo, app, esCompacto, contenidoCompacto,
                estadoAbierto, contenido1, contenido2, contenido3, arreglo,
                ejeX, ejeY, valores, pesos, decimales, incluidos,
                presionX, presionY, presionZ,
            )
        }
    }
}
