package com.quadenix.stuner.app

import androidx.compose.foundation.internal.toClipEntry
import androidx.compose.foundation.text.HandleState
import androidx.compose.foundation.text.selection.TextFieldSelectionManager
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.getSelectedText

import com.quadenix.stuner.ecu.FuenteVelocidad
import com.quadenix.stuner.ecu.PreferenciaVelocidad

/**
 * Mientras la sesión está conectada, aplica las lecturas del GPS a la velocidad.
 */
private suspend fun vigilarGpsSesion(app: EstadoApp, conectada: Boolean) {
    // Nothing is collected while disconnected; the 3 s warm-up starts from this call.
    if (!conectada) return
    app.sesion.movimiento.run { gpsDesde = reloj() }
    app.plataforma.lecturasGps().collect { gps ->
        val mov = app.sesion.movimiento
        // Same filters as classId 2 in VigilarPicosCollector; a change to one belongs in both.
        if (!mov.activo || gps == null || mov.preferencia == PreferenciaVelocidad.VSS) return@collect
        if (mov.gpsDesde?.let { mov.reloj() - it < 3_000L } ?: false) return@collect
        // Solo se usan lecturas precisas y recientes.
        val error = gps.errorM ?: return@collect
        if (error <= 0.0 || error > 20.0) return@collect
        if (gps.edadMs > 3_000L || gps.edadMs < 0L) return@collect
        val errorVel = gps.errorVelKmh
        if (errorVel != null && errorVel > 5.4) return@collect
        mov.ultimoGps = mov.reloj()
        if (mov.preferencia != PreferenciaVelocidad.AUTOMATICA ||
            mov.ultimaVss < 0L || mov.reloj() - mov.ultimaVss >= 2_000L
        ) {
            mov.aplicar(gps.kmh, FuenteVelocidad.GPS)
        }
    }
}

/** Copia la selección al portapapeles y, si se pide, la quita del campo. */
private suspend fun copiarSeleccion(manager: TextFieldSelectionManager, cortar: Boolean) {
    // Nothing is copied when the selection is collapsed or the field masks a password.
    val text = manager.value.selection
        .takeIf { !it.collapsed && manager.visualTransformation !is PasswordVisualTransformation }
        ?.let { manager.value.getSelectedText() }
    if (cortar && text != null) {
        // The selected text is removed, the caret moves to the selection's start and handles are hidden.
        val corte = manager.value.selection.min
        val fin = manager.value.selection.max
        val original = manager.value.annotatedString
        manager.onValueChange(
            TextFieldValue(
                original.subSequence(0, corte) + original.subSequence(fin, original.length),
                TextRange(corte, corte),
            ),
        )
        manager.handleState = HandleState.None
    }
    // Writing is last; with no text it returns first, and a null clipboard is skipped.
    manager.clipboard?.setClipEntry((text ?: return).toClipEntry())
}
