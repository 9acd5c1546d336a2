package com.quadenix.stuner.app.pantallas

import android.content.Intent
import android.provider.Settings

import com.quadenix.stuner.android.actividad
import com.quadenix.stuner.app.Destino
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.enviarComando
import com.quadenix.stuner.cuenta.FuncionPremium
import com.quadenix.stuner.cuenta.PermisoAfinar

import kotlinx.coroutines.launch

class AccionHoja : () -> Unit {
    private val id: Int
    private val app: EstadoApp

    constructor(app: EstadoApp, id: Int) {
        this.id = id
        this.app = app
    }

    override fun invoke() {
        // ids 0 and 12 both only close the sheet, and 14 to 20 all go back. Any id above 28 saves
        // a backup and reports whether it worked.
        when (id) {
            0 -> { app.hoja = null }
            // Does nothing while probandoTimbre is non-null. Otherwise runs
            // autorizarBombaEnEcu(false) in app.alcance.
            // autorizarBombaEnEcu is declared nowhere and probandoTimbre is never set: id 1 is left
            // without a body until they exist.
            1 -> { /* if (app.probandoTimbre == null) app.alcance.launch { app.autorizarBombaEnEcu(false) } */ }
            2 -> { explicarTablero(app, app.sesion.motivoDatos) }
            3 -> {
                // With unburned changes, disconnecting waits for the destructive confirmation.
                // Otherwise it happens at once. Disconnecting by hand pauses the automatic
                // connection until «Conectar» is tapped.
                if (app.sesion.sinQuemar.value.isNotEmpty()) {
                    app.confirmar(
                        titulo = "Hay cambios sin quemar",
                        mensaje = "Si desconectas y apagas la ECU, se pierden. ¿Desconectar igual?",
                        textoConfirmar = "Desconectar", destructiva = true,
                        onConfirmar = { app.pausarReconexion(true); app.alcance.launch { app.desconectar() } },
                    )
                } else {
                    app.pausarReconexion(true)
                    app.alcance.launch { app.desconectar() }
                }
            }
            4 -> {
                app.hoja = {
                    Encabezado("Acerca de", onAtras = { app.hoja = null })
                    CuotasSubapp(app)
                }
            }
            5 -> app.ir(Destino.Respaldos)
            6 -> app.ir(Destino.MisMapas)
            7 -> {
                // Any result other than PermisoAfinar.No counts as allowed. A denial opens the
                // premium window instead of navigating.
                val negado = app.permisoPremium(FuncionPremium.MEDIDOR_GPS) as? PermisoAfinar.No
                if (negado == null) app.ir(Destino.MedidorGps)
                else ventanaPremium(app, negado, FuncionesPremium.MEDIDOR_GPS)
            }
            8 -> app.ir(Destino.Enlace)
            9 -> app.ir(Destino.TodoIni)
            10 -> app.ir(Destino.Ajustes)
            11 -> app.ir(Destino.Dialogo("outputtest1", "Ajustes de la prueba"))
            12 -> app.hoja = null
            13 -> { app.pausarReconexion(true); app.alcance.launch { app.desconectar() } }
            14 -> app.atras(); 15 -> app.atras(); 16 -> app.atras()
            17 -> app.atras(); 18 -> app.atras(); 19 -> app.atras(); 20 -> app.atras()
            21 -> app.pedirPermisoNotificaciones()
            22 -> {
                // Abre los ajustes de notificaciones de la app; si no se pueden abrir, no pasa nada.
                val ctx = app.plataforma.actividad
                runCatching {
                    ctx.startActivity(
                        Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                            .putExtra(Settings.EXTRA_APP_PACKAGE, ctx.packageName),
                    )
                }
            }
            23 -> app.ir(Destino.Cuenta)
            24 -> app.enviarComando("cmdEnableTestMode")
            25 -> app.ir(Destino.Vehiculos)
            26 -> app.ir(Destino.MapasBase)
            27 -> app.plataforma.abrirEnlace("https://app.example/privacidad")
            28 -> app.confirmacion = null
            else -> app.avisar(if (app.guardarRespaldo("") != null) "Mapa guardado en Respaldos" else "No se pudo guardar", null)
        }
    }
}
