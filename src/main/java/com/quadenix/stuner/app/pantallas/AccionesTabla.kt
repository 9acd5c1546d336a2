package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.MutableState

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.vigilarPicos
import com.quadenix.stuner.cuenta.FuncionPremium
import com.quadenix.stuner.cuenta.PermisoAfinar

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Sale del zoom de la pista y guarda la vista normal como preferencia, salvo con [mantener]. */
internal fun salirDeZoom(mantener: Boolean, app: EstadoApp, zoom: MutableState<Boolean>): () -> Unit = {
    if (!mantener && zoom.value) {
        // The preference is written only when zoom was actually on, so repeated calls do not
        // rewrite it.
        zoom.value = false
        app.plataforma.guardarPreferencia("tabla.pista.zoom", "vista")
    }
}

/** Va al destino de [entrada]; con [pidePremium] antes revisa el permiso de afinar
 *  y, si no lo hay, muestra la ventana premium. */
internal fun abrirEntrada(pidePremium: Boolean, app: EstadoApp, entrada: Entrada): () -> Unit = {
    val destino = entrada.destino
    if (pidePremium) {
        val visible = FuncionesPremium.AUTOAFINACION
        // Any result other than PermisoAfinar.No, including null, counts as allowed and navigates.
        val no = app.permisoPremium(FuncionPremium.AFINAR) as? PermisoAfinar.No
        if (no == null) {
            app.ir(destino)
        } else {
            ventanaPremium(app, no, visible)
        }
    } else {
        app.ir(destino)
    }
}

/** Arranca la vigilancia de picos en [scope] si todavía no está [vigilando]. */
internal fun vigilarSiHaceFalta(vigilando: Boolean, scope: CoroutineScope, app: EstadoApp): () -> Unit = {
    if (!vigilando) {
        // Each call with vigilando false launches a new coroutine. The caller must pass the
        // current flag to avoid a second watch.
        scope.launch { app.vigilarPicos() }
    }
}
