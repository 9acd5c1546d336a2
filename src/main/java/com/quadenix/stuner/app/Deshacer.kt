package com.quadenix.stuner.app

import com.quadenix.stuner.avisos.NivelAviso
import com.quadenix.stuner.ecu.ResultadoCambio
import com.quadenix.stuner.modulo.ResultadoModulosCuenta
import kotlinx.coroutines.delay

/** Deshace la última edición de tabla. */
fun EstadoApp.deshacer(generacion: Long) {
    if (definicion == null) return
    dispararEnSesion {
        when (val cambio = sesion.deshacer(generacion)) {
            // An empty history only notifies, with no level.
            ResultadoCambio.SinCambio -> avisar("No hay nada para deshacer", null)
            is ResultadoCambio.Error -> avisar(cambio.mensaje, NivelAviso.ADVERTENCIA)
            is ResultadoCambio.Bloqueado -> avisar(cambio.bloqueo.motivo, NivelAviso.INFORMACION)
            else -> Unit
        }
    }
}

/** Consulta los módulos de la cuenta mientras [correoSinConfirmar] siga activo, como mucho 30 min. */
suspend fun EstadoApp.esperarCorreo() {
    // The limit is fixed once; the loop ends when the flag clears or 1,800,000 ms pass.
    val limite = reloj() + 1_800_000L // 30 min
    while (correoSinConfirmar && reloj() < limite) {
        // Waits before each query, so the first check comes one interval after the call.
        delay(esperaCorreoMs)
        when (val r = activacionModulo.modulosDeCuenta()) {
            is ResultadoModulosCuenta.Lista -> {
                modulosCuenta = r.modulos.filterIsInstance<com.quadenix.stuner.modulo.ModuloDeCuenta>()
                // Bumped on every list received, even an unchanged one.
                revisionActivacion++
                if (!r.verificar) alConfirmarCorreo()
            }
            // Cualquier otro resultado: se reintenta en la siguiente vuelta.
            else -> Unit
        }
    }
}
