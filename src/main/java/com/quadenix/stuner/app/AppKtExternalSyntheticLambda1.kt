/*
 * Dispatches on classId to one of thirty branches, 0 through 28 plus a fallback, all bound to one
 * shared EstadoApp. Most branches cast their arguments to a composer and a changed-flags integer
 * and render a single screen or the BarraQuemar bar. Branch 1 instead saves a map of values as a
 * preference, and branches 2 and 3 log a named failure. Branches 16 and 21 lay out whole sheets
 * inline: they emit a column layout node, fill it with texts, rows and buttons, and remember each
 * click callback in the composition so that it is rebuilt only when its captured objects change.
 */
package com.quadenix.stuner.app

import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.platform.`ViewCompositionStrategy$DisposeOnDetachedFromWindowOrReleasedFromPool$$ExternalSyntheticLambda0`
import androidx.core.os.BundleKt
import androidx.tracing.Trace
import com.quadenix.stuner.android.PlataformaAndroid
import com.quadenix.stuner.app.pantallas.ComunKt
import com.quadenix.stuner.app.pantallas.ComunKtExternalSyntheticLambda6
import com.quadenix.stuner.app.pantallas.ConectarKt
import com.quadenix.stuner.app.pantallas.ConectarKtExternalSyntheticLambda9
import com.quadenix.stuner.app.pantallas.CuentaKtExternalSyntheticLambda2
import com.quadenix.stuner.app.pantallas.CurvaKt
import com.quadenix.stuner.app.pantallas.FiltrosKt
import com.quadenix.stuner.app.pantallas.HojasKtExternalSyntheticLambda9
import com.quadenix.stuner.app.pantallas.PremiumKt
import com.quadenix.stuner.app.tema.Colores
import com.quadenix.stuner.app.tema.Paletas
import com.quadenix.stuner.app.tema.PiezasKt
import com.quadenix.stuner.app.tema.TemaKt
import com.quadenix.stuner.ecu.MsqExternalSyntheticLambda0
import com.quadenix.stuner.ini.DefinicionIni
import com.quadenix.stuner.registros.Nivel
import com.quadenix.stuner.vehiculos.Vehiculo

/**
 * The class holds no state besides app and classId, so one instance always runs the same branch
 * against the same application state.
 */
class AppKtExternalSyntheticLambda1(val app: EstadoApp, val classId: Int) : Function2<Any?, Any?, Any?> {

    /**
     * This constructor discards its middle argument, giving the same result as the primary
     * constructor.
     */
    constructor(app: EstadoApp, unused: Int, classId: Int) : this(app, classId)

    override fun invoke(p1: Any?, p2: Any?): Any? {
        // These values are read once, before the dispatch; only branches 16 and 21 use them.
        // Composer.Empty marks a remembered slot that has not yet been written, and the
        // ComposeUiNode setters are applied to the layout node those branches emit.
        val empty = Composer.Empty
        val setModifier = ComposeUiNode.SetModifier
        val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
        val setResolvedCompositionLocals = ComposeUiNode.SetResolvedCompositionLocals
        val setMeasurePolicy = ComposeUiNode.SetMeasurePolicy
        val nodeConstructor = LayoutNode.Constructor
        val modifierCompanion = Modifier
        when (classId) {
            0 -> {
                val composer = p1 as GapComposer
                p2 as Int
                Trace.AppSTuner(app, composer, Updater.updateChangedFlags(9))
            }
            1 -> {
                p1 as DefinicionIni
                val valores = p2 as Map<*, *>
                // The preference key depends on the active vehicle: a vehicle whose id is "abc"
                // gives "pcvars.abc", and with no active vehicle the key is "pcvars.general". The
                // stored value is the line "#crudo" followed by one line per map entry, each entry
                // formatted by MsqExternalSyntheticLambda0(10), so values are kept separately for
                // each vehicle.
                val plataforma: PlataformaAndroid = app.plataforma
                val id = app.vehiculoActivo?.id
                plataforma.guardarPreferencia(
                    "pcvars." + (id ?: "general"),
                    "#crudo\n" + valores.entries.joinToString("\n", transform = MsqExternalSyntheticLambda0(10) as (Any?) -> CharSequence)
                )
            }
            2 -> {
                val nombre = p1 as String
                val error = p2 as Throwable
                // Session failures are logged at ERROR level with the tag "sesion". The failing
                // name heads the message, and the Throwable is passed along with it.
                app.anotar(Nivel.ERROR, "sesion", "$nombre: no salió", error)
            }
            3 -> {
                val nombre = p1 as String
                val error = p2 as Throwable
                // This matches branch 2 except that module failures are logged at AVISO level
                // under the tag "modulo".
                app.anotar(Nivel.AVISO, "modulo", "$nombre: no salió", error)
            }
            4 -> {
                val composer = p1 as GapComposer
                p2 as Int
                CurvaKt.PantallaAutoCalentamiento(app, composer, Updater.updateChangedFlags(9))
            }
            5 -> {
                val composer = p1 as GapComposer
                val changed = p2 as Int
                // As in the other guarded branches, the body is skipped when the low two bits of
                // changed equal 2 and the composer allows skipping. skipToGroupEnd then keeps the
                // slot table consistent for the next recomposition.
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    ComunKt.BarraQuemar(app, null, composer, 8)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            6 -> {
                val composer = p1 as GapComposer
                p2 as Int
                CurvaKt.PantallaAutoAfinacion(app, composer, Updater.updateChangedFlags(9))
            }
            7 -> {
                val composer = p1 as GapComposer
                val changed = p2 as Int
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    ComunKt.BarraQuemar(app, null, composer, 8)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            8 -> {
                val composer = p1 as GapComposer
                p2 as Int
                CurvaKt.AvisoVersionNueva(app, composer, Updater.updateChangedFlags(9))
            }
            // Branches 8, 9 and 10 render the same AvisoVersionNueva call, so any of these ids can
            // be used to show that notice.
            9 -> {
                val composer = p1 as GapComposer
                p2 as Int
                CurvaKt.AvisoVersionNueva(app, composer, Updater.updateChangedFlags(9))
            }
            10 -> {
                val composer = p1 as GapComposer
                p2 as Int
                CurvaKt.AvisoVersionNueva(app, composer, Updater.updateChangedFlags(9))
            }
            11 -> {
                val composer = p1 as GapComposer
                p2 as Int
                CurvaKt.PantallaCalAfr(app, composer, Updater.updateChangedFlags(9))
            }
            12 -> {
                val composer = p1 as GapComposer
                p2 as Int
                CurvaKt.PantallaTodoIni(app, composer, Updater.updateChangedFlags(9))
            }
            13 -> {
                val composer = p1 as GapComposer
                p2 as Int
                CurvaKt.PantallaTodoIni(app, composer, Updater.updateChangedFlags(9))
            }
            14 -> {
                val composer = p1 as GapComposer
                p2 as Int
                ConectarKt.PantallaConectar(app, composer, Updater.updateChangedFlags(9))
            }
            15 -> {
                val composer = p1 as GapComposer
                p2 as Int
                ConectarKt.TarjetaElegirEcu(app, composer, Updater.updateChangedFlags(9))
            }
            16 -> {
                // Sheet for opening a map without an ECU connected
                val composer = p1 as GapComposer
                val changed = p2 as Int
                // Everything inside this check emits one column node whose children are the
                // sheet's title, explanation, vehicle rows and two buttons.
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    val colores = composer.consume(TemaKt.LocalColores) as Colores
                    // The sheet fills the width with 18 of horizontal and 8 of vertical padding.
                    // Its height is capped at 560 and it scrolls vertically, so a long vehicle
                    // list stays inside that cap. The scroll state is remembered, which keeps the
                    // position across recompositions.
                    val modifier = ImageKt.`verticalScroll$default`(
                        SizeKt.`heightIn_VpY3zN4$default`(
                            OffsetKt.padding_VpY3zN4(SizeKt.fillMaxWidth(modifierCompanion, 1.0f), 18.0f, 8.0f),
                            0.0f, 560.0f, 1
                        ),
                        ImageKt.rememberScrollState(composer),
                        14
                    )
                    // Children are stacked with 8 of spacing and aligned to the start edge.
                    val measurePolicy = ColumnKt.columnMeasurePolicy(
                        Arrangement.SpacedAligned(
                            8.0f,
                            true,
                            `ViewCompositionStrategy$DisposeOnDetachedFromWindowOrReleasedFromPool$$ExternalSyntheticLambda0`(3)
                        ),
                        Alignment.Start, composer, 6
                    )
                    // The key hash, local scope and materialized modifier must be read before
                    // startReusableNode. On the first composition a new LayoutNode is created; on
                    // later ones the existing node is reused. The setters then push the measure
                    // policy, locals, key hash and modifier into that node, and reconcile_impl
                    // runs before the modifier is set.
                    val compositeKeyHash = composer.compositeKeyHashCode.hashCode()
                    val localScope = composer.currentCompositionLocalScope()
                    val materialized = AbsoluteAlignment.materializeModifier(composer, modifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(nodeConstructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, measurePolicy, setMeasurePolicy)
                    Updater.set_impl(composer, localScope, setResolvedCompositionLocals)
                    Updater.set_impl(composer, compositeKeyHash, setCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, materialized, setModifier)
                    TextKt.Text_Nvy7gAk(
                        "Abrir un mapa sin ECU", null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0,
                        TemaKt.it_bBB_SnM(BundleKt.getSp(18), 0L, composer, 2), composer, 6, 0, 131070
                    )
                    TextKt.Text_Nvy7gAk(
                        "Afina un .msq sin conexión: tablas, curvas y ajustes funcionan igual. «Quemar» lo guarda en el archivo; después se carga en la ECU mostrando antes qué cambia.",
                        null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0,
                        TemaKt.cuerpo_qokw3YI(BundleKt.getSp(13), null, colores.textoSuave, composer, 2),
                        composer, 6, 0, 131070
                    )
                    // Only vehicles in the garage that have a non-null mapa are listed. The list
                    // is copied with toList before filtering, so the loop below iterates a
                    // snapshot rather than the live list.
                    val conMapa = (app.garaje.mRootNode as ArrayList<*>).toList().filter { (it as Vehiculo).mapa != null }
                    // Each outcome uses its own replace-group key, so switching between having and
                    // not having mapped vehicles replaces the header group cleanly. end(false)
                    // closes whichever group was started.
                    if (!conMapa.isEmpty()) {
                        composer.startReplaceGroup(816278916)
                        PiezasKt.Seccion_8V94_ZQ("Mapas de tus vehículos", Paletas.verde.b, null, null, null, composer, 6, 28)
                    } else {
                        composer.startReplaceGroup(-465109328)
                    }
                    composer.end(false)
                    // The rows sit in their own group. Each iteration reads and writes remembered
                    // slots in order, so the slot positions follow the order of conMapa.
                    composer.startReplaceGroup(816281499)
                    for (item in conMapa) {
                        val vehiculo = item as Vehiculo
                        val nombre = vehiculo.nombre
                        val mapa = vehiculo.mapa
                        val color = Paletas.verde.b
                        // A vehicle's open callback is rebuilt only when the app or that vehicle
                        // instance changes, or when the slot is still empty. On a plain
                        // recomposition with the same objects, the stored
                        // ConectarKtExternalSyntheticLambda9 is reused.
                        val changedInputs = composer.changedInstance(app) or composer.changedInstance(vehiculo)
                        var abrirMapa = composer.rememberedValue()
                        if (changedInputs || abrirMapa === empty) {
                            abrirMapa = ConectarKtExternalSyntheticLambda9(app, vehiculo, 0)
                            composer.updateRememberedValue(abrirMapa)
                        }
                        PiezasKt.Fila_QdJeg3g(
                            nombre, mapa, color, false, null, false, 0.0f, abrirMapa as () -> Unit, null, null,
                            composer, 0, 888
                        )
                    }
                    composer.end(false)
                    val anchoArchivo = SizeKt.fillMaxWidth(modifierCompanion, 1.0f)
                    // The file-chooser callback depends only on app, so it is rebuilt only when a
                    // different EstadoApp instance arrives or on first composition.
                    val appCambiada = composer.changedInstance(app)
                    var elegirArchivo = composer.rememberedValue()
                    if (appCambiada || elegirArchivo === empty) {
                        elegirArchivo = ComunKtExternalSyntheticLambda6(app, 29)
                        composer.updateRememberedValue(elegirArchivo)
                    }
                    PiezasKt.BotonPanel(
                        "Elegir un archivo .msq", anchoArchivo, null, false, false, null,
                        elegirArchivo as () -> Unit, composer, 54, 60
                    )
                    val anchoBase = SizeKt.fillMaxWidth(modifierCompanion, 1.0f)
                    // The premium state is read on every pass, and its bloqueado value is passed
                    // to the "Mapas base" button. That button therefore reflects the current lock
                    // state even when its remembered callback is reused.
                    val bloqueado = PremiumKt.estadoPremium(app).bloqueado
                    val appCambiadaBase = composer.changedInstance(app)
                    var abrirBase = composer.rememberedValue()
                    if (appCambiadaBase || abrirBase === empty) {
                        abrirBase = CuentaKtExternalSyntheticLambda2(app, 1)
                        composer.updateRememberedValue(abrirBase)
                    }
                    PiezasKt.BotonPanel(
                        "Mapas base", anchoBase, null, false, false, bloqueado, abrirBase as () -> Unit, composer,
                        54, 28
                    )
                    // end(true) closes the column node opened by startReusableNode, so every child
                    // above must already be emitted.
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            17 -> {
                val composer = p1 as GapComposer
                p2 as Int
                CurvaKt.PantallaCuenta(app, composer, Updater.updateChangedFlags(9))
            }
            18 -> {
                val composer = p1 as GapComposer
                val changed = p2 as Int
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    ComunKt.BarraQuemar(app, null, composer, 8)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            19 -> {
                val composer = p1 as GapComposer
                val changed = p2 as Int
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    ComunKt.BarraQuemar(app, null, composer, 8)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            20 -> {
                val composer = p1 as GapComposer
                p2 as Int
                FiltrosKt.PantallaFiltros(app, composer, Updater.updateChangedFlags(9))
            }
            21 -> {
                // Sheet for sending a report
                val composer = p1 as GapComposer
                val changed = p2 as Int
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    // Unlike the sheet in branch 16, this column has no height cap or scroll. It
                    // fills the width with the same 18 and 8 padding and spaces its children by
                    // 10.
                    val modifier = OffsetKt.padding_VpY3zN4(SizeKt.fillMaxWidth(modifierCompanion, 1.0f), 18.0f, 8.0f)
                    val measurePolicy = ColumnKt.columnMeasurePolicy(
                        Arrangement.SpacedAligned(
                            10.0f,
                            true,
                            `ViewCompositionStrategy$DisposeOnDetachedFromWindowOrReleasedFromPool$$ExternalSyntheticLambda0`(3)
                        ),
                        Alignment.Start, composer, 6
                    )
                    // Same node-emission sequence as branch 16: read the key hash, locals and
                    // modifier, create or reuse the node, then apply the setters before the
                    // children are composed.
                    val compositeKeyHash = composer.compositeKeyHashCode.hashCode()
                    val localScope = composer.currentCompositionLocalScope()
                    val materialized = AbsoluteAlignment.materializeModifier(composer, modifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(nodeConstructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, measurePolicy, setMeasurePolicy)
                    Updater.set_impl(composer, localScope, setResolvedCompositionLocals)
                    Updater.set_impl(composer, compositeKeyHash, setCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, materialized, setModifier)
                    TextKt.Text_Nvy7gAk(
                        "Enviar reporte a Taller Delta", null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0,
                        TemaKt.it_bBB_SnM(BundleKt.getSp(18), 0L, composer, 2), composer, 6, 0, 131070
                    )
                    // The callback handed to EnviarReporte is remembered and rebuilt only when app
                    // changes. EnviarReporte receives it as alTerminar, and the callback comes
                    // from HojasKtExternalSyntheticLambda9(app, 12).
                    val appCambiada = composer.changedInstance(app)
                    var alTerminar = composer.rememberedValue()
                    if (appCambiada || alTerminar === empty) {
                        alTerminar = HojasKtExternalSyntheticLambda9(app, 12)
                        composer.updateRememberedValue(alTerminar)
                    }
                    CurvaKt.EnviarReporte(app, alTerminar as () -> Unit, composer, 8, 0)
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            22 -> {
                val composer = p1 as GapComposer
                p2 as Int
                CurvaKt.PantallaAlertas(app, composer, Updater.updateChangedFlags(9))
            }
            // Branches 22, 23 and 24 all render PantallaAlertas, and branches 25 and 26 both
            // render PantallaSalidas.
            23 -> {
                val composer = p1 as GapComposer
                p2 as Int
                CurvaKt.PantallaAlertas(app, composer, Updater.updateChangedFlags(9))
            }
            24 -> {
                val composer = p1 as GapComposer
                p2 as Int
                CurvaKt.PantallaAlertas(app, composer, Updater.updateChangedFlags(9))
            }
            25 -> {
                val composer = p1 as GapComposer
                p2 as Int
                CurvaKt.PantallaSalidas(app, composer, Updater.updateChangedFlags(9))
            }
            26 -> {
                val composer = p1 as GapComposer
                p2 as Int
                CurvaKt.PantallaSalidas(app, composer, Updater.updateChangedFlags(9))
            }
            // Branches 5, 7, 18, 19 and 27 are identical: each draws BarraQuemar for app with no
            // modifier, guarded by the same skip check.
            27 -> {
                val composer = p1 as GapComposer
                val changed = p2 as Int
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    ComunKt.BarraQuemar(app, null, composer, 8)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            28 -> {
                val composer = p1 as GapComposer
                p2 as Int
                CurvaKt.PantallaTps(app, composer, Updater.updateChangedFlags(9))
            }
            else -> {
                // Any classId above 28 lands here and renders PantallaEnlace.
                val composer = p1 as GapComposer
                p2 as Int
                CurvaKt.PantallaEnlace(app, composer, Updater.updateChangedFlags(9))
            }
        }
        return Unit
    }
}
