/*
 * Builds the screen content shown when the performance meter is not permitted, in two modes picked
 * by the private variant field. Variant 0 draws the header and passes the scrollable body to a new
 * instance of this class. That instance is built through the second constructor, so it runs
 * variant 1. Variant 1 shows permiso's motivo in a notice, adds a fixed text, and picks one of two
 * buttons from puedeEntrar. In both modes, click callbacks are kept in the composer's remembered
 * slots and rebuilt only when app becomes a different instance.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.internal.Expect_jvmKt
import androidx.compose.ui.Modifier
import androidx.core.os.BundleKt
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tema.Colores
import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.app.tema.PiezasKt
import com.quadenix.stuner.app.tema.TemaKt
import com.quadenix.stuner.cuenta.PermisoAfinar

/**
 * The two public constructors take the same values and differ only in argument order, and that
 * order alone sets variant: (app, permiso, colores) gives 0 and (permiso, colores, app) gives 1.
 */
class MedidorGpsKtExternalSyntheticLambda42 private constructor(
    private val variant: Int,
    private val app: EstadoApp,
    private val permiso: PermisoAfinar.No,
    private val colores: Colores,
) : Function3<ColumnScopeInstance, GapComposer, Int, Unit> {

    constructor(app: EstadoApp, permiso: PermisoAfinar.No, colores: Colores) : this(0, app, permiso, colores)

    constructor(permiso: PermisoAfinar.No, colores: Colores, app: EstadoApp) : this(1, app, permiso, colores)

    override fun invoke(scope: ColumnScopeInstance, composer: GapComposer, changed: Int) {
        val empty = Composer.Empty
        when (variant) {
            // Screen header followed by the scrollable body built by variant 1
            0 -> {
                // The body runs unless the masked changed bits report no new input and no forced
                // pass; in that case skipToGroupEnd keeps the previous output.
                if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                    val changedInstance = composer.changedInstance(app)
                    var onVolver = composer.rememberedValue()
                    // The callback is created when the slot still holds Composer.Empty on first
                    // composition, or when app is a different instance; otherwise the stored
                    // object is reused, so Cabecera receives the same function across
                    // recompositions.
                    if (changedInstance || onVolver === empty) {
                        onVolver = InicioKtExternalSyntheticLambda1(app, 21)
                        composer.updateRememberedValue(onVolver)
                    }
                    PiezasKt.Cabecera("Medidor de desempe\u00f1o", "0-100, 60 pies, 1/8 y 1/4 de milla",
                        onVolver as Function0<*>, null, null, composer, 54, 24)
                    // The body lambda goes through rememberComposableLambda so it stays stable
                    // between passes; the instance passed in carries the same permiso, colores and
                    // app but runs variant 1.
                    ComunKt.Desplazable_uFdPcIQ(null, 12.0f,
                        Expect_jvmKt.rememberComposableLambda(469369808,
                            MedidorGpsKtExternalSyntheticLambda42(permiso, colores, app), composer), composer, 432,
                        1)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            // Body shown when the meter is not permitted
            else -> {
                if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                    MedidorGpsKt.PortadaGps(composer, 0)
                    val motivo = permiso.motivo
                    val azul = Marca.azul
                    PiezasKt.Aviso_sW7UJKQ(motivo, azul, null, null, composer, 0, 12)
                    TextKt.Text_Nvy7gAk("El dashboard, los registros, el diagn\u00f3stico y calibrar los sensores siguen libres.",
                        null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0,
                        TemaKt.cuerpo_qokw3YI(BundleKt.getSp(12.5), null, colores.tenue, composer, 2), composer,
                        6, 0, 131070)
                    val puedeEntrar = permiso.puedeEntrar
                    // Each branch opens a replace group with its own key, so when puedeEntrar
                    // flips, the other branch's remembered callback is dropped instead of being
                    // read back as this branch's value.
                    if (puedeEntrar) {
                        composer.startReplaceGroup(92827294)
                        val modifier = SizeKt.fillMaxWidth(Modifier, 1.0f)
                        val changedInstance = composer.changedInstance(app)
                        var onEntrar = composer.rememberedValue()
                        if (changedInstance || onEntrar === empty) {
                            onEntrar = InicioKtExternalSyntheticLambda1(app, 9)
                            composer.updateRememberedValue(onEntrar)
                        }
                        PiezasKt.BotonInclinado_IbSSMzY("INICIAR SESI\u00d3N", azul, modifier, 0L, 48.0f, false,
                            onEntrar as Function0<*>, composer, 24966, 40)
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(92831378)
                        val modifier = SizeKt.fillMaxWidth(Modifier, 1.0f)
                        val changedInstance = composer.changedInstance(app)
                        var onCuenta = composer.rememberedValue()
                        if (changedInstance || onCuenta === empty) {
                            onCuenta = InicioKtExternalSyntheticLambda1(app, 10)
                            composer.updateRememberedValue(onCuenta)
                        }
                        PiezasKt.BotonSecundario__b7W0Lw("VER MI CUENTA", modifier, null, 46.0f, false, null,
                            onCuenta as Function0<*>, composer, 3126, 52)
                        composer.end(false)
                    }
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
    }
}
