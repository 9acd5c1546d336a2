/*
 * Acts as a composable wrapper whose tipo picks what to show for a nullable text: 0 calls
 * CuidadoPeligro, 1 to 3 call Nota, and any other value renders the text itself. That other case
 * includes the 4 set by the one-argument constructor, and it shows a 12 sp medium-weight label in
 * the theme's tenue color.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.material3.TextKt
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.text.font.FontWeight
import androidx.core.os.BundleKt
import com.quadenix.stuner.app.tema.Colores
import com.quadenix.stuner.app.tema.LocalColores
import com.quadenix.stuner.app.tema.cuerpo

class AvisosLambda9 : Function2<GapComposer, Int, Unit> {
    val tipo: Int
    val texto: String?

    constructor(texto: String?) {
        tipo = 4
        this.texto = texto
    }

    /**
     * cambios is not kept; tipo 0 to 3 selects CuidadoPeligro or Nota, and any other value selects
     * the label branch.
     */
    constructor(cambios: Int, tipo: Int, texto: String?) {
        this.tipo = tipo
        this.texto = texto
    }

    override fun invoke(composer: GapComposer, flag: Int) {
        when (tipo) {
            0 -> CuidadoPeligro(texto, composer, Updater.updateChangedFlags(1))
            1 -> Nota(texto, composer, Updater.updateChangedFlags(1))
            2 -> Nota(texto, composer, Updater.updateChangedFlags(1))
            3 -> Nota(texto, composer, Updater.updateChangedFlags(1))
            else -> {
                // The label branch is skipped when the flags report unchanged inputs. For a null
                // texto it still opens and closes a replace group under a different key, so the
                // slot structure stays paired with the non-null case.
                if (composer.shouldExecute((flag and 3) != 2, flag and 1)) {
                    val etiqueta = texto
                    if (etiqueta != null) {
                        composer.startReplaceGroup(-51675312)
                        TextKt.Text_Nvy7gAk(
                            etiqueta, null, 0L, 0L, 0L, null, 0L, 0, false, 1, 0,
                            cuerpo(
                                BundleKt.getSp(12), FontWeight.Medium,
                                (composer.consume(LocalColores) as Colores).tenue, composer, 0
                            ),
                            composer, 0, 24576, 114686
                        )
                    } else {
                        composer.startReplaceGroup(-51597471)
                    }
                    composer.end(false)
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
    }

}
