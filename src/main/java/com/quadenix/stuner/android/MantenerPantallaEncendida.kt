package com.quadenix.stuner.android

import android.app.Activity
import androidx.compose.runtime.MutableState
import com.quadenix.stuner.ecu.EstadoSesion

// La pantalla se mantiene encendida mientras la sesión esté conectada o se esté actualizando.
fun mantenerPantallaEncendida(
    actualizando: Boolean,
    activity: Activity,
    estado: MutableState<EstadoSesion>,
) {
    val conectado = estado.value is EstadoSesion.Conectada
    // Clearing the flag lets the screen sleep again once the session disconnects and no update is
    // running.
    if (conectado || actualizando) activity.window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    else activity.window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
}
