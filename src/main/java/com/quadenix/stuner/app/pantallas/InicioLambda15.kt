/*
 * Builds the home screen body as a Compose lambda whose classId selects the part. Id 0 wraps a
 * scrolling container around a new instance of this class with id 1, and id 1 lays out the
 * content. That content shows notices, the pairing card and the header given pendiente's cuantos.
 * After that it shows either InicioTablero or the actions, GPS block, two large category tiles and
 * the tile grid. Click handlers are InicioLambda1 objects kept in the composer's remembered slots
 * and rebuilt only when app changes.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.foundation.layout.rowMeasurePolicy
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.unit.dp
import com.quadenix.stuner.app.Categorias
import com.quadenix.stuner.app.EmparejeEnCurso
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.FaseEmpareje
import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.app.tema.Paletas
import com.quadenix.stuner.app.tema.Aviso
import com.quadenix.stuner.app.tema.Fila
import com.quadenix.stuner.ecu.PendienteDeQuemar
import com.quadenix.stuner.ini.Tabla3D

/**
 * tablero and pendiente pass unchanged to the nested id 1 instance, so both levels see the same
 * values.
 */
class InicioLambda15(
  private val app: EstadoApp,
  private val tablero: Boolean,
  private val pendiente: State<PendienteDeQuemar>,
  private val classId: Int,
) : Function3<Any?, Any?, Any?, Any> {
  @Suppress("UNCHECKED_CAST")
  override operator fun invoke(p1: Any?, p2: Any?, p3: Any?): Any {
    // p2 is the Composer and p3 the changed flags; p1 is not read.
    val composer = p2 as Composer
    val changed = p3 as Int
    when(classId) {
      0 -> {
        // When the changed bits allow skipping and the composer can skip, skipToGroupEnd keeps the
        // previous output instead of running the body.
        if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
          Desplazable(null, 12.dp,
            rememberComposableLambda(957722486, true, InicioLambda15(app, tablero, pendiente, 1), composer),
            composer, 432, 1)
        } else {
          composer.skipToGroupEnd()
        }
      }
      else -> {
        if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
          AvisoVersionNueva(app, composer, 8)
          // Un emparejado que aún se está conectando no muestra la tarjeta.
          var empareje: EmparejeEnCurso? = app.emparejeCuenta
          // Example: a pairing in phase CONECTANDO is treated like no pairing, so only the empty
          // group is opened.
          if (empareje == null || empareje.fase == FaseEmpareje.CONECTANDO) empareje = null
          if (empareje == null) {
            // Each branch opens its own replace group, and an empty one is opened when nothing is
            // shown, so each side of the if produces a group of its own.
            composer.startReplaceGroup(43096785)
          } else {
            composer.startReplaceGroup(43096786)
            TarjetaEmparejeCuenta(app, empareje, false, composer, 392)
          }
          composer.endReplaceGroup()
          // Reading pendiente.value here makes this body recompose when that State changes.
          Cabeza(app, pendiente.value.cuantos, composer, 8)
          if (app.ecuSinVehiculo) {
            composer.startReplaceGroup(43238673)
            val cambio = composer.changedInstance(app)
            // The first composition finds Composer.Empty and stores a new InicioLambda1(app, 1).
            // Later passes reuse it while changedInstance(app) stays false.
            var alTocar = composer.rememberedValue()
            if (cambio || alTocar === Composer.Empty) {
              alTocar = InicioLambda1(app, 1)
              composer.updateRememberedValue(alTocar)
            }
            Fila("¿De qué vehículo es esta ECU?",
              "Asígnala para guardar sus respaldos y registros juntos", Paletas.verde.b, false, null,
              false, 0.dp, alTocar as () -> Unit, null, null, composer, 54, 888)
            composer.endReplaceGroup()
          } else {
            composer.startReplaceGroup(43449132)
            composer.endReplaceGroup()
          }
          // Archivo abierto sin ECU conectada: quemar guarda en el archivo.
          val archivo: String? = app.archivoAbierto
          // With a null archivoAbierto no warning is drawn; otherwise the file name is inserted
          // between the quotes of the message.
          if (archivo == null) {
            composer.startReplaceGroup(43488873)
            composer.endReplaceGroup()
          } else {
            composer.startReplaceGroup(43488874)
            Aviso("Estás afinando «" + archivo + "» sin ECU. «Quemar» lo guarda en el archivo.",
              Marca.ambar, null, "Mapa sin ECU", composer, 3072, 4)
            composer.endReplaceGroup()
          }
          // With tablero true only InicioTablero follows the header; the GPS row, tiles and grid
          // appear only when it is false.
          if (tablero) {
            composer.startReplaceGroup(43734487)
            InicioTablero(app, composer, 8)
            composer.endReplaceGroup()
          }
          else {
            composer.startReplaceGroup(43816172)
            composer.endReplaceGroup()
            Acciones(app, composer, 8)
            // Bloque del medidor según la opción de MaquetaPremium.
            val opcion: Char? = MaquetaPremium.opcion
            // 'B' shows BloquePremiumInicio with no GPS row. 'C' shows the strip plus a row whose
            // click, id 2, navigates without a permission check. Any other value, null included,
            // uses id 3, which checks the premium permission first.
            when(opcion) {
              'B' -> {
                composer.startReplaceGroup(1248350030)
                BloquePremiumInicio(app, composer, 8)
                composer.endReplaceGroup()
              }
              'C' -> {
                composer.startReplaceGroup(44201285)
                FranjaPremiumInicio(app, composer, 8)
                val bloqueado = estadoPremium(app).bloqueado
                val cambio = composer.changedInstance(app)
                var alTocar = composer.rememberedValue()
                if (cambio || alTocar === Composer.Empty) {
                  alTocar = InicioLambda1(app, 2)
                  composer.updateRememberedValue(alTocar)
                }
                Fila("Medidor GPS", "0-100, 60 pies, 1/8 y 1/4 de milla, con historial", Paletas.cian.b,
                  false, null, bloqueado, 0.dp, alTocar as () -> Unit, null, null, composer, 54, 856)
                composer.endReplaceGroup()
              }
              else -> {
                composer.startReplaceGroup(44521980)
                val bloqueado = estadoPremium(app).bloqueado
                val cambio = composer.changedInstance(app)
                var alTocar = composer.rememberedValue()
                if (cambio || alTocar === Composer.Empty) {
                  alTocar = InicioLambda1(app, 3)
                  composer.updateRememberedValue(alTocar)
                }
                // Unlike the 'C' row, bloqueado goes to a later Fila argument here and the earlier
                // one is false.
                Fila("Medidor GPS", "0-100, 60 pies, 1/8 y 1/4 de milla, con historial", Paletas.cian.b,
                  false, null, false, 0.dp, alTocar as () -> Unit, bloqueado, null, composer, 54, 632)
                composer.endReplaceGroup()
              }
            }
            val definicion = app.sesion.definicion
            // Fila con las dos primeras categorías en grande.
            val primeras = Categorias.todas.take(2)
            // The row is assembled by hand: 12.dp spacing centered horizontally, children aligned
            // to the top.
            val medida = rowMeasurePolicy(Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally),
              Alignment.Top, composer, 6)
            val hash = composer.compositeKeyHashCode.hashCode()
            val locales = composer.currentCompositionLocalMap
            val modificador = composer.materializeModifier(Modifier)
            composer.startReusableNode()
            // A node is created only while inserting. On recomposition the existing node is reused
            // and its policy, locals, key hash and modifier are updated.
            if (composer.inserting) {
              composer.createNode(ComposeUiNode.Constructor)
            } else {
              composer.useNode()
            }
            Updater<ComposeUiNode>(composer).set(medida, ComposeUiNode.SetMeasurePolicy)
            Updater<ComposeUiNode>(composer).set(locales, ComposeUiNode.SetResolvedCompositionLocals)
            Updater<ComposeUiNode>(composer).set(hash, ComposeUiNode.SetCompositeKeyHash)
            Updater<ComposeUiNode>(composer).reconcile()
            Updater<ComposeUiNode>(composer).set(modificador, ComposeUiNode.SetModifier)
            composer.startReplaceGroup(2043980007)
            for (categoria in primeras) {
              val tablas = definicion?.tablas
              // Without a loaded definicion every tile gets a null tabla.
              val tabla: Tabla3D? = if (tablas != null) tablas[categoria.tablaPrincipal ?: ""] else null
              // A weight of 1f with fill on each tile splits the row width equally between them.
              BaldosaGrande(app, categoria, tabla, LayoutWeightElement(1f, true), composer, 72)
            }
            composer.endReplaceGroup()
            composer.endNode()
            // At tablet width, layout goes to AyudaLambda4 id 26 inside BoxWithConstraints;
            // otherwise the grid uses 3 columns.
            if (app.anchoTablet) {
              composer.startReplaceGroup(1248391036)
              BoxWithConstraints(null, null, false,
                rememberComposableLambda(1907193965, true, AyudaLambda4(app, 26), composer),
                composer, 3072, 7)
              composer.endReplaceGroup()
            } else {
              composer.startReplaceGroup(1248397382)
              Baldosas(app, 3, composer, 56)
              composer.endReplaceGroup()
            }
          }
        } else {
          composer.skipToGroupEnd()
        }
      }
    }
    return Unit
  }
}
