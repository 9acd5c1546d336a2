/*
 * Draws one full-width row at least 40 dp tall, with a label on the left and a value plus an
 * optional unit on the right. The row takes taps only when an action is given and editable is
 * true. The highlighted flag changes only the value's colour.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quadenix.stuner.app.tema.LocalColores
import com.quadenix.stuner.app.tema.cuerpo
import com.quadenix.stuner.app.tema.num

/**
 * Fila de un valor: [etiqueta] a la izquierda, [valor] y su [unidad] a la derecha; [destacado]
 * lo pinta en ámbar y con [accion] la fila se puede tocar.
 */
@Composable
fun FilaValor(etiqueta: String, valor: String, unidad: String, editable: Boolean, destacado: Boolean, accion: (() -> Unit)?) {
    val colores = LocalColores.current
    // Because clickable comes after background and before padding, the tap area is the whole row,
    // padding included. A non-null action with editable false leaves the row inert.
    Row(
        Modifier.fillMaxWidth().heightIn(min = 40.dp).background(colores.fila)
            .let { if (accion != null && editable) it.clickable(onClick = accion) else it }
            .padding(horizontal = 14.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the label all the leftover width, which pushes the value and unit to
        // the right edge.
        Text(etiqueta, Modifier.weight(1f), style = cuerpo(13.5.sp, FontWeight.SemiBold, colores.textoSuave))
        Text(valor, style = num(16.sp, if (destacado) LocalColores.current.ambarTexto else colores.texto))
        // An empty unit skips both the spacer and the text, so the value sits flush right.
        if (unidad.isNotEmpty()) {
            Spacer(Modifier.width(4.dp))
            Text(unidad, style = cuerpo(11.5.sp, FontWeight.SemiBold, colores.tenue))
        }
    }
}
