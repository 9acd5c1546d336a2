package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quadenix.stuner.app.tema.LocalColores
import com.quadenix.stuner.app.tema.mono
import com.quadenix.stuner.ecu.Ejes
import kotlin.math.abs

/**
 * La rejilla de una tabla 3D: una fila por punto del eje Y (el más alto arriba) y una columna
 * por punto del eje X, cada celda teñida de frío a cálido según su valor. Tocar una celda la
 * elige ([onRango] con un rango de una celda); mantener el dedo en otra extiende el rango
 * desde la fija. Con [enVivo], el punto de trabajo ([puntoVivo]) se marca y su celda lo dice,
 * y, si la rejilla no se ve entera, el desplazamiento la sigue ([seguirCeldasRejilla]). Tocar un
 * número de un eje lo pasa a [onPuntoEje] (eje 0 = X, 1 = Y, y el índice del punto).
 */
@Composable
fun Rejilla(
    ejeX: DoubleArray,
    ejeY: DoubleArray,
    valores: DoubleArray,
    pesos: DoubleArray,
    decimales: Int,
    rango: Rango?,
    puntoVivo: () -> Pair<Double, Double>?,
    enVivo: Boolean,
    mostrarSuperficie: Boolean,
    pausa: Boolean,
    modifier: Modifier,
    textoX: (Double) -> String,
    textoY: (Double) -> String,
    rotuloX: String,
    rotuloY: String,
    escribirTabla: (LinkedHashMap<String, Double>) -> Unit,
    textoColumna: (Int) -> String,
    textoFila: (Int) -> String,
    onRango: (Rango?) -> Unit,
    onEje: (Int?) -> Unit,
    onExtra: () -> Unit,
    onReconectar: () -> Unit,
    escribirCelda: (Int, Double) -> Unit,
    onPuntoEje: (Int, Int) -> Unit = { _, _ -> },
) {
    val c = LocalColores.current
    val nx = ejeX.size
    val ny = ejeY.size
    if (nx == 0 || ny == 0 || valores.size < nx * ny) {
        Box(modifier, contentAlignment = Alignment.Center) {
            Text("La tabla no tiene datos", style = mono(12.sp))
        }
        return
    }
    val min = valores.min()
    val max = valores.max()
    // La celda del punto de trabajo: la más cercana en cada eje.
    val vivo = if (enVivo) puntoVivo() else null
    val celdaViva = vivo?.let { (x, y) ->
        Celda(ejeX.indices.minBy { abs(ejeX[it] - x) }, ejeY.indices.minBy { abs(ejeY[it] - y) })
    }
    val scrollV = rememberScrollState()
    val scrollH = rememberScrollState()
    // Con el dedo sobre la rejilla, el seguimiento no mueve el desplazamiento.
    val dedoAbajo = remember { mutableStateOf(false) }
    val toda = scrollH.maxValue == 0 && scrollV.maxValue == 0
    val (celdaW, celdaH) = with(LocalDensity.current) { Pair(52.dp.toPx(), 30.dp.toPx()) }
    LaunchedEffect(enVivo, toda, ejeX, ejeY) {
        seguirCeldasRejilla(enVivo, toda, puntoVivo, scrollH, ejeX, celdaW, scrollV, ny, ejeY, celdaH, dedoAbajo)
    }
    // Bajo las celdas: sus valores (con esquina donde difieren de [pesos]), el rango y el punto de trabajo.
    val muestra = valores.map { Ejes.formatear(it, decimales) }.maxBy { it.length }
    val celdas = DibujoCeldasRejilla(nx, ny, rememberTextMeasurer(), muestra, mono(12.sp, Color.White), valores, max, min, decimales, pesos, TINTA_OSCURO)
    val elegidas = ExternalSyntheticLambda17(rango, nx, ny, TINTA_OSCURO, remember { mutableStateOf(false) }, 0)
    val marca = TablaDibujoCelda(if (enVivo) puntoVivo else { { null } }, nx, ny, ejeX, ejeY, TINTA_OSCURO)
    Column(
        modifier.verticalScroll(scrollV).horizontalScroll(scrollH).pointerInput(Unit) {
            awaitEachGesture {
                awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
                dedoAbajo.value = true
                while (awaitPointerEvent(PointerEventPass.Initial).changes.any { it.pressed }) Unit
                dedoAbajo.value = false
            }
        },
    ) {
        Text("$rotuloY \u2195 · $rotuloX \u2194", style = mono(11.sp), modifier = Modifier.size(width = 240.dp, height = 18.dp))
        Row {
            Column {
                for (y in ny - 1 downTo 0) {
                    // La etiqueta del eje Y de esta fila.
                    Box(
                        Modifier.size(52.dp, 30.dp).semantics { contentDescription = "eje Y ${textoFila(y)}" }
                            .clickable { onPuntoEje(1, y) },
                        contentAlignment = Alignment.CenterEnd,
                    ) {
                        Text(textoFila(y), style = mono(11.sp))
                    }
                }
            }
            Column(Modifier.drawBehind { celdas(this); elegidas(this); marca(this) }) {
                for (y in ny - 1 downTo 0) {
                    Row {
                        for (x in 0 until nx) {
                            val celda = Celda(x, y)
                            Box(
                                Modifier.size(52.dp, 30.dp).semantics {
                                    contentDescription = "celda ${textoColumna(x)} ${textoFila(y)}"
                                    if (celda == celdaViva) stateDescription = "en vivo"
                                }
                                    .pointerInput(celda, rango) {
                                        detectTapGestures(
                                            onTap = { onRango(Rango(celda, celda)) },
                                            onLongPress = { onRango(Rango(rango?.fija ?: celda, celda)) },
                                        )
                                    },
                            )
                        }
                    }
                }
            }
        }
        Row {
            Box(Modifier.size(52.dp, 24.dp))
            for (x in 0 until nx) {
                Box(
                    Modifier.size(52.dp, 24.dp).semantics { contentDescription = "eje X ${textoColumna(x)}" }
                        .clickable { onPuntoEje(0, x) },
                    contentAlignment = Alignment.Center,
                ) {
                    Text(textoColumna(x), style = mono(11.sp, c.textoSuave))
                }
            }
        }
    }
}

/** Las marcas de la rejilla: tinta blanca con halo oscuro, visibles sobre cualquier celda. */
val TINTA_OSCURO = TintaTabla(Color.White, Color(0xFF14171B), "oscuro")
