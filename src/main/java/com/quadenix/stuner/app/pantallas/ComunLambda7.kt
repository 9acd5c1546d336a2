/*
 * Draws one of several screens as composable content, chosen by classId, or, for id 10, opens a
 * bottom sheet to edit one point of a table axis. In the composable cases p1 and p2 are the
 * composer and change flags, and componer passes them to the content. In case 10 the same two
 * arguments are instead the axis and point indices. Case 7 builds an inline form that saves the
 * burned map under a name. Case 10 shows EjeParejo for edge points and EjeSolo for inner ones, and
 * both sheets clear app.hoja once they act.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.TipoEquipo
import com.quadenix.stuner.app.tema.Aviso
import com.quadenix.stuner.app.tema.BotonInclinado
import com.quadenix.stuner.app.tema.CampoTexto
import com.quadenix.stuner.app.tema.LocalColores
import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.app.tema.cuerpo
import com.quadenix.stuner.app.tema.titulo
import com.quadenix.stuner.ecu.Ejes
import com.quadenix.stuner.vehiculos.MisMapas

internal class ComunLambda7(private val classId: Int, private val app: EstadoApp, private val s: String) : Function2<Any?, Any?, Any?> {

  // Corre el contenido componible con el compositor y las banderas recibidas.
  private fun componer(composer: Any?, cambios: Any?, contenido: @Composable () -> Unit) {
    // The cast relies on a composable lambda being callable as a function of composer and flags,
    // so any other argument types throw ClassCastException.
    @Suppress("UNCHECKED_CAST")
    (contenido as (Composer, Int) -> Unit)(composer as Composer, cambios as Int)
  }

  override fun invoke(p1: Any?, p2: Any?): Any? {
    // Ids 1, 3 and 4 share PantallaCategoria, ids 2, 5 and 6 share PantallaMenuIni, and 11 plus
    // any unknown id fall to PantallaVehiculo.
    when (classId) {
      0 -> componer(p1, p2) { BarraQuemar(app, s) }
      1 -> componer(p1, p2) { PantallaCategoria(app, s) }
      2 -> componer(p1, p2) { PantallaMenuIni(app, s) }
      3 -> componer(p1, p2) { PantallaCategoria(app, s) }
      4 -> componer(p1, p2) { PantallaCategoria(app, s) }
      5 -> componer(p1, p2) { PantallaMenuIni(app, s) }
      6 -> componer(p1, p2) { PantallaMenuIni(app, s) }
      7 -> componer(p1, p2) {
        val colores = LocalColores.current
        // The field starts with s and keeps the typed text across recompositions, and each edit
        // recomputes limpio and yaExiste.
        val nombre = remember { mutableStateOf(s) }
        // Unkeyed remember reads app.misMapas() once while this content stays composed, so a null
        // here also switches off the duplicate check.
        val mapas = remember { app.misMapas() }
        val limpio = MisMapas.limpiarNombre(nombre.value)
        // A non-null match turns the button into REEMPLAZAR and shows the replace warning; an
        // empty cleaned name skips the lookup.
        val yaExiste = if (limpio.isEmpty() || mapas == null) null else mapas.porNombre(limpio)
        Column(Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
          Text("Guardar el mapa actual como\u2026", style = titulo(18.sp, 0))
          // The vehicle tied to the ECU wins, then the equipment unless its type is ARCHIVO, and
          // with neither the sentence ends without a location.
          val donde = app.vehiculoDeLaEcu?.nombre ?: app.equipo?.takeIf { it.tipo != TipoEquipo.ARCHIVO }?.nombre
          Text("Se guarda lo que est\u00e1 quemado en la ECU${if (donde != null) ", en los mapas de $donde" else ""}.", style = cuerpo(13.sp, null, colores.textoSuave))
          // Saving takes what is burned, so unburned session changes get only a warning and are
          // not included.
          if (app.sesion.sinQuemar.value.isNotEmpty()) {
            Aviso("Hay cambios sin quemar: no van en el mapa. Qu\u00e9malos antes si los quieres guardar.", Marca.ambar)
          }
          CampoTexto(etiqueta = "Nombre", valor = nombre.value, onCambio = { nombre.value = it }, placeholder = "Calle, E85 18 psi\u2026")
          if (yaExiste != null) {
            Text("Ya hay uno que se llama as\u00ed: se reemplaza.", style = cuerpo(12.5.sp, FontWeight.SemiBold, LocalColores.current.ambarTexto))
          }
          BotonInclinado(
            if (yaExiste != null) "REEMPLAZAR" else "GUARDAR",
            Marca.azul,
            Modifier.fillMaxWidth(),
            alto = 48.dp,
            habilitado = limpio.isNotEmpty(),
            onClick = remember(app, limpio) {
              {
                app.guardarMapaComo(limpio)
              }
            }
          )
        } }
      8 -> componer(p1, p2) { PantallaPedidoModulo(app, s) }
      9 -> componer(p1, p2) { PantallaVisor(app, s) }
      // Here p1 is the axis (0 shows X, anything else Y) and p2 the point index, and the casts
      // throw if either is not an Int.
      10 -> { p1 as Int; p2 as Int
        when {
          // Outside tuning mode the click only asks to enter it and opens no sheet.
          !app.enAfinacion -> pedirAfinacion(app, false)
          else -> {
            // A missing table or an index outside the displayed values leaves the click with no
            // effect.
            val tabla = ejeDeTabla(app, s, p1, null)
            if (tabla != null) {
              val vista = tabla.vista
              val valores = vista.mostrar(tabla.puntos)
              if (p2 in valores.indices) {
                // The step is scaled by the view factor so it is in display units, like valores.
                val paso = tabla.paso * vista.factor
                val unidad = tabla.unidad
                val cuantos = tabla.puntos.size
                // The bounds keep order one step clear of the neighbours, with the displayed table
                // limits at the ends; values 10, 20, 30 with step 1 give 21 to 29 for point 1.
                val anterior = if (p2 > 0) valores[p2 - 1] + paso else vista.mostrar(tabla.minimo)
                val siguiente = if (p2 < valores.size - 1) valores[p2 + 1] - paso else vista.mostrar(tabla.maximo)
                val titulo = "Eje ${if (p1 == 0) "X" else "Y"}"
                // This branch needs at least two points and the first or last index; with a single
                // point, index 0 goes to EjeSolo.
                if (cuantos >= 2 && p2 !in 1..(valores.size - 2)) {
                  // Primer o último punto: se puede reescalar todo el eje parejo o mover solo este punto.
                  val hastaElUltimo = p2 == valores.size - 1
                  // When the last point moves, the lowest value that still fits every point one
                  // step apart is first plus (n-1) steps, so first 10, 4 points and step 1 give
                  // 13.
                  val nuevoMin = when {
                    !hastaElUltimo -> vista.mostrar(tabla.minimo)
                    else -> valores.first() + (cuantos - 1) * paso
                  }
                  // It mirrors nuevoMin: moving the first point caps it at last minus (n-1) steps.
                  val nuevoMax = when {
                    hastaElUltimo -> vista.mostrar(tabla.maximo)
                    else -> valores.last() - (cuantos - 1) * paso
                  }
                  val desdeHasta = if (hastaElUltimo) {
                    "desde el primero (${Ejes.formatear(valores.first(), tabla.dec)} $unidad) hasta este"
                  } else {
                    "desde este hasta el \u00faltimo (${Ejes.formatear(valores.last(), tabla.dec)} $unidad)"
                  }
                  val ruta = "\u00abReescalar el eje\u00bb: los $cuantos puntos parejos $desdeHasta, con las celdas rehechas para que el mapa d\u00e9 lo mismo en los puntos nuevos (m\u00e1s all\u00e1 de los de antes, el valor del borde). \u00abSolo este punto\u00bb: entre ${Ejes.formatear(anterior, tabla.dec)} y ${Ejes.formatear(siguiente, tabla.dec)} $unidad, sin tocar los dem\u00e1s."
                  app.hoja = {
                    EjeParejo(
                      titulo = titulo,
                      unidad = unidad,
                      cuantos = cuantos,
                      puntoIni = { "Punto $p2 (${Ejes.formatear(valores[p2], tabla.dec)} $unidad)" },
                      rutaGlobal = ruta,
                      decimales = tabla.dec,
                      onCerrar = { app.hoja = null },
                      onToda = { mnimo, mxima ->
                        app.reescalarEje(context = s, eje = p1, minimo = mnimo, maximo = mxima, celdas = true)
                        app.hoja = null
                      },
                      onUno = { valor ->
                        app.reescalarEje(context = s, eje = p1, minimo = valor, maximo = valor + paso, indice = p2, celdas = true)
                        app.hoja = null
                      },
                      limite = { signo, _ ->
                        when (signo) {
                          -1 -> if (hastaElUltimo) nuevoMin else vista.mostrar(tabla.minimo)
                          else -> if (hastaElUltimo) vista.mostrar(tabla.maximo) else nuevoMax
                        }
                      }
                    )
                  }
                } else {
                  // An inner point can only move between its neighbours' bounds, and applying it
                  // changes just that point through moverPuntoEje.
                  app.hoja = {
                    EjeSolo(
                      titulo = titulo,
                      unidad = unidad,
                      puntoIni = { "Punto $p2 (${Ejes.formatear(valores[p2], tabla.dec)} $unidad)" },
                      mayorQueAntes = anterior,
                      menorQueDespues = siguiente,
                      paso = paso,
                      rutaGlobal = "Entre ${Ejes.formatear(anterior, tabla.dec)} y ${Ejes.formatear(siguiente, tabla.dec)} $unidad: los puntos del eje van de menor a mayor, como los busca la ECU.",
                      decimales = tabla.dec,
                      onCerrar = { app.hoja = null },
                      onAplicar = { valor ->
                        app.moverPuntoEje(context = s, eje = p1, indice = p2, nuevoValor = valor)
                        app.hoja = null
                      }
                    )
                  }
                }
              }
            }
          }
        }
        }
      11 -> componer(p1, p2) { PantallaVehiculo(app, s) }
      else -> componer(p1, p2) { PantallaVehiculo(app, s) }
    }
    return Unit
  }
}
