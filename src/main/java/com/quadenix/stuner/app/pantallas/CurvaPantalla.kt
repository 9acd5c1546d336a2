/*
 * Shows one INI curve only when the definition, the curve, the session context and the Arreglo
 * behind its first Y bin all exist. Otherwise it shows an empty screen with a back header. The X
 * bins and the Y values are read from the session on each composition and formatted through a
 * VistaPresion. The live readout, the graph panel and the point editor all share them, along with
 * one selected-point state.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.sp

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.Textos
import com.quadenix.stuner.app.tema.Cabecera
import com.quadenix.stuner.app.tema.CurvaVivo
import com.quadenix.stuner.app.tema.LocalColores
import com.quadenix.stuner.app.tema.cuerpo
import com.quadenix.stuner.ini.Arreglo

/**
 * Una curva del INI por su [id]: el valor en vivo, la gráfica (tocar elige un punto) y el editor
 * de sus puntos. Sin INI, sin la curva o sin su arreglo no hay nada que mostrar.
 */
@Composable
fun PantallaCurva(app: EstadoApp, id: String) {
    val ini = app.definicion
    val curva = ini?.curvas?.get(id)
    val ctx = app.sesion.contexto
    // An empty binesY, or a constant that isn't an Arreglo, leaves arreglo null and leads to the
    // empty screen.
    val arreglo = curva?.binesY?.firstOrNull()?.let { ini?.constante(it) } as? Arreglo
    if (ini == null || curva == null || ctx == null || arreglo == null) {
        Pantalla(app) {
            Cabecera(id, null, { app.volver() })
            Vacio("Sin curva", "El .ini de la sesión no tiene esta curva.")
        }
        return
    }
    // Each change to the session's values bumps the revision, and the curve reads them again.
    val revision by app.sesion.revision.collectAsState()
    // The hashCode result is unused. Reading revision subscribes this composable, so each new
    // revision recomposes it and the values below are read again.
    revision.hashCode()
    val vivo by app.sesion.vivo.collectAsState()
    // Fixed to NINGUNA, so the values, the Y decimals and the Y unit pass through that view's
    // mostrar, decimales and unidadVista.
    val presion = VistaPresion.NINGUNA
    val ejeX = app.sesion.valores(curva.binesX)
    val valores = presion.mostrar(app.sesion.valores(arreglo.nombre))
    val arregloX = ini.constante(curva.binesX) as? Arreglo
    // Without an Arreglo for the X bins, the X axis shows 0 decimals and, below, an empty unit.
    val decimalesX = arregloX?.decimales?.valor(ctx)?.toInt() ?: 0
    val decimalesY = presion.decimales(arreglo.decimales.valor(ctx).toInt())
    val unidadX = arregloX?.let { Textos.es(it.unidades.valor(ctx)) } ?: ""
    val unidadY = presion.unidadVista ?: Textos.es(arreglo.unidades.valor(ctx))
    // Keyed by id, so opening another curve starts again at point 0. The graph panel and the
    // editor share this state, so a tap on the graph selects that point in the editor.
    val seleccion = remember(id) { mutableIntStateOf(0) }
    val colores = LocalColores.current
    val medidor = rememberTextMeasurer()
    val estilo = cuerpo(10.sp, color = colores.tenue)
    // Null when the curve has no canalX, there is no live reading, or the reading lacks that
    // channel.
    val punto = curva.canalX?.let { vivo?.valores?.get(it) }
    val panel = CurvaLambda8(valores, curva, ctx, ejeX, seleccion, colores, medidor, decimalesY, estilo, decimalesX, null, punto, presion)
    val marco = CurvaBoxContenido(
        app, Textos.es(curva.titulo), ini, id, arreglo, ArrayList(curva.etiquetasColumnas), arreglo.nombre,
        { CurvaVivo(punto, ejeX, valores, decimalesX, unidadX, decimalesY, unidadY) },
        { m, expandido -> panel(m, expandido) },
        {
            EditorCurva(
                ejeX, presion, arreglo, ctx, decimalesX, unidadX, valores, decimalesY, unidadY,
                seleccion, app, ini, curva.etiquetasColumnas, colores,
            )
        },
    )
    // marco runs with the BoxWithConstraints scope as its receiver, so it can see the available
    // size.
    BoxWithConstraints(Modifier.fillMaxSize()) { marco.invoke(this) }
}
