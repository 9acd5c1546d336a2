package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.VerticalAlignElement
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.foundation.layout.height_3ABfNKs
import androidx.compose.foundation.layout.rowMeasurePolicy
import androidx.compose.foundation.layout.width_3ABfNKs
import androidx.compose.material3.Text_Nvy7gAk
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableIntState
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.unit.dp
import androidx.core.os.getSp
import androidx.tracing.Trace

import com.quadenix.stuner.app.ArchivoGuardado
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.EstadoAppLambda26
import com.quadenix.stuner.app.paddedPanel
import com.quadenix.stuner.app.tema.Colores
import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.app.tema.Paletas
import com.quadenix.stuner.app.tema.Cabecera
import com.quadenix.stuner.app.tema.BotonInclinado_IbSSMzY
import com.quadenix.stuner.app.tema.BotonSecundario__b7W0Lw
import com.quadenix.stuner.app.tema.Seccion_8V94_ZQ
import com.quadenix.stuner.app.tema.Fila_QdJeg3g
import com.quadenix.stuner.app.tema.disp_bBB_SnM
import com.quadenix.stuner.app.tema.cuerpo_qokw3YI
import com.quadenix.stuner.ecu.Ejes

import kotlin.Unit
import kotlin.jvm.functions.Function3

/**
 * One class serves two composable bodies chosen by classId: 0 draws the screen header and a
 * scrollable area, and any other value draws that area's content from the same captured state.
 */
class RegistrosLambda(val app: EstadoApp, val colores: Colores, val lecturas: ParcelableSnapshotMutableIntState, val ultimo: ParcelableSnapshotMutableIntState, val archivos: MutableState<List<ArchivoGuardado>>, val classId: Int) : Function3<Any?, Any?, Any?, Any?> {
  override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
    when (classId) {
      0 -> {
        val composer = p2 as GapComposer
        val changedFlags = p3 as Int
        // When the composer reports nothing changed and skipping is allowed, the whole group is
        // skipped and the previous output stays.
        if (composer.shouldExecute(changedFlags and 1, (changedFlags and 0x11) != 16)) {
          Cabecera("Registros", "Archivos .msl para MegaLogViewer y TunerStudio", null, null, rememberComposableLambda(-1030057275, QuemarLambda6(app, 7), composer), composer, 24630, 12)
          // Passing classId 1 makes the scrollable content render through the else branch of this
          // same class.
          Desplazable_uFdPcIQ(null, 8.0f, rememberComposableLambda(1730244286, RegistrosLambda(app, colores, lecturas, ultimo, archivos, 1), composer), composer, 432, 1)
        } else {
          composer.skipToGroupEnd()
        }
      }
      else -> {
        val composer = p2 as GapComposer
        val changedFlags = p3 as Int
        if (composer.shouldExecute(changedFlags and 1, (changedFlags and 0x11) != 16)) {
          val companion = Modifier
          val sesion = app.sesion

          // Status panel: a column holding a row with the record icon and the summary texts
          val panel = paddedPanel(companion, 1.0f, 16.0f, composer, 16.0f)
          val top = Arrangement.Top
          val start = Alignment.Start
          val panelPolicy = columnMeasurePolicy(top, start, composer, 0)
          val panelHash = composer.compositeKeyHashCode.hashCode()
          val panelLocals = composer.currentCompositionLocalScope()
          val panelModifier = AbsoluteAlignment.materializeModifier(composer, panel)
          // Each layout node follows the same order: create it on first insertion or reuse the
          // existing one, then set measure policy, locals and key hash, reconcile, and set the
          // modifier last.
          composer.startReusableNode()
          val constructor = LayoutNode.Constructor
          if (composer.inserting) {
            composer.createNode(constructor)
          } else {
            composer.useNode()
          }
          val setMeasurePolicy = ComposeUiNode.SetMeasurePolicy
          Updater.set_impl(composer, panelPolicy, setMeasurePolicy)
          val setLocals = ComposeUiNode.SetResolvedCompositionLocals
          Updater.set_impl(composer, panelLocals, setLocals)
          val setKeyHash = ComposeUiNode.SetCompositeKeyHash
          Updater.set_impl(composer, panelHash, setKeyHash)
          Updater.reconcile_impl(composer)
          val setModifier = ComposeUiNode.SetModifier
          Updater.set_impl(composer, panelModifier, setModifier)

          val centerVertically = Alignment.CenterVertically
          val headerPolicy = rowMeasurePolicy(Arrangement.Start, centerVertically, composer, 48)
          val headerHash = composer.compositeKeyHashCode.hashCode()
          val headerLocals = composer.currentCompositionLocalScope()
          val headerModifier = AbsoluteAlignment.materializeModifier(composer, companion)
          composer.startReusableNode()
          if (composer.inserting) {
            composer.createNode(constructor)
          } else {
            composer.useNode()
          }
          Updater.set_impl(composer, headerPolicy, setMeasurePolicy)
          Updater.set_impl(composer, headerLocals, setLocals)
          Updater.set_impl(composer, headerHash, setKeyHash)
          Updater.reconcile_impl(composer)
          Updater.set_impl(composer, headerModifier, setModifier)

          // The record icon turns red only while recording.
          val recColor = if (app.grabando) Marca.rojo else colores.textoSuave
          Trace.IconoLinea_Ou1YvPQ("rec", 26.0f, recColor, null, 0.0f, composer, 54, 24)
          Spacer(composer, width_3ABfNKs(companion, 10.0f))

          val row = RowScopeInstance
          val textsWeight = row.weight(1.0f, true)
          val textsPolicy = columnMeasurePolicy(top, start, composer, 0)
          val textsHash = composer.compositeKeyHashCode.hashCode()
          val textsLocals = composer.currentCompositionLocalScope()
          val textsModifier = AbsoluteAlignment.materializeModifier(composer, textsWeight)
          composer.startReusableNode()
          if (composer.inserting) {
            composer.createNode(constructor)
          } else {
            composer.useNode()
          }
          Updater.set_impl(composer, textsPolicy, setMeasurePolicy)
          Updater.set_impl(composer, textsLocals, setLocals)
          Updater.set_impl(composer, textsHash, setKeyHash)
          Updater.reconcile_impl(composer)
          Updater.set_impl(composer, textsModifier, setModifier)

          Text_Nvy7gAk(if (app.grabando) "Grabando" else "Listo para grabar", null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, disp_bBB_SnM(getSp(20), 0L, composer, 2), composer, 0, 0, 131070)
          val grabacion = app.grabacion
          // While recording, the time is the first column of the last row, shown with no decimals,
          // or 0 if there are no rows yet, for example "1200 lecturas · 80 s · 45 canales".
          val subtitulo = if (app.grabando && grabacion != null) {
            "${lecturas.intValue} lecturas · ${Ejes.formatear(grabacion.filas.lastOrNull()?.get(0) ?: 0.0, 0)} s · ${grabacion.columnas.size} canales"
          } else {
            "Graba todos los canales del registro del .ini a " + (if (sesion.soloDatos) Math.min(sesion.objetivoHz, 15) else sesion.objetivoHz) + " lecturas por segundo"
          }

          Text_Nvy7gAk(subtitulo, null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, cuerpo_qokw3YI(getSp(12.5), null, colores.tenue, composer, 2), composer, 0, 0, 131070)
          // These two ends close the texts column and then the header row, matching their
          // startReusableNode calls in reverse order.
          composer.end(true)
          composer.end(true)
          Spacer(composer, height_3ABfNKs(companion, 14.0f))

          // Buttons row: record/stop, marker and help point
          val buttonsPolicy = rowMeasurePolicy(Arrangement.spacedBy(10.dp), Alignment.Top, composer, 6)
          val buttonsHash = composer.compositeKeyHashCode.hashCode()
          val buttonsLocals = composer.currentCompositionLocalScope()
          val buttonsModifier = AbsoluteAlignment.materializeModifier(composer, companion)
          composer.startReusableNode()
          if (composer.inserting) {
            composer.createNode(constructor)
          } else {
            composer.useNode()
          }
          Updater.set_impl(composer, buttonsPolicy, setMeasurePolicy)
          Updater.set_impl(composer, buttonsLocals, setLocals)
          Updater.set_impl(composer, buttonsHash, setKeyHash)
          Updater.reconcile_impl(composer)
          Updater.set_impl(composer, buttonsModifier, setModifier)

          val empty = Composer.Empty
          // Each recording state uses its own replace-group key, so switching state swaps the
          // button set instead of reusing the other branch's slots.
          if (app.grabando) {
            composer.startReplaceGroup(-178197169)
            val rojoST = Marca.rojoST
            val stopWeight = row.weight(1.0f, true)
            // The callback is built on first composition and again only when the app instance
            // changes, so recomposition alone does not create a new lambda.
            val appChanged = composer.changedInstance(app)
            var detener = composer.rememberedValue()
            if (appChanged || detener === empty) {
              detener = RegistrosLambda25(app, ultimo, 0)
              composer.updateRememberedValue(detener)
            }
            BotonInclinado_IbSSMzY("DETENER", rojoST, stopWeight, 0L, 48.0f, false, detener as () -> Unit, composer, 24582, 40)
            val markWeight = row.weight(0.7f, true)
            val appChangedForMark = composer.changedInstance(app)
            var marcar = composer.rememberedValue()
            if (appChangedForMark || marcar === empty) {
              marcar = TablaLambda11(app, 18)
              composer.updateRememberedValue(marcar)
            }
            BotonSecundario__b7W0Lw("MARCA", markWeight, "marca", 48.0f, false, null, marcar as () -> Unit, composer, 3462, 48)
            composer.end(false)
          } else {
            composer.startReplaceGroup(-1252657900)
            val rojoST = Marca.rojoST
            val recordWeight = row.weight(1.0f, true)
            val conectada = sesion.conectada
            val appChanged = composer.changedInstance(app)
            var grabar = composer.rememberedValue()
            if (appChanged || grabar === empty) {
              grabar = TablaLambda11(app, 19)
              composer.updateRememberedValue(grabar)
            }
            // The record button receives sesion.conectada, so its state follows the connection.
            BotonInclinado_IbSSMzY("GRABAR", rojoST, recordWeight, 0L, 48.0f, conectada, grabar as () -> Unit, composer, 24582, 8)
            composer.end(false)
          }

          PuntoInfo(app, "registros.grabar", VerticalAlignElement(centerVertically), composer, 56, 0)
          // These close the buttons row and then the outer panel column.
          composer.end(true)
          composer.end(true)

          // Saved .msl logs
          Seccion_8V94_ZQ("Guardados", Paletas.rosa.b, null, null, null, composer, 6, 28)
          if (archivos.value.isEmpty()) {
            // The non-empty branch opens an empty group so that the single end(false) below always
            // closes exactly one group.
            composer.startReplaceGroup(612479523)
            Vacio("Sin registros todavía", "Graba un recorrido para verlo aquí.", null, composer, 54)
          } else {
            composer.startReplaceGroup(1807062340)
          }
          composer.end(false)
          // Only names ending in ".msl" are listed; if the list holds other files but no .msl,
          // neither the empty message nor any row is shown.
          archivos.value.filter { it.nombre.endsWith(".msl") }.forEach { msl ->
            val nombre = msl.nombre.removeSuffix(".msl").replace('_', ' ')
            // Integer division truncates, so 1500 bytes shows as 1 KB and anything under 1024
            // bytes shows as 0 KB.
            val detalle = "${msl.fecha} · ${msl.bytes / 1024L} KB"
            val color = Paletas.rosa.b
            // The open action is rebuilt when either the app or this file entry changes.
            val changed = composer.changedInstance(app) or composer.changedInstance(msl)
            var abrir = composer.rememberedValue()
            if (changed || abrir === empty) {
              abrir = EstadoAppLambda26(app, msl, 1)
              composer.updateRememberedValue(abrir)
            }
            Fila_QdJeg3g(nombre, detalle, color, false, null, false, 0.0f, abrir as () -> Unit, null, null, composer, 0, 888)
          }
        } else {
          composer.skipToGroupEnd()
        }
      }
    }
    return Unit
  }
}
