/*
 * Draws one animation switch followed by a 6 dp spacer inside a row. tipo chooses the flag: 0
 * activas, 1 seguirTelefono, 2 barrido, otherwise logo. Each switch's handler is a
 * HerramientasKtExternalSyntheticLambda9 remembered with app and animacion as keys, so it is
 * rebuilt when either changes. scope is not used.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.quadenix.stuner.app.AjustesAnimacion
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tema.Interruptor

class HerramientasKtExternalSyntheticLambda87(
    val tipo: Int,
    val animacion: AjustesAnimacion,
    val app: EstadoApp
) {

    @Composable
    operator fun invoke(scope: RowScope) {
        when (tipo) {
            0 -> {
                val activas = animacion.activas
                // The handler's tipo numbering differs from this class, so both mappings must
                // change together. For example, tipo 2 here shows barrido and uses handler tipo 3,
                // which copies barrido.
                val alCambiar = remember(app, animacion) { HerramientasKtExternalSyntheticLambda9(2, animacion, app) }
                // El interruptor general usa la habilitación por defecto
                Interruptor(activas) { alCambiar(it) }
                Spacer(Modifier.width(6.dp))
            }
            1 -> {
                val seguirTelefono = animacion.seguirTelefono
                val activas = animacion.activas
                val alCambiar = remember(app, animacion) { HerramientasKtExternalSyntheticLambda9(1, animacion, app) }
                // activas is passed as the second argument, so these switches follow the general
                // switch's state.
                Interruptor(seguirTelefono, activas, alCambiar)
                Spacer(Modifier.width(6.dp))
            }
            2 -> {
                val barrido = animacion.barrido
                val activas = animacion.activas
                val alCambiar = remember(app, animacion) { HerramientasKtExternalSyntheticLambda9(3, animacion, app) }
                Interruptor(barrido, activas, alCambiar)
                Spacer(Modifier.width(6.dp))
            }
            else -> {
                val logo = animacion.logo
                val activas = animacion.activas
                val alCambiar = remember(app, animacion) { HerramientasKtExternalSyntheticLambda9(0, animacion, app) }
                Interruptor(logo, activas, alCambiar)
                Spacer(Modifier.width(6.dp))
            }
        }
    }
}
