/*
 * Shows one line of text that pairs the live axis reading with its value on the curve, or shows
 * nothing when there is no reading.
 */
package com.quadenix.stuner.app.tema

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.quadenix.stuner.ecu.Ejes

/** Valor en vivo del eje y el valor que le corresponde sobre la curva. */
@Composable
internal fun CurvaVivo(
    valorVivo: Double?,
    ejeX: DoubleArray,
    ejeY: DoubleArray,
    decimalesX: Int,
    unidadX: String,
    decimalesY: Int,
    unidadY: String,
) {
    // A null reading returns before any Text is emitted.
    val valor = valorVivo ?: return
    val curva = Ejes.curva(ejeX, ejeY, valor)
    // The reading uses decimalesX and unidadX, and the curve result uses decimalesY and unidadY,
    // joined by an arrow; the style is cuerpo at 13.5 sp, semibold.
    Text(
        text = "En vivo: ${Ejes.formatear(valor, decimalesX)} $unidadX → " +
            "${Ejes.formatear(curva, decimalesY)} $unidadY",
        style = cuerpo(13.5.sp, FontWeight.SemiBold),
    )
}
