package com.quadenix.stuner.app.tema

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

/**
 * Contorno inclinado. Tipo 0: paralelogramo. Cualquier otro tipo: rectángulo con la
 * esquina inferior derecha cortada (el corte no pasa de la mitad del lado menor).
 * [inclinacion] va en dp.
 */
data class Inclinado(val inclinacion: Float, val tipo: Int) : Shape {
    /**
     * The layout direction does not change the shape.
     */
    override fun createOutline(tamano: Size, direccion: LayoutDirection, densidad: Density): Outline {
        when (tipo) {
            0 -> {
                // The top edge starts recorte px in from the left, and the bottom edge ends
                // recorte px short of the right. Unlike the other branch, recorte is not limited.
                val recorte = with(densidad) { inclinacion.dp.toPx() }
                val path = Path()
                path.moveTo(recorte, 0.0f)
                path.lineTo(tamano.width, 0.0f)
                path.lineTo(tamano.width - recorte, tamano.height)
                path.lineTo(0.0f, tamano.height)
                path.close()
                return Outline.Generic(path)
            }
            else -> {
                var inc = with(densidad) { inclinacion.dp.toPx() }
                // The cut is capped at half the shorter side. For example, 100×40 px with 30 px
                // asked gives a 20 px cut.
                val inc2 = Math.min(tamano.width, tamano.height) / 2.0f
                if (inc > inc2) {
                    inc = inc2
                }
                val path2 = Path()
                path2.moveTo(0.0f, 0.0f)
                path2.lineTo(tamano.width, 0.0f)
                path2.lineTo(tamano.width, tamano.height - inc)
                path2.lineTo(tamano.width - inc, tamano.height)
                path2.lineTo(0.0f, tamano.height)
                path2.close()
                return Outline.Generic(path2)
            }
        }
    }
}
