/*
 * Turns one shared EstadoApp into a click handler picked by classId. Each id from 0 to 28 runs one
 * action, and any other id goes back. The actions switch tabs with pestana, push screens with ir,
 * pop with atras, replace the sheet held in hoja, open an external link, persist a preference or
 * launch a coroutine on app.alcance.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.internal.composableLambdaInstance
import com.quadenix.stuner.app.Destino
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.EstadoApp.VigilarPicos1
import com.quadenix.stuner.cuenta.FuncionPremium
import com.quadenix.stuner.cuenta.PermisoAfinar
import kotlinx.coroutines.launch

/**
 * InicioLambda15 remembers the instances it builds with ids 1, 2 and 3, so one object serves every
 * click until app changes.
 */
class InicioLambda1(private val app: EstadoApp, private val classId: Int) : Function0<Any> {
  override operator fun invoke(): Any {
    val gps = Destino.MedidorGps
    val cuenta = Destino.Cuenta
    val tarjeta = Destino.GpsTarjeta
    when(classId) {
      0 -> {
        app.pestana(Destino.Tablero)
      }
      1 -> {
        app.hoja = composableLambdaInstance(-989439320, true, TablaLambda82(app, 8))
      }
      2 -> {
        app.ir(gps)
      }
      3 -> {
        val visible: FuncionVisible = FuncionesPremium.MEDIDOR_GPS
        // Only a PermisoAfinar.No blocks the meter: it opens the premium window with that reason.
        // Any other result, null included, goes straight to the GPS meter.
        val bloqueo: PermisoAfinar.No? = (app.permisoPremium(FuncionPremium.MEDIDOR_GPS) as? PermisoAfinar.No)
        if (bloqueo == null) app.ir(gps) else ventanaPremium(app, bloqueo, visible)
      }
      4 -> {
        app.pestana(Destino.Registros)
      }
      5 -> {
        app.ir(Destino.TodoIni)
      }
      6 -> {
        app.pestana(Destino.Quemar)
      }
      7 -> {
        explicarTablero(app, app.sesion.motivoDatos)
      }
      8 -> {
        app.atras()
      }
      9 -> {
        app.ir(cuenta)
      }
      10 -> {
        app.ir(cuenta)
      }
      11 -> {
        // Guarda en prefs que ya se explicó y arranca el medidor.
        app.gpsExplicado = true
        app.plataforma.guardarPreferencia("gps.explicado","si")
        app.empezarMedidor()
      }
      12 -> {
        app.atras()
      }
      13 -> {
        app.atras()
      }
      14 -> {
        app.atras()
      }
      15 -> {
        app.ir(Destino.GpsHistorial)
      }
      16 -> {
        app.atras()
      }
      17 -> {
        app.atras()
      }
      18 -> {
        app.ir(tarjeta)
      }
      19 -> {
        app.ir(tarjeta)
      }
      20 -> {
        app.atras()
      }
      21 -> {
        app.atras()
      }
      22 -> {
        app.atras()
      }
      23 -> {
        app.hoja = composableLambdaInstance(-223803671, true, ComunLambda7("", app))
      }
      24 -> {
        // Ids 24, 25 and 26 all open the same external link.
        app.plataforma.abrirEnlace("https://wa.me/50600000000")
      }
      25 -> {
        app.plataforma.abrirEnlace("https://wa.me/50600000000")
      }
      26 -> {
        app.plataforma.abrirEnlace("https://wa.me/50600000000")
      }
      27 -> {
        app.alcance.launch(block = VigilarPicos1(app, null, 6))
      }
      28 -> {
        app.atras()
      }
      else -> app.atras()
    }
    // Unit is returned for every id. InicioLambda15 casts the object to () -> Unit for Fila's
    // click argument.
    return Unit
  }
}
