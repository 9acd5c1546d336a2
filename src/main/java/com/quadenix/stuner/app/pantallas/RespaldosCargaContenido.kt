package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.VerticalAlignElement
import androidx.compose.foundation.layout.internal.InlineClassHelperKt
import androidx.compose.foundation.text.`BasicTextKt$$ExternalSyntheticLambda1`
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.platform.`ViewCompositionStrategy$DisposeOnDetachedFromWindowOrReleasedFromPool$$ExternalSyntheticLambda0`
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.`EstadoApp$$ExternalSyntheticLambda7`
import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.app.tema.PiezasKt
import com.quadenix.stuner.ecu.MemoriaEcu
import com.quadenix.stuner.ecu.Msq
import com.quadenix.stuner.ecu.PlanCarga
import com.quadenix.stuner.ini.LectorIni

/**
 * Body of the backup-load panel: a column with the differences view, the file notes, a spacer, and
 * a row holding an optional COMPARTIR button, the CARGAR button and an info dot.
 */
class RespaldosCargaContenido(
    val ini: LectorIni,
    val usarOpciones: Boolean,
    val app: EstadoApp,
    val archivo: String,
    val lectura: Msq.Lectura?,
    val nombre: String,
    val textoCompartir: String?,
    val otraFirma: Boolean,
    val ecu: MemoriaEcu,
    val extra: String,
) : (Composer, Int) -> Unit {

    override fun invoke(p1: Composer, p2: Int) {
        val composer = p1 as GapComposer
        var habilitado = false
        // When the composer allows skipping, the whole body is skipped through skipToGroupEnd, so
        // every group opened below must also be closed on each run.
        if (composer.shouldExecute(p2 and 1, (p2 and 3) != 2)) {
            val vacio = Composer.Empty
            var recordado = composer.rememberedValue()
            // The toggle state is created only while its slot is empty, so usarOpciones seeds it
            // once and later values of usarOpciones do not reset it.
            if (recordado === vacio) {
                recordado = mutableStateOf(usarOpciones)
                composer.updateRememberedValue(recordado)
            }
            val conAjustes = recordado as MutableState<Boolean>
            // The toggle picks the plan: listasOpciones when on, defs when off. Either value is
            // cast to PlanCarga.
            val plan = (if (conAjustes.value) ini.listasOpciones else ini.defs) as PlanCarga
            val modifier = OffsetKt.padding_VpY3zN4(SizeKt.fillMaxWidth(Modifier, 1.0f), 18.0f, 8.0f)
            val columnPolicy = ColumnKt.columnMeasurePolicy(OffsetKt.Top, Alignment.Start, composer, 0)
            val hashCode = composer.compositeKeyHashCode.hashCode()
            val locales = composer.currentCompositionLocalScope()
            val modifierColumna = AbsoluteAlignment.materializeModifier(composer, modifier)
            // Nodo de la columna que contiene todo el contenido
            composer.startReusableNode()
            val constructor = LayoutNode.Constructor
            if (composer.inserting) {
                composer.createNode(constructor)
            } else {
                composer.useNode()
            }
            val setMeasurePolicy = ComposeUiNode.SetMeasurePolicy
            Updater.set_impl(composer, columnPolicy, setMeasurePolicy)
            val setLocales = ComposeUiNode.SetResolvedCompositionLocals
            Updater.set_impl(composer, locales, setLocales)
            val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
            Updater.set_impl(composer, hashCode, setCompositeKeyHash)
            Updater.reconcile_impl(composer)
            val setModifier = ComposeUiNode.SetModifier
            Updater.set_impl(composer, modifierColumna, setModifier)
            val usarAjustes = conAjustes.value
            // Remembered with no keys because it only captures conAjustes, which is itself
            // remembered and stays the same instance.
            var alCambiar = composer.rememberedValue()
            if (alCambiar === vacio) {
                alCambiar = `BasicTextKt$$ExternalSyntheticLambda1`(conAjustes, 21)
                composer.updateRememberedValue(alCambiar)
            }
            DiferenciasConLaEcu(
                app,
                archivo,
                ini,
                null,
                usarAjustes,
                alCambiar as Function1<Boolean, Unit>,
                composer,
                196616,
                8,
            )
            NotasDelArchivo(lectura, nombre, composer, 0)
            OffsetKt.Spacer(composer, SizeKt.height_3ABfNKs(Modifier, 12.0f))
            val rowPolicy = RowKt.rowMeasurePolicy(
                Arrangement.SpacedAligned(
                    10.0f,
                    true,
                    `ViewCompositionStrategy$DisposeOnDetachedFromWindowOrReleasedFromPool$$ExternalSyntheticLambda0`(3),
                ),
                Alignment.Top,
                composer,
                6,
            )
            val hashCodeFila = composer.compositeKeyHashCode.hashCode()
            val localesFila = composer.currentCompositionLocalScope()
            val modifierFila = AbsoluteAlignment.materializeModifier(composer, Modifier)
            // Nodo de la fila de botones
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(constructor)
            } else {
                composer.useNode()
            }
            Updater.set_impl(composer, rowPolicy, setMeasurePolicy)
            Updater.set_impl(composer, localesFila, setLocales)
            Updater.set_impl(composer, hashCodeFila, setCompositeKeyHash)
            Updater.reconcile_impl(composer)
            Updater.set_impl(composer, modifierFila, setModifier)
            // The else branch opens an empty replace group so both paths leave exactly one group
            // for the end(false) below to close.
            if (textoCompartir != null) {
                composer.startReplaceGroup(1086387945)
                val pesoCompartir = 1.0f
                // The weight must be above zero, and values above Float.MAX_VALUE are clamped to
                // it.
                if (!(pesoCompartir > 0.0f)) {
                    InlineClassHelperKt.throwIllegalArgumentException("invalid weight; must be greater than zero")
                }
                val anchoCompartir = LayoutWeightElement(
                    if (pesoCompartir > Float.MAX_VALUE) Float.MAX_VALUE else pesoCompartir,
                    true,
                )
                // Uses non-short-circuit `or` so every changed check runs and records its value on
                // each recomposition.
                val cambioCompartir = composer.changedInstance(app) or composer.changed(textoCompartir)
                var alCompartir = composer.rememberedValue()
                if (cambioCompartir || alCompartir === vacio) {
                    alCompartir = `EstadoApp$$ExternalSyntheticLambda7`(app, textoCompartir, 15)
                    composer.updateRememberedValue(alCompartir)
                }
                PiezasKt.BotonSecundario__b7W0Lw(
                    "COMPARTIR", anchoCompartir, null, 46.0f, false, null,
                    alCompartir as Function0<Unit>, composer, 3078, 52,
                )
            } else {
                composer.startReplaceGroup(-681599634)
            }
            composer.end(false)
            val rojoST = Marca.rojoST
            // With both buttons shown, CARGAR gets 1.3 / (1.0 + 1.3) ≈ 57% of the row width left
            // after spacing, and COMPARTIR gets about 43%.
            val pesoCargar = 1.3f
            if (!(pesoCargar > 0.0f)) {
                InlineClassHelperKt.throwIllegalArgumentException("invalid weight; must be greater than zero")
            }
            val anchoCargar = LayoutWeightElement(if (pesoCargar > Float.MAX_VALUE) Float.MAX_VALUE else pesoCargar, true)
            val avisoOtraPlaca = if (plan.otraPlaca != null)
                "No se carga: este mapa es de otra placa. Cargarlo cambiar\u00eda a qu\u00e9 pines van los inyectores y las bobinas."
            else null
            val lectura = lectura
            val avisoCortado = if (lectura != null && !lectura.completo)
                "El archivo est\u00e1 cortado o da\u00f1ado (no lleg\u00f3 entero): no se carga."
            else null
            // CARGAR is enabled only when the plan is not for another board, the file arrived
            // whole, and there is at least one difference. A null lectura does not block loading.
            if (avisoOtraPlaca == null && avisoCortado == null && plan.diferencias.isNotEmpty()) {
                habilitado = true
            }
            // The handler is rebuilt when any input it captures changes. conAjustes is left out
            // because it is always the same remembered state object.
            val cambioCargar = composer.changedInstance(app) or composer.changed(otraFirma) or
                    composer.changedInstance(lectura) or composer.changed(nombre) or
                    composer.changedInstance(plan) or composer.changedInstance(ecu) or composer.changed(extra)
            var alCargar = composer.rememberedValue()
            if (cambioCargar || alCargar === vacio) {
                alCargar = RespaldosAccionCargar(app, otraFirma, lectura, nombre, plan, ecu, conAjustes, extra)
                composer.updateRememberedValue(alCargar)
            }
            PiezasKt.BotonInclinado_IbSSMzY(
                "CARGAR", rojoST, anchoCargar, 0L, 46.0f, habilitado,
                alCargar as Function0<Unit>, composer, 24582, 8,
            )
            PuntoInfo(app, "respaldos.cargar", VerticalAlignElement(Alignment.CenterVertically), composer, 56, 0)
            // Closes the row node and then the column node, in reverse order of the two
            // startReusableNode calls.
            composer.end(true)
            composer.end(true)
        } else {
            composer.skipToGroupEnd()
        }
    }

}
