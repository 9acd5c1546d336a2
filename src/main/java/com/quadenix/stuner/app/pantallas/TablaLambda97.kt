/*
 * Draws the full-axis editor for a table axis. It reads the chosen first and last values from
 * snapshot state and asks Ejes.repartir for evenly spread axis points. It then lays out a title
 * row, the Desde, Hasta and rebuild rows, a summary line, an optional warning, the apply button
 * and a cancel link. Each layout node opens with startReusableNode and closes with
 * composer.end(true) in nesting order, so adding or moving a child means keeping those pairs
 * balanced. Click callbacks sit in remembered slots and are rebuilt only when a value they capture
 * changes. When repartir returns null, the summary becomes a red error and the apply button is
 * disabled.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.ParcelableSnapshotMutableState
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.Expect_jvmKt
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.`FocusOwnerImpl$$ExternalSyntheticLambda2`
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.platform.`ViewCompositionStrategy$DisposeOnDetachedFromWindowOrReleasedFromPool$$ExternalSyntheticLambda0`
import androidx.compose.ui.text.font.FontWeight
import androidx.core.os.BundleKt
import androidx.emoji2.text.EmojiProcessor

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tema.Colores
import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.app.tema.PiezasKt
import com.quadenix.stuner.app.tema.TemaKt
import com.quadenix.stuner.ecu.Ejes

/**
 * Holds the values captured from the calling screen. `$cargaMayor` feeds only the Desde callback,
 * `$cargaMenor` only the Hasta callback, and `$rpmVista` only picks the side label in the title
 * row.
 */
class TablaLambda97(
    val `$tabla`: EjeTabla,
    val `$unidades`: EmojiProcessor,
    val `$cargaVista`: Int,
    val `$presion`: VistaPresion,
    val `$dec`: Int,
    val `$cargaActual`: Double,
    val `$u`: String,
    val `$app`: EstadoApp,
    val `$rpmVista`: Int,
    val `$cargaMayor`: Double,
    val `$cargaMenor`: Double,
) : Function2<GapComposer, Int, Unit> {
    override fun invoke(
        composer: GapComposer,
        changed: Int
    ) {
        // When the low two bits of changed equal 2, no input changed and shouldExecute can let the
        // whole body be skipped through the else branch at the end; otherwise everything below
        // runs again.
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            val colores = composer.consume(TemaKt.LocalColores) as Colores
            // Reading .value of the two snapshot states held in `$unidades` subscribes this
            // composition to them. Editing either end therefore reruns this body and recomputes
            // cargas.
            val desde = ((`$unidades`.mSpanFactory as ParcelableSnapshotMutableState<*>).value as Number).toDouble()
            val hasta = ((`$unidades`.mMetadataRepo as ParcelableSnapshotMutableState<*>).value as Number).toDouble()
            val vista = `$tabla`.vista
            // Both ends are converted with vista.aEcu before spreading, and the count passed is
            // `$tabla`.puntos.size. A null result drives three things below: the error text, the
            // red colour and the disabled button.
            val cargas =
                Ejes.repartir(
                    vista.aEcu(desde),
                    vista.aEcu(
                        hasta
                    ),
                    `$tabla`.puntos.size,
                    `$tabla`.paso
                )
            // Full width, with 18 dp of padding on each side and 8 dp above and below.
            val columnaModifier = OffsetKt.padding_VpY3zN4(SizeKt.fillMaxWidth(Modifier.Companion, 1.0f), 18.0f,
                8.0f
            )

            // Columna exterior
            val measurePolicy = ColumnKt.columnMeasurePolicy(OffsetKt.Top, Alignment.Companion.Start, composer, 0)
            // Every node here follows the same steps. First the key hash and locals are captured.
            // Then the node is created or reused, and the measure policy, locals and hash are
            // written. Next reconcile_impl runs, and the modifier is set last. Each node repeats
            // this order exactly.
            val columnaHash = composer.compositeKeyHashCode.hashCode()
            val columnaLocales = composer.currentCompositionLocalScope()
            val columnaMaterial = AbsoluteAlignment.materializeModifier(composer, columnaModifier)
            // inserting is true on first composition, when a new LayoutNode has to be created. On
            // later passes the node already in the slot table is reused instead.
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(LayoutNode.Constructor)
            } else {
                composer.useNode()
            }
            Updater.set_impl(composer, measurePolicy, ComposeUiNode.Companion.SetMeasurePolicy)
            Updater.set_impl(composer, columnaLocales, ComposeUiNode.Companion.SetResolvedCompositionLocals)
            Updater.set_impl(composer, columnaHash, ComposeUiNode.Companion.SetCompositeKeyHash)
            Updater.reconcile_impl(composer)
            Updater.set_impl(composer, columnaMaterial, ComposeUiNode.Companion.SetModifier)

            // Fila del título
            val filaPolicy = RowKt.rowMeasurePolicy(OffsetKt.Start, Alignment.Companion.Bottom, composer, 48)
            // Title row. Bottom alignment lines up the 11 sp detail text with the lower edge of
            // the 22 sp title.
            val filaHash = composer.compositeKeyHashCode.hashCode()
            val filaLocales = composer.currentCompositionLocalScope()
            val filaMaterial = AbsoluteAlignment.materializeModifier(composer, Modifier.Companion)
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(LayoutNode.Constructor)
            } else {
                composer.useNode()
            }
            Updater.set_impl(composer, filaPolicy, ComposeUiNode.Companion.SetMeasurePolicy)
            Updater.set_impl(composer, filaLocales, ComposeUiNode.Companion.SetResolvedCompositionLocals)
            Updater.set_impl(composer, filaHash, ComposeUiNode.Companion.SetCompositeKeyHash)
            Updater.reconcile_impl(composer)
            Updater.set_impl(composer, filaMaterial, ComposeUiNode.Companion.SetModifier)
            TextKt.Text_Nvy7gAk(
                "Eje completo",
                null,
                0L,
                0L,
                0L,
                null,
                0L,
                0,
                false,
                0,
                0,
                TemaKt.disp_bBB_SnM(BundleKt.getSp(22), 0L, composer, 2),
                composer,
                6,
                0,
                131070
            )
            OffsetKt.Spacer(composer, SizeKt.width_3ABfNKs(Modifier.Companion, 10.0f))
            // A `$rpmVista` of 0 labels the axis as the bottom one; any other value labels it as
            // the left one. For example, 0 with `$cargaVista` 16 gives "abajo · 16 puntos · "
            // followed by `$u`.
            val lado = if (`$rpmVista` == 0) {
                "abajo"
            } else {
                "izquierda"
            }
            val detalle =
                lado + " · " +
                    `$cargaVista` + " puntos · " + `$u`
            val estiloDetalle = TemaKt.mono_bBB_SnM(BundleKt.getSp(11), 0L, composer, 2)
            TextKt.Text_Nvy7gAk(
                detalle,
                OffsetKt.`padding_qDBjuR0$default`(Modifier.Companion, 0.0f, 0.0f, 0.0f, 3.0f, 7),
                0L,
                0L,
                0L,
                null,
                0L,
                0,
                false,
                0,
                0,
                estiloDetalle,
                composer,
                48,
                0,
                131068
            )
            // Closes the title row node, so the note text that follows belongs to the outer column
            // again.
            composer.end(true)
            val estiloNota = TemaKt.cuerpo_qokw3YI(BundleKt.getSp(12.5), null, colores.tenue, composer, 2)
            // The note quotes `$cargaVista` as the point count, while repartir above is given
            // `$tabla`.puntos.size.
            TextKt.Text_Nvy7gAk(
                "Los " + `$cargaVista` + " puntos del eje, repartidos parejo entre el primero y el último.",
                OffsetKt.`padding_qDBjuR0$default`(Modifier.Companion, 0.0f, 6.0f, 0.0f, 10.0f, 5),
                0L,
                0L,
                0L,
                null,
                0L,
                0,
                false,
                0,
                0,
                estiloNota,
                composer,
                48,
                0,
                131068
            )

            // Columna de filas con separación de 5
            val listaPolicy =
                ColumnKt.columnMeasurePolicy(
                    Arrangement.SpacedAligned(
                        5.0f,
                        true,
                        `ViewCompositionStrategy$DisposeOnDetachedFromWindowOrReleasedFromPool$$ExternalSyntheticLambda0`(3)
                    ),
                    Alignment.Companion.Start,
                    composer,
                    6
                )
            // Opens the node for the list of rows, with the same setup order as the outer column.
            val listaHash = composer.compositeKeyHashCode.hashCode()
            val listaLocales = composer.currentCompositionLocalScope()
            val listaMaterial = AbsoluteAlignment.materializeModifier(composer, Modifier.Companion)
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(LayoutNode.Constructor)
            } else {
                composer.useNode()
            }
            Updater.set_impl(composer, listaPolicy, ComposeUiNode.Companion.SetMeasurePolicy)
            Updater.set_impl(composer, listaLocales, ComposeUiNode.Companion.SetResolvedCompositionLocals)
            Updater.set_impl(composer, listaHash, ComposeUiNode.Companion.SetCompositeKeyHash)
            Updater.reconcile_impl(composer)
            Updater.set_impl(composer, listaMaterial, ComposeUiNode.Companion.SetModifier)
            val azul = Marca.azul
            // The Desde callback is rebuilt when any value it captures changes, or when its slot
            // is still empty on first composition. This keeps the stored callback holding the
            // current values. `$cargaMayor` is a key here and `$cargaMenor` is not, matching what
            // is passed to TablaLambda4.
            val cambioDesde = composer.changedInstance(`$app`) or composer.changed(`$u`) or
                composer.changed(`$cargaActual`) or composer.changed(`$dec`) or
                composer.changedInstance(`$presion`) or composer.changedInstance(`$tabla`) or
                composer.changed(`$unidades`) or composer.changed(`$cargaMayor`) or
                composer.changed(`$cargaVista`)
            var alElegirDesde = composer.rememberedValue()
            if (cambioDesde || alElegirDesde === Composer.Companion.Empty) {
                alElegirDesde = TablaLambda4(
                    `$unidades`,
                    `$cargaMayor`,
                    `$cargaActual`,
                    `$cargaVista`,
                    `$app`,
                    `$u`,
                    `$dec`,
                    `$presion`,
                    `$tabla`
                )
                composer.updateRememberedValue(alElegirDesde)
            }
            // Desde row in the accent colour with the 52.0f size argument. Its trailing content
            // comes from TablaLambda5 with selector 0; Hasta passes 1 with the same `$unidades`,
            // `$dec` and `$u`. The two are told apart by the distinct keys given to
            // rememberComposableLambda.
            PiezasKt.Fila_QdJeg3g(
                "Desde",
                "El primer punto",
                azul,
                false,
                null,
                false,
                52.0f,
                alElegirDesde as Function0<*>,
                null,
                Expect_jvmKt.rememberComposableLambda(
                    1136527824,
                    TablaLambda5(
                        `$unidades`,
                        `$dec`, `$u`, 0
                    ),
                    composer
                ), composer,
                806879286, 312
            )
            // Same keys as Desde, except that `$cargaMenor` takes the place of `$cargaMayor`,
            // matching the values captured by the Hasta callback.
            val cambioHasta = composer.changedInstance(
                `$app`
            ) or composer.changed(
                `$u`
            ) or composer.changed(
                `$cargaActual`
            ) or composer.changed(`$dec`) or composer.changedInstance(
                `$presion`
            ) or composer.changedInstance(
                `$tabla`
            ) or composer.changed(
                `$unidades`
            ) or composer.changed(
                `$cargaVista`
            ) or composer.changed(`$cargaMenor`)
            var alElegirHasta = composer.rememberedValue()
            if (cambioHasta || alElegirHasta === Composer.Companion.Empty) {
                alElegirHasta = TablaLambda4(
                    `$unidades`,
                    `$cargaActual`,
                    `$cargaVista`,
                    `$cargaMenor`,
                    `$app`,
                    `$u`,
                    `$dec`,
                    `$presion`,
                    `$tabla`
                )
                composer.updateRememberedValue(alElegirHasta)
            }
            PiezasKt.Fila_QdJeg3g(
                "Hasta",
                "El último punto",
                azul, false, null,
                false,
                52.0f,
                alElegirHasta as Function0<*>,
                null,
                Expect_jvmKt.rememberComposableLambda(
                    -1327540103,
                    TablaLambda5(
                        `$unidades`, `$dec`, `$u`,
                        1
                    ),
                    composer
                ),
                composer,
                806879286,
                312
            )
            // The rebuild row passes null where Desde and Hasta pass a click callback, uses
            // colores.linea and the larger 64.0f size argument. Its content comes from
            // TablaLambda8 reading `$unidades`.
            PiezasKt.Fila_QdJeg3g(
                "Rehacer las celdas",
                "El mapa da lo mismo en los puntos nuevos; " +
                    "afuera de los de antes, el valor del borde", colores.linea,
                false, null, false, 64.0f, null, null,
                Expect_jvmKt.rememberComposableLambda(
                    18214104,
                    TablaLambda8(0, `$unidades`),
                    composer
                ), composer, 806879286,
                440
            )
            // Closes the list column. The summary, warning, button and cancel link below go back
            // into the outer column.
            composer.end(true)
            var resumen: String?
            if (cargas == null) {
                // Each branch opens a replace group with its own key and closes it. The remembered
                // formatter then exists only in the non-null branch, and switching between
                // branches does not mix their slots.
                composer.startReplaceGroup(-1650126718)
                composer.end(false)
                resumen = null
            } else {
                composer.startReplaceGroup(1193696095)
                val cambioFormato =
                    composer.changedInstance(
                        `$presion`
                    ) or composer.changed(`$dec`)
                // The formatter is remembered and rebuilt only when `$presion` or `$dec` changes,
                // not on every recomposition.
                var formato = composer.rememberedValue()
                if (cambioFormato || formato === Composer.Companion.Empty) {
                    formato = `FocusOwnerImpl$$ExternalSyntheticLambda2`(`$presion`, `$dec`, 2)
                    composer.updateRememberedValue(formato)
                }
                // Each load is turned into text by the remembered formatter, and the pieces are
                // joined with two spaces. For example, three loads printed as a, b and c give "a
                // b  c".
                resumen = cargas.joinToString("  ", transform = formato as Function1<Double, CharSequence>)
                composer.end(false)
            }
            // resumen is null here only when cargas was null. The message then states the minimum
            // gap by formatting `$cargaActual` to `$dec` decimals followed by `$u`.
            if (resumen == null) {
                resumen = "No caben " + `$cargaVista` +
                    " puntos entre esos valores: cada uno tiene que ser al menos " +
                    Ejes.formatear(
                        `$cargaActual`,
                        `$dec`
                    ) + " " + `$u` + " más que el anterior."
            }
            // Red marks the error case; a valid spread uses the softer text colour.
            val estiloResumen = TemaKt.mono_bBB_SnM(
                BundleKt.getSp(11), if (cargas == null) {
                    Marca.rojo
                } else {
                    colores.textoSuave
                },
                composer, 0
            )
            TextKt.Text_Nvy7gAk(
                resumen, OffsetKt.`padding_qDBjuR0$default`(
                    Modifier.Companion, 0.0f, 10.0f, 0.0f, 0.0f, 13
                ), 0L, 0L, 0L, null, 0L, 0, false, 0, 0,
                estiloResumen,
                composer, 48, 0, 131068
            )
            // The amber warning shows only while the Boolean state held in `$unidades` is false.
            // Both branches open and close their own replace group, so toggling the state keeps
            // the slot table consistent.
            if (!((`$unidades`.mGlyphChecker as ParcelableSnapshotMutableState<*>).value as Boolean)) {
                composer.startReplaceGroup(1193709052)
                PiezasKt.Aviso_sW7UJKQ("Sin rehacer las celdas, cada valor se queda en su casilla" + " con el punto nuevo: el motor recibe otra cosa en esas cargas o RPM.",
                    Marca.ambar,
                    OffsetKt.`padding_qDBjuR0$default`(Modifier.Companion, 0.0f, 8.0f, 0.0f, 0.0f, 13),
                    null, composer, 390, 8)
                composer.end(false)
            } else {
                composer.startReplaceGroup(-1649509786)
                composer.end(false)
            }
            OffsetKt.Spacer(composer, SizeKt.height_3ABfNKs(Modifier.Companion, 12.0f))
            val azulBoton = Marca.azul
            val botonModifier = SizeKt.fillMaxWidth(Modifier.Companion, 1.0f)
            // Apply is enabled only when repartir produced a result, so a null cargas cannot reach
            // the apply callback by a click.
            val habilitado = cargas != null
            // The apply callback is rebuilt when cargas, `$tabla`, `$app` or `$unidades` compare
            // as changed, so it always holds the spread currently shown in the summary.
            val cambioAplicar =
                composer.changedInstance(cargas) or composer.changedInstance(`$tabla`) or composer.changedInstance(
                    `$app`
                ) or composer.changed(`$unidades`)
            var alAplicar = composer.rememberedValue()
            if (cambioAplicar || alAplicar === Composer.Companion.Empty) {
                alAplicar = TablaLambda10(
                    cargas,
                    `$tabla`,
                    `$app`, `$unidades`, 0
                )
                composer.updateRememberedValue(alAplicar)
            }
            // The button fills the width, uses the 46.0f size argument and the accent colour, and
            // takes its enabled state from habilitado.
            PiezasKt.BotonInclinado_IbSSMzY("APLICAR AL EJE", azulBoton, botonModifier, 0L, 46.0f,
                habilitado,
                alAplicar as Function0<*>, composer, 24966, 8
            )
            val estiloCancelar = TemaKt.cuerpo_qokw3YI(BundleKt.getSp(13), FontWeight.Bold, Marca.enlace, composer, 0)
            val cancelarModifier = OffsetKt.`padding_qDBjuR0$default`(
                Modifier.Companion,
                0.0f, 10.0f, 0.0f, 0.0f, 13
            )
            // The cancel callback captures only `$app`, so it is the only key.
            val cambioCancelar = composer.changedInstance(`$app`)
            var alCancelar = composer.rememberedValue()
            if (cambioCancelar || alCancelar === Composer.Companion.Empty) {
                alCancelar = TablaLambda11(`$app`, 0)
                composer.updateRememberedValue(alCancelar)
            }
            // Modifiers apply outermost first: the 10 dp top gap sits outside the clickable area,
            // while the 6 dp vertical padding added after clickable is inside it. The touch target
            // is therefore taller than the text.
            TextKt.Text_Nvy7gAk(
                "Cancelar",
                OffsetKt.`padding_VpY3zN4$default`(
                    ImageKt.`clickable_oSLSa3U$default`(
                        cancelarModifier, false,
                        null, null, alCancelar as Function0<*>, 15
                    ),
                    0.0f, 6.0f, 1
                ),
                0L,
                0L, 0L, null, 0L, 0, false, 0, 0, estiloCancelar, composer, 6, 0, 131068
            )
            // Closes the outer column opened at the top. Every startReusableNode above now has its
            // matching end(true).
            composer.end(true)
        } else {
            // Nothing changed, so the previous output is kept and the group's slots are passed
            // over.
            composer.skipToGroupEnd()
        }
    }
}
