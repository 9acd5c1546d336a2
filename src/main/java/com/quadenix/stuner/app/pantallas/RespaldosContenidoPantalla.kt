package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableIntState
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.Expect_jvmKt
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.LayoutNode
import androidx.core.os.BundleKt
import com.quadenix.stuner.app.ArchivoGuardado
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.`TextosIniEsKt$$ExternalSyntheticOutline0`
import com.quadenix.stuner.app.tema.Colores
import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.app.tema.Paletas
import com.quadenix.stuner.app.tema.PiezasKt
import com.quadenix.stuner.app.tema.TemaKt
import com.quadenix.stuner.vehiculos.RespaldosAuto

// classId 0: pantalla con cabecera; cualquier otro: contenido desplazable de la lista
class RespaldosContenidoPantalla(
    val app: EstadoApp,
    val colores: Colores,
    val guardados: ParcelableSnapshotMutableIntState,
    val error: MutableState<List<ArchivoGuardado>>,
    val conectar: MutableState<Set<String>>,
    val classId: Int,
) : (ColumnScopeInstance, Composer, Int) -> Unit {

    override fun invoke(
        p1: ColumnScopeInstance,
        p2: Composer,
        p3: Int,
    ) {
        val vacio = Composer.Empty
        when (classId) {
            0 -> {
                val composer = p2 as GapComposer
                // Runs the body only when the changed flags require it. Otherwise skipToGroupEnd
                // keeps the stored slots in place.
                if (composer.shouldExecute(p3 and 1, (p3 and 0x11) != 16)) {
                    val app = app
                    val ecu = app.vehiculoDeLaEcu
                    // The subtitle names the ECU's vehicle when one is known and falls back to a
                    // generic line when it is not.
                    val subtitulo = if (ecu != null)
                        "De ${ecu.nombre} \u00b7 tambi\u00e9n se abren en TunerStudio"
                    else "Mapas .msq: tambi\u00e9n se abren en TunerStudio"
                    val cambio = composer.changedInstance(app)
                    var alVolver = composer.rememberedValue()
                    if (cambio || alVolver === vacio) {
                        alVolver = `TablaKt$$ExternalSyntheticLambda11`(app, 20)
                        composer.updateRememberedValue(alVolver)
                    }
                    PiezasKt.Cabecera(
                        "Respaldos",
                        subtitulo,
                        alVolver as Function0<Unit>,
                        null,
                        Expect_jvmKt.rememberComposableLambda(
                            2049081189,
                            `QuemarKt$$ExternalSyntheticLambda6`(app, 9),
                            composer,
                        ),
                        composer,
                        24582,
                        8,
                    )
                    // The scrolling content reuses this class with classId 1 and the same states,
                    // so the else branch below draws the card and the lists.
                    Desplazable_uFdPcIQ(
                        null,
                        8.0f,
                        Expect_jvmKt.rememberComposableLambda(
                            514415454,
                            RespaldosContenidoPantalla(app, colores, guardados, error, conectar, 1),
                            composer,
                        ),
                        composer,
                        432,
                        1,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            else -> {
                val composer = p2 as GapComposer
                if (composer.shouldExecute(p3 and 1, (p3 and 0x11) != 16)) {
                    val modifier = `TextosIniEsKt$$ExternalSyntheticOutline0`.m(Modifier, 1.0f, 16.0f, composer, 16.0f)
                    val columnPolicy = ColumnKt.columnMeasurePolicy(OffsetKt.Top, Alignment.Start, composer, 0)
                    val hashCode = composer.compositeKeyHashCode.hashCode()
                    val locales = composer.currentCompositionLocalScope()
                    val modifierColumna = AbsoluteAlignment.materializeModifier(composer, modifier)
                    // Nodo de la tarjeta para guardar el mapa actual
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(LayoutNode.Constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, columnPolicy, ComposeUiNode.SetMeasurePolicy)
                    Updater.set_impl(composer, locales, ComposeUiNode.SetResolvedCompositionLocals)
                    Updater.set_impl(composer, hashCode, ComposeUiNode.SetCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, modifierColumna, ComposeUiNode.SetModifier)
                    TextKt.Text_Nvy7gAk(
                        "Guardar el mapa de la ECU", null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0,
                        TemaKt.it_bBB_SnM(BundleKt.getSp(17), 0L, composer, 2), composer, 6, 0, 131070,
                    )
                    val app = app
                    val ultimo = app.ultimoRespaldo
                    TextKt.Text_Nvy7gAk(
                        if (ultimo != null) "\u00daltimo respaldo: " + ultimo
                        else "Todav\u00eda no hay respaldos de esta ECU",
                        null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0,
                        TemaKt.cuerpo_qokw3YI(BundleKt.getSp(12.5), null, colores.tenue, composer, 2),
                        composer, 0, 0, 131070,
                    )
                    OffsetKt.Spacer(composer, SizeKt.height_3ABfNKs(Modifier, 12.0f))
                    val azul = Marca.azul
                    val ancho = SizeKt.fillMaxWidth(Modifier, 1.0f)
                    // GUARDAR AHORA is enabled only while the session is connected.
                    val conectada = app.sesion.conectada
                    val cambioGuardar = composer.changedInstance(app)
                    var alGuardar = composer.rememberedValue()
                    if (cambioGuardar || alGuardar === vacio) {
                        alGuardar = `RegistrosKt$$ExternalSyntheticLambda25`(app, guardados, 1)
                        composer.updateRememberedValue(alGuardar)
                    }
                    PiezasKt.BotonInclinado_IbSSMzY(
                        "GUARDAR AHORA", azul, ancho, 0L, 48.0f, conectada,
                        alGuardar as Function0<Unit>, composer, 24966, 8,
                    )
                    // Closes the card node, so the restore row and both lists sit below the card,
                    // outside it.
                    composer.end(true)
                    val colorFila = Paletas.pizarra.b
                    val cambioRestaurar = composer.changedInstance(app)
                    var alRestaurar = composer.rememberedValue()
                    if (cambioRestaurar || alRestaurar === vacio) {
                        alRestaurar = `TablaKt$$ExternalSyntheticLambda11`(app, 22)
                        composer.updateRememberedValue(alRestaurar)
                    }
                    PiezasKt.Fila_QdJeg3g(
                        "Como estaba al conectar",
                        "Vuelve la ECU a lo que ten\u00eda cuando la abriste hoy",
                        colorFila, false, null, false, 0.0f,
                        alRestaurar as Function0<Unit>, null, null, composer, 54, 888,
                    )
                    // Los automáticos se reconocen por su nombre de archivo
                    val automaticos = ArrayList<ArchivoGuardado>()
                    val manuales = ArrayList<ArchivoGuardado>()
                    // Each saved file goes into exactly one list, and the order within each list
                    // follows the order of error.value.
                    for (guardado in error.value) {
                        if (RespaldosAuto.leer(guardado.nombre) != null) {
                            automaticos.add(guardado)
                            continue
                        }
                        manuales.add(guardado)
                    }
                    PiezasKt.Seccion_8V94_ZQ("Guardados", Paletas.pizarra.b, null, null, null, composer, 6, 28)
                    // The empty-state message depends only on the manual list, so it still shows
                    // when only automatic backups exist.
                    if (manuales.isEmpty()) {
                        composer.startReplaceGroup(432054379)
                        Vacio(
                            "Sin respaldos",
                            "Guarda uno antes de afinar: es tu punto de regreso.",
                            null,
                            composer,
                            54,
                        )
                    } else {
                        composer.startReplaceGroup(508857860)
                    }
                    composer.end(false)
                    // The rows carry no per-item key, so across recompositions they are matched by
                    // position in the list.
                    composer.startReplaceGroup(432057328)
                    for (guardado in manuales) {
                        // Example: "Mapa_base.msq" becomes "Mapa base". removeSuffix strips only
                        // an exact, lowercase ".msq".
                        val titulo = guardado.nombre.removeSuffix(".msq").replace('_', ' ')
                        // Size is in whole KB, rounded down: 1500 bytes shows 1 KB, and anything
                        // under 1024 bytes shows 0 KB.
                        val detalle = "${guardado.fecha} \u00b7 ${guardado.bytes / 1024L} KB"
                        // A row is marked when its path is in the conectar set.
                        val marcado = conectar.value.contains(guardado.ruta)
                        FilaRespaldo(app, guardado, titulo, detalle, marcado, composer, 8)
                    }
                    composer.end(false)
                    if (automaticos.isNotEmpty()) {
                        composer.startReplaceGroup(509069807)
                        PiezasKt.Seccion_8V94_ZQ(
                            "Autom\u00e1ticos \u00b7 los \u00faltimos 10", Paletas.pizarra.b,
                            null, null, null, composer, 0, 28,
                        )
                        for (guardado in automaticos) {
                            // leer returned non-null for every entry placed in automaticos, so the
                            // !! holds as long as leer gives the same answer for the same name.
                            val nombre = RespaldosAuto.leer(guardado.nombre)!!
                            val texto = nombre.origen.texto
                            val base = nombre.base.replace('_', ' ')
                            val detalle = "${guardado.fecha} \u00b7 $base \u00b7 ${guardado.bytes / 1024L} KB"
                            val marcado = conectar.value.contains(guardado.ruta)
                            FilaRespaldo(app, guardado, texto, detalle, marcado, composer, 8)
                        }
                        composer.end(false)
                    } else {
                        // An empty group keeps the group structure the same whether or not there
                        // are automatic backups.
                        composer.startReplaceGroup(509428260)
                        composer.end(false)
                    }
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
    }
}
