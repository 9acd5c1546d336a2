/*
 * Packages the CARGAR button's action as a no-argument function object that holds the screen's
 * values. Invoking it clears app.hoja. It then asks for tuning mode when app.enAfinacion is false,
 * or opens a confirmation built from the load plan. Only the confirm callback calls
 * cargarRespaldoEnEcu.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.MutableState
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.ecu.MemoriaEcu
import com.quadenix.stuner.ecu.Msq
import com.quadenix.stuner.ecu.PlanCarga

class RespaldosAccionCargar(
    val app: EstadoApp,
    val otraFirma: Boolean,
    val lectura: Msq.Lectura?,
    val nombre: String?,
    val carga: PlanCarga,
    val ecu: MemoriaEcu,
    val state: MutableState<Boolean>,
    val extra: String?,
) : Function0<Unit> {

    override fun invoke() {
        val app = app
        app.hoja = null
        if (!app.enAfinacion) {
            pedirAfinacion(app, false)
        } else {
            val otraFirma = otraFirma
            app.confirmar(
                if (otraFirma) "Cargar un mapa de otro firmware" else "Cargar en la ECU",
                buildString {
                    // The other-firmware preface needs the parsed file, so with otraFirma true but
                    // lectura null only the generic text appears.
                    if (otraFirma && lectura != null) {
                        append(textoOtraFirma(lectura, nombre))
                        append(
                            " Los nombres que coinciden se cargan igual: " +
                                    "revisa todo antes de quemar.\n\n"
                        )
                    }
                    // The count comes from the plan captured at construction; a plan with 3
                    // differences reads "Se cambian 3 ajustes".
                    append("Se cambian ${carga.diferencias.size} ajustes en la RAM de la ECU. ")
                    append("Con el motor apagado. Después revisa y quema.")
                    if (carga.pideLlave) {
                        append("\n\nTrae ajustes que la ECU toma al arrancar: después de ")
                        append("quemar, apaga y enciende la llave.")
                    }
                },
                if (otraFirma) "Cargar igual" else "Cargar",
                true,
                onConfirmar = { cargarRespaldoEnEcu(app, ecu, state.value, extra) },
            )
        }
    }

}
