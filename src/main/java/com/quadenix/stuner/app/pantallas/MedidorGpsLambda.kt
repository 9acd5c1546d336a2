/*
 * Builds the GPS run panel of the meter screen from an EstadoApp, a palette, the optional
 * MedidorDesempeno and the honesto flag. A 190 dp ring with a status word and the current speed
 * sits above an instruction line chosen by desempeno?.prueba. The ring colour always follows
 * honesto, while the status word and a note about automatic start detection depend on the test
 * being CERO_CIEN, CUARTO or OCTAVO. After the panel it emits a row whose switch is bound to
 * app.grabarConPasada, then a footer note. Nothing is stored here: every value shown is read again
 * from the parameters on each recomposition.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.EstadoAppLambda4
import com.quadenix.stuner.app.tema.Colores
import com.quadenix.stuner.app.tema.Fila
import com.quadenix.stuner.app.tema.Paletas
import com.quadenix.stuner.app.tema.cuerpo
import com.quadenix.stuner.app.tema.disp
import com.quadenix.stuner.app.tema.panel
import com.quadenix.stuner.medidor.MedidorDesempeno
import com.quadenix.stuner.medidor.Prueba
import com.quadenix.stuner.unidades.Velocidad

@Composable
internal fun MedidorGpsLambda(app: EstadoApp, p: Colores, desempeno: MedidorDesempeno?, honesto: Boolean) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 300.dp)
            .panel(16.dp)
            .padding(18.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Box stacks its children in declaration order, so the Canvas ring draws over the info
        // point, and the centred Column draws over both.
        Box(
            modifier = Modifier.size(190.dp),
            contentAlignment = Alignment.Center,
        ) {
            PuntoInfo(app, "medidor-gps.pasada", Modifier.align(Alignment.TopEnd))
            Canvas(modifier = Modifier.size(190.dp)) {
                // Anillo de estado de la pasada
                drawCircle(
                    color = if (honesto) Color.White else p.tenue,
                    style = Stroke(width = 6.dp.toPx()),
                )
            }
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // A null desempeno gives a null prueba, which is not in the set, so the word stays
                // "LISTO" in white. For example, prueba CUARTO with honesto false shows "DETENTE"
                // in p.tenue, and the same test with honesto true shows "LISTO".
                val listaParaEmpezar: Boolean =
                    desempeno?.prueba in setOf<Prueba?>(Prueba.CERO_CIEN, Prueba.CUARTO, Prueba.OCTAVO)
                val mostrarLista: Boolean = !honesto && listaParaEmpezar
                Text(
                    text = if (mostrarLista) "DETENTE" else "LISTO",
                    style = disp(32.sp, if (mostrarLista) p.tenue else Color.White),
                )
                // The unit label only checks for Velocidad.MPH, so any other setting reads "km/h".
                // The number itself comes from kmh, which receives the possibly null
                // desempeno?.kmh.
                Text(
                    text = kmh(desempeno?.kmh, app.unidades.velocidad) + " " +
                        (if (app.unidades.velocidad == Velocidad.MPH) "mph" else "km/h") +
                        (if (honesto) " · detenido" else ""),
                    modifier = Modifier.padding(top = 4.dp),
                    style = cuerpo(14.sp, FontWeight.SemiBold, p.tenue),
                )
            }
        }
        Spacer(
            modifier = Modifier.height(12.dp),
        )
        // CIEN_DOSCIENTOS and FRENADO show fixed text whatever honesto is; every other case,
        // null included, switches on honesto.
        Text(
            text = when (desempeno?.prueba) {
                Prueba.CIEN_DOSCIENTOS -> "Acelera desde menos de 100 km/h: empieza solo al pasar 100 y termina en 200."
                Prueba.FRENADO -> "Pasa de 100 km/h y frena: mide desde 100 hasta detenerte."
                else -> if (honesto) "Acelera a fondo cuando quieras" else "Detén el carro un segundo para empezar"
            },
            modifier = Modifier.padding(horizontal = 12.dp),
            style = cuerpo(15.sp, FontWeight.Bold),
        )
        // This uses the same three tests as listaParaEmpezar but without the honesto check, so the
        // note stays visible after the car has stopped.
        if (desempeno?.prueba in setOf<Prueba?>(Prueba.CERO_CIEN, Prueba.CUARTO, Prueba.OCTAVO)) {
            Text(
                text = "La salida se detecta sola con el acelerómetro: no hay que tocar nada.",
                modifier = Modifier.padding(start = 18.dp, top = 6.dp, end = 18.dp),
                style = cuerpo(12.5.sp, color = p.tenue),
            )
        }
    }
    // Fila and the footer Text sit outside the Column, so the caller's layout places them rather
    // than the panel. The switch only displays app.grabarConPasada and hands each new value to the
    // function returned by EstadoAppLambda4(app, 20). It moves only if that call updates the flag.
    Fila(
        texto = "Grabar el registro del motor",
        subtexto = "Sincronizado con la pasada (marcas «Salida» y «Llegada»)",
        color = Paletas.verde.b,
        altura = 58.dp,
        trailing = {
            Switch(
                checked = app.grabarConPasada,
                onCheckedChange = { EstadoAppLambda4(app, 20)(it) },
            )
        },
    )
    // Shown unconditionally, whatever the test or the honesto state.
    Text(
        text = "Tiempos desde que el carro se mueve (sin el «rollout» de la pista). Solo en pista o lugar cerrado.",
        style = cuerpo(12.sp, color = p.tenue),
    )
}
