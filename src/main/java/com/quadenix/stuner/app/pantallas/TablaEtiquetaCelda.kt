/*
 * Builds one row for the current operating point: a colored dot followed by a text label. When
 * valorPar returns an (x, y) pair, the table is interpolated at that point through Ejes.tabla. The
 * label is built as "x unit · y unit · value suffix", with each unit taken from the pressure view
 * when it has one, or else from the INI axis label. When valorPar returns null, a grey dot and the
 * text «Motor apagado» are shown instead.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quadenix.stuner.app.tema.LocalColores
import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.app.tema.TextoAjustable
import com.quadenix.stuner.app.tema.cuerpo
import com.quadenix.stuner.ecu.ContextoEcu
import com.quadenix.stuner.ecu.Ejes
import com.quadenix.stuner.ini.DefinicionIni
import com.quadenix.stuner.ini.Tabla3D

/**
 * Pastilla del punto de trabajo actual: ejes con sus unidades, valor interpolado de la
 * tabla y sufijo. Punto rojo si hay punto de trabajo; «Motor apagado» si no lo hay.
 */
class TablaEtiquetaCelda(
    val valorPar: () -> Pair<Double, Double>?,
    val ejeX: DoubleArray,
    val ejeY: DoubleArray,
    val pesos: DoubleArray,
    val presionX: VistaPresion,
    val ini: DefinicionIni,
    val ecu: ContextoEcu,
    val tabla: Tabla3D,
    val presionY: VistaPresion,
    val decimales: Int,
    val sufijo: String,
) {
    /**
     * Must be called inside a Row, because the text uses the RowScope weight modifier to take the
     * space left after the dot and the spacer.
     */
    @Composable
    operator fun invoke(fila: RowScope) {
        // valorPar is called once per composition, and the same result drives both the label text
        // and the dot color.
        val base = valorPar()
        val s =
            if (base != null
            ) {
                // The table value is looked up at the raw pair from valorPar, while the axis
                // numbers shown next to it go through numeroEje with the pressure views.
                val valorTabla = Ejes.tabla(ejeX, ejeY, pesos, base.first, base.second)
                val x = base.first
                // La unidad de la vista manda sobre la etiqueta del INI.
                val sx = numeroEje(x, presionX, true) + " " +
                    etiquetaEje(ini, ecu, tabla, 0).let { presionX.unidadVista ?: it }
                val y = base.second
                val sy = numeroEje(y, presionY, false) + " " +
                    etiquetaEje(ini, ecu, tabla, 1).let { presionY.unidadVista ?: it }
                // The table value is rounded to decimales places; the axis numbers are formatted
                // separately by numeroEje.
                val valor = Ejes.formatear(valorTabla, decimales)
                "$sx · $sy · $valor $sufijo"
            } else {
                "Motor apagado"
            }
        val mod = Modifier.size(12.dp).clip(CircleShape)
        // A red dot means a point is present; otherwise the theme's line color is used.
        val color = if (base != null) Marca.rojo else LocalColores.current.linea
        Box(mod.background(color))
        Spacer(Modifier.width(8.dp))
        // Starts at 13.5 sp, may shrink down to 10.5 sp, and wraps to at most two lines.
        TextoAjustable(
            s,
            cuerpo(13.5.sp, FontWeight.SemiBold),
            with(fila) { Modifier.weight(1f, true) },
            10.5.sp,
            lineasMax = 2,
        )
    }
}
