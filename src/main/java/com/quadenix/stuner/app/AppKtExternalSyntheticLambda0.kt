/*
 * Acts as a composable body with two arguments whose behaviour is chosen by classId: invoke casts
 * its arguments to a composer and a changed-flags integer, then draws UI for the captured
 * EstadoApp and flag. Branch 0 provides flag as LocalAnimaciones and nests a branch-1 instance of
 * this class, which draws FondoTaller around content built by AppKtExternalSyntheticLambda3.
 * Branches 2 and above call section composables directly, without a skip check.
 */
package com.quadenix.stuner.app

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.Expect_jvmKt
import com.quadenix.stuner.app.pantallas.CurvaKt
import com.quadenix.stuner.app.pantallas.FiltrosKt
import com.quadenix.stuner.app.tablero.MedidoresKt
import com.quadenix.stuner.app.tema.PiezasKt

/**
 * The primary constructor is private. The two-argument public constructors differ only in argument
 * order, which fixes classId to 0 or 1, while the four-argument one passes its last argument
 * through as classId and drops unused.
 */
class AppKtExternalSyntheticLambda0 private constructor(val classId: Int, val app: EstadoApp, val flag: Boolean) : Function2<Any?, Any?, Any?> {

    constructor(flag: Boolean, app: EstadoApp) : this(0, app, flag)

    constructor(app: EstadoApp, flag: Boolean) : this(1, app, flag)

    constructor(app: EstadoApp, flag: Boolean, unused: Int, classId: Int) : this(classId, app, flag)

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as GapComposer
        val changed = p2 as Int
        when (classId) {
            0 -> {
                // Provides the animations flag, then draws the content of variant 1
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    Updater.CompositionLocalProvider(
                        MedidoresKt.LocalAnimaciones provides flag,
                        Expect_jvmKt.rememberComposableLambda(-1429953218, AppKtExternalSyntheticLambda0(app, flag), composer),
                        composer,
                        56
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            1 -> {
                // When the low two bits of changed equal 2 and the composer permits skipping,
                // nothing is drawn, and skipToGroupEnd keeps the composer's group structure
                // aligned.
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    PiezasKt.FondoTaller(
                        null,
                        Expect_jvmKt.rememberComposableLambda(-1857973307, AppKtExternalSyntheticLambda3(app, flag, 0), composer),
                        composer,
                        48
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            2 -> {
                FiltrosKt.SeccionFiltros(app, flag, composer, Updater.updateChangedFlags(57))
            }
            3 -> {
                CurvaKt.FilaTestigos(app, flag, composer, Updater.updateChangedFlags(9))
            }
            else -> {
                CurvaKt.FilaTestigos(app, flag, composer, Updater.updateChangedFlags(9))
            }
        }
        return Unit
    }
}
