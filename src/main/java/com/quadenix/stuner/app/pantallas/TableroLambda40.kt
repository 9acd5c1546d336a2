/*
 * Lays out the dashboard in two stages through one callable class. Mode 0 receives a
 * BoxWithConstraintsScope and picks a layout from the available size. For portrait, mode 0 builds
 * a second instance in mode 1 inside Pantalla, and that instance draws into a ColumnScope. Both
 * stages share estadoFlag as the edit switch: the header reads it, the pages receive it, and the
 * alEditar callbacks write it.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tablero.PaginaTablero
import com.quadenix.stuner.app.tablero.Plantilla
import com.quadenix.stuner.app.tema.LocalColores
import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.app.tema.Pestanas
import com.quadenix.stuner.app.tema.TextoAjustable
import com.quadenix.stuner.app.tema.cuerpo
import com.quadenix.stuner.app.tema.disp
import com.quadenix.stuner.ecu.DatosVivos

/**
 * Contenido del tablero.
 *
 * - mode 0: elige la vista según el espacio disponible (pista u horizontal si es más
 *   ancho que alto, si no la pantalla normal) y dibuja encima el aviso de shift.
 * - mode 1: encabezado (nombre, aviso de página o de edición, botones) y el pager
 *   de páginas dentro de la pantalla.
 */
class TableroLambda40(private val mode: Int, private val tablero: PaginaTablero, private val app: EstadoApp, private val shift: EstadoShift, private val pager: PagerState, private val lista: List<PaginaTablero>, private val listaA: SnapshotStateList<Pair<Long, Double>>, private val listaB: SnapshotStateList<Pair<Long, Double>>, private val estado: State<DatosVivos?>, private val estadoFlag: MutableState<Boolean>) {

    @Composable
    operator fun invoke(scope: Any) {
      when (mode) {
        0 -> {
          // Unchecked cast: in mode 0 the caller must pass a BoxWithConstraintsScope, or the cast
          // throws ClassCastException.
          val caja = scope as BoxWithConstraintsScope
          // Horizontal cuando el ancho disponible supera al alto.
          val horizontal = caja.maxWidth > caja.maxHeight
          // The track template is used only in landscape, so a portrait PISTA page falls through
          // to the normal Pantalla path.
          if (tablero.plantilla == com.quadenix.stuner.app.tablero.Plantilla.PISTA && horizontal) {
              // Reading estado.value here makes this layout recompose when live data changes, and
              // the page number and total come from the pager and the page list.
              PistaHorizontal(app, tablero, estado.value, shift, pagina = pager.currentPage, total = lista.size)
          } else if (horizontal) {
              TableroHorizontal(app, pager, lista, estado, shift, editando = estadoFlag.value, alEditar = { estadoFlag.value = it }, listaA, listaB)
          } else {
              Pantalla(app, Pestanas.TABLERO) {
                  // Nested instance in mode 1 with the same arguments; the receiver of Pantalla's
                  // content must be a ColumnScope, because the else branch casts it.
                  TableroLambda40(1, tablero, app, shift, pager, lista, listaA, listaB, estado, estadoFlag)(this)
              }
          }
          // Aviso de shift a pantalla completa; va al final para tapar todo el tablero.
          if (shift.enShift && shift.pantallaCompleta) {
              // The red overlay stays at 0.30 alpha while the shift light is off and rises to
              // 0.88, with the text, only while encendido is true.
              Box(Modifier.fillMaxSize().background(Marca.rojoST.copy(alpha = if (shift.encendido) 0.88f else 0.30f)),
                  contentAlignment = Alignment.Center) {
                  if (shift.encendido) Text("¡SHIFT!", style = disp(72.sp, Color.White))
              }
          }
        }
        else -> {
          with(scope as ColumnScope) {
              Row(Modifier.fillMaxWidth().padding(start = 18.dp, top = 6.dp, end = 8.dp),
                  verticalAlignment = Alignment.CenterVertically) {
                  Column(Modifier.weight(1f)) {
                      TextoAjustable(tablero.nombre, disp(26.sp), minSize = 18.sp)
                      val editando = estadoFlag.value
                      // Example: currentPage 0 with three pages gives "Página 1 de 3", since the
                      // pager index is zero-based.
                      val info = if (editando) "Toca lo que quieras cambiar" else "Página ${pager.currentPage + 1} de ${lista.size} · desliza para cambiar"
                      TextoAjustable(info, cuerpo(12.5.sp, color = if (estadoFlag.value) Marca.ambar else LocalColores.current.tenue), minSize = 9.5.sp)
                  }
                  // The buttons get the current edit flag and set it back through the callback,
                  // which recomposes the header and the pages.
                  BotonesTablero(app, estadoFlag.value, alEditar = { estadoFlag.value = it })
              }
              // weight(1f) gives the pager all the height left under the header, and each index is
              // drawn by PaginaTableroContenido with the shared lists and flag.
              HorizontalPager(
                  state = pager,
                  modifier = Modifier.weight(1f).fillMaxWidth(),
              ) { index -> PaginaTableroContenido(lista, app, shift, listaA, listaB, estado, estadoFlag, index) }
          }
        }
      }
    }
}
