package com.quadenix.stuner.app.iconos

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.quadenix.stuner.app.tema.Marca

/**
 * Icono de líneas finas de [DatosIconos.linea] en [color], de [tamano] de lado; [grueso] es el
 * ancho del trazo en la caja de 24. Un nombre que no está no dibuja nada.
 */
@Composable
fun IconoLinea(nombre: String, tamano: Dp, color: Color, modifier: Modifier = Modifier, grueso: Float = 1.8f) {
    val svg = remember(nombre, grueso) {
        Svg.de(DatosIconos.linea[nombre] ?: "", Svg.Base("none", "currentColor", grueso, StrokeCap.Round, StrokeJoin.Round))
    }
    Canvas(modifier.size(tamano)) { svg.dibujar(this, color) }
}

/** [IconoLinea] con el lado en dp como número. */
@Composable
fun IconoLinea(nombre: String, tamano: Float, color: Color, modifier: Modifier = Modifier, grueso: Float = 1.8f) =
    IconoLinea(nombre, tamano.dp, color, modifier, grueso)

/**
 * Silueta coloreada de [DatosIconos.categoria]: los marcadores @B, @L y @D toman [base],
 * [claro] y [oscuro]; "currentColor" toma [gris].
 */
@Composable
fun IconoCategoria(nombre: String, tamano: Dp, base: Color, claro: Color, oscuro: Color, gris: Color, modifier: Modifier = Modifier) {
    val svg = remember(nombre) {
        Svg.de(DatosIconos.categoria[nombre] ?: "", Svg.Base("currentColor", null, 1f, StrokeCap.Butt, StrokeJoin.Miter))
    }
    Canvas(modifier.size(tamano)) { svg.dibujar(this, gris, mapOf("B" to base, "L" to claro, "D" to oscuro)) }
}

/**
 * La marca ST de la barra y de la apertura. El dibujo de la marca no está en el código: se
 * muestra una sola forma llena en el azul de la marca con la palabra "ST" en blanco.
 */
@Composable
fun DibujoSvg(modifier: Modifier = Modifier) {
    val medidor = rememberTextMeasurer()
    Canvas(modifier) {
        drawRect(Marca.azulST)
        val texto = medidor.measure("ST", TextStyle(color = Color.White, fontSize = (size.height * 0.5f).toSp(), fontWeight = FontWeight.Black))
        drawText(texto, topLeft = Offset((size.width - texto.size.width) / 2f, (size.height - texto.size.height) / 2f))
    }
}
