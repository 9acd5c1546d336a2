/*
 * Draws the premium badge: a slanted gold row with a star and the word PREMIUM when highlighted,
 * otherwise just a dim star. The two colours below are shared with any code that wants the same
 * gold look.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quadenix.stuner.app.iconos.IconoLinea
import com.quadenix.stuner.app.tema.Inclinado
import com.quadenix.stuner.app.tema.LocalColores
import com.quadenix.stuner.app.tema.cuerpo

/**
 * Gold fill of the badge.
 */
val DORADO = Color(0xFFF2B53A)
/**
 * Dark ink for the star and text drawn on the gold fill.
 */
val TINTA_DORADO = Color(0xFF241A05)

/**
 * Etiqueta dorada "PREMIUM"; sin resaltar queda solo una estrella apagada.
 */
@Composable
fun EtiquetaPremium(resaltar: Boolean, modifier: Modifier = Modifier) {
    // When not highlighted, the extra modifier goes to the dim star instead of the gold label.
    if (!resaltar) {
        // The early return means the gold row is never built for the dim state.
        IconoLinea("estrella", 13f, LocalColores.current.apagado, modifier)
        return
    }
    // Clipping comes before the background so the gold fill takes the slanted shape; the padding
    // sits inside the fill.
    Row(
        modifier
            .clip(Inclinado(4f, 1))
            .background(DORADO)
            .padding(start = 5.dp, end = 6.dp, top = 2.dp, bottom = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconoLinea("estrella", 11f, TINTA_DORADO, grueso = 2.4f)
        Spacer(Modifier.width(3.dp))
        // maxLines = 1 keeps the label on one line, and letter spacing is added on top of the body
        // style.
        Text(
            "PREMIUM", maxLines = 1,
            style = cuerpo(10.sp, FontWeight.Bold, TINTA_DORADO).copy(letterSpacing = 0.7.sp),
        )
    }
}
