/*
 * Runs one no-argument screen action on the shared EstadoApp, chosen by the classId given at
 * construction. The actions open or close sheets, go back or to other destinations, export the
 * dashboard, start or stop recording, and reset the dashboard. Every branch acts through app, so
 * the result depends on app's state when invoke is called, not when the object was built.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.Composer

import com.quadenix.stuner.android.PlataformaAndroid
import com.quadenix.stuner.app.Destino
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tablero.ConfigTablero
import com.quadenix.stuner.cuenta.FuncionPremium
import com.quadenix.stuner.cuenta.PermisoAfinar

import kotlinx.coroutines.launch

// Acciones sin argumentos de las pantallas; classId elige cuál se ejecuta.
class TableroLambda21(
    private val app: EstadoApp,
    private val classId: Int
) : () -> Unit{
   override fun invoke(){
       when(classId){
           // The sheet lambda sets the lowest bit of the incoming Int before handing it to
           // HojaEditarTabla.
           0 -> app.setHoja({p1: Composer, p2: Int -> HojaEditarTabla(app, ESCALAS_RPM, p1, p2 or 1)})
           1 -> app.setHoja(null)
           2 -> app.setHoja(null)
           3 -> app.atras()
           4 -> app.atras()
           // Resets the dashboard at once, while classId 9 asks for confirmation first and resets
           // only in its alConfirmar callback.
           5 -> app.cambiarTablero(ConfigTablero.POR_DEFECTO)
           6 -> {
               // El tablero se toma al abrir la hoja, no al componerla.
               val tablero = app.tablero
               app.setHoja({ p1: Composer, p2: Int -> HojaElegirDato(app, tablero,p1,p2 or 1)})
           }
           7 -> {
               // The current dashboard is serialized, stored under "dashboards" with a file name
               // stamped by PlataformaAndroid.fechaArchivo(), and whatever guardar returns is
               // passed to enviar as JSON.
               val json = app.tablero.aJson().escribir()
               val pl = app.plataforma
               val nombre = "dashboard_${PlataformaAndroid.fechaArchivo()}.json"
               val contenido = pl.guardar("dashboards", nombre, json)
               pl.enviar(contenido,"application/json","",null)
           }
           // Starts vigilarPicos in app.alcance and returns without waiting for it.
           8 -> app.alcance.launch { app.vigilarPicos() }
           9 -> app.confirmar(
               titulo = "Dashboard de fábrica",
               mensaje = "Vuelven las cuatro páginas de fábrica (Calle, Turbo, Pista y Dinamómetro) y el shift light por defecto.",
               accion = "Volver",
               alConfirmar = {app.cambiarTablero(ConfigTablero.POR_DEFECTO)}
           )
           10 -> app.atras()
           11 -> {val visible = FuncionesPremium.MEDIDOR_GPS
               val r = app.permisoPremium(FuncionPremium.MEDIDOR_GPS)
               // Any permission result other than PermisoAfinar.No opens MedidorGps; a No result
               // is passed on to ventanaPremium.
               if(r !is PermisoAfinar.No) app.ir(Destino.MedidorGps)
                else ventanaPremium(app,r,visible)
           }
           12 -> app.ir(Destino.PaginasTablero)
           13 -> if(app.grabando){
               val r = app.detenerGrabacion()
               // A null result from detenerGrabacion is reported as too short a recording.
               app.avisar(if(r != null) "Registro guardado" else "Registro muy corto", null)
           } else app.iniciarGrabacion()
           14 -> app.pestana(Destino.Inicio)
           15 -> app.ir(Destino.TestigosEcu)
           16 -> app.atras()
           17 -> app.setHoja({p1: Composer,p2:Int -> FormularioNuevoGrupo(app,p1,p2 or 1)})
           18 -> app.setHoja(null)
           19 -> app.atras()
           20 -> app.atras()
           21 -> app.atras()
           else -> app.ir(Destino.MapasBase)
       }
    }
}
