/*
 * Adapts one screen composable to a two-argument composable body chosen by classId. It always
 * passes app, the Composer taken from p1 and the flags updateChangedFlags(9). Several ids render
 * the same screen, for example 8 and 9 PantallaGpsTarjeta, 14 to 16 PantallaMedidorGps and 24 to
 * 26 PantallaQuemar. Any id outside 0 to 28 falls to PantallaRespaldos.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import com.quadenix.stuner.app.EstadoApp

class InicioLambda4(private val app: EstadoApp, i: Int, private val classId: Int) : Function2<Any?,
    Any?, Any> {
  override operator fun invoke(p1: Any?, p2: Any?): Any {
    // p1 must be a Composer or the cast throws; p2 is never read.
    val composer = p1 as Composer
    when(classId) {
      0 -> {
        // Acciones, InicioTablero, FranjaPremiumInicio and BloquePremiumInicio are also called
        // directly by InicioLambda15, which passes flag 8.
        Acciones(app, composer, updateChangedFlags(9))
      }
      1 -> {
        PantallaDientes(app, composer, updateChangedFlags(9))
      }
      2 -> {
        PantallaDientes(app, composer, updateChangedFlags(9))
      }
      3 -> {
        PantallaTuEcu(app, composer, updateChangedFlags(9))
      }
      4 -> {
        PantallaAjustes(app, composer, updateChangedFlags(9))
      }
      5 -> {
        PantallaInicio(app, composer, updateChangedFlags(9))
      }
      6 -> {
        InicioTablero(app, composer, updateChangedFlags(9))
      }
      7 -> {
        PantallaMapasBase(app, composer, updateChangedFlags(9))
      }
      8 -> {
        PantallaGpsTarjeta(app, composer, updateChangedFlags(9))
      }
      9 -> {
        PantallaGpsTarjeta(app, composer, updateChangedFlags(9))
      }
      10 -> {
        PantallaGpsResultado(app, composer, updateChangedFlags(9))
      }
      11 -> {
        PantallaGpsResultado(app, composer, updateChangedFlags(9))
      }
      12 -> {
        PantallaGpsHistorial(app, composer, updateChangedFlags(9))
      }
      13 -> {
        PantallaGpsHistorial(app, composer, updateChangedFlags(9))
      }
      14 -> {
        PantallaMedidorGps(app, composer, updateChangedFlags(9))
      }
      15 -> {
        PantallaMedidorGps(app, composer, updateChangedFlags(9))
      }
      16 -> {
        PantallaMedidorGps(app, composer, updateChangedFlags(9))
      }
      17 -> {
        PermisoGps(app, composer, updateChangedFlags(9))
      }
      18 -> {
        PantallaMisMapas(app, composer, updateChangedFlags(9))
      }
      19 -> {
        PantallaMisModulos(app, composer, updateChangedFlags(9))
      }
      20 -> {
        // Ids 20 and 23 both render FranjaPremiumInicio.
        FranjaPremiumInicio(app, composer, updateChangedFlags(9))
      }
      21 -> {
        PantallaPremium(app, composer, updateChangedFlags(9))
      }
      22 -> {
        BloquePremiumInicio(app, composer, updateChangedFlags(9))
      }
      23 -> {
        FranjaPremiumInicio(app, composer, updateChangedFlags(9))
      }
      24 -> {
        PantallaQuemar(app, composer, updateChangedFlags(9))
      }
      25 -> {
        PantallaQuemar(app, composer, updateChangedFlags(9))
      }
      26 -> {
        PantallaQuemar(app, composer, updateChangedFlags(9))
      }
      27 -> {
        PantallaRegistros(app, composer, updateChangedFlags(9))
      }
      28 -> {
        PantallaRespaldos(app, composer, updateChangedFlags(9))
      }
      else -> PantallaRespaldos(app, composer, updateChangedFlags(9))
    }
    // Returns Unit whatever the id, to satisfy the Function2<Any?, Any?, Any> signature.
    return Unit
  }
}
