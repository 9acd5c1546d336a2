package com.quadenix.stuner.app

import androidx.compose.runtime.MutableState
import com.quadenix.stuner.app.pantallas.sensorEnEcu
import com.quadenix.stuner.avisos.NivelAviso
import com.quadenix.stuner.ecu.ResultadoCambio
import com.quadenix.stuner.ini.TablaReferencia
import com.quadenix.stuner.registros.Nivel

/** Guarda [datos] como calibración en la región [tabla] y avisa del resultado.
 * Los errores se registran y se muestran con su mensaje completo.
 * [alTerminar] recibe el resultado. */
internal suspend fun EstadoApp.calibrarEnEcu(
    tabla: Int,
    datos: ByteArray,
    nombre: String,
    alTerminar: (ResultadoCambio?) -> Unit,
) {
    // Errors are shown as warnings and logged, blocked changes only as information, and anything
    // else as saved.
    val resultado = sesion.calibrar(tabla, datos)
    when (resultado) {
        is ResultadoCambio.Error -> {
            val msg = resultado.mensaje
            anotar(Nivel.ERROR, "calibración", "$nombre: $msg", null)
            avisar(msg, NivelAviso.ADVERTENCIA)
        }
        is ResultadoCambio.Bloqueado -> avisar(resultado.bloqueo.motivo, NivelAviso.INFORMACION)
        else -> avisar("Guardado en la ECU: $nombre", null)
    }
    // Called after the notice for every outcome, including errors and blocked changes, so the
    // caller always gets the result.
    alTerminar(resultado)
}

/**
 * Si hay [referencia], lee en la ECU el valor de esa tabla para [tabla] y lo deja en [cal].
 */
internal suspend fun EstadoApp.actualizarSensorEnEcu(
    referencia: TablaReferencia?,
    tabla: Int,
    cal: MutableState<String>,
) {
    // Without a reference the function returns early and cal keeps whatever value it already held.
    referencia ?: return
    cal.value = sensorEnEcu(referencia, tabla)
}
