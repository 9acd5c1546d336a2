package com.quadenix.stuner.app.tema;

import androidx.compose.ui.graphics.AndroidPath;
import androidx.compose.ui.graphics.AndroidPath_androidKt;
import androidx.compose.ui.graphics.ColorKt;
import androidx.compose.ui.graphics.Outline$Generic;
import androidx.compose.ui.graphics.Shape;
import androidx.compose.ui.unit.Density;
import androidx.compose.ui.unit.LayoutDirection;

/**
 * Contorno inclinado. Tipo 0: paralelogramo. Cualquier otro tipo: rectángulo con la
 * esquina inferior derecha cortada (el corte no pasa de la mitad del lado menor).
 */
public final class Inclinado implements Shape {
    public final int tipo;
    public final float inclinacion;

    public Inclinado(float inclinacion, int tipo) {
        this.tipo = tipo;
        this.inclinacion = inclinacion;
    }

    /**
     * tamano holds the width's float bits in the high 32 bits and the height's in the low 32. The
     * layout direction does not change the shape.
     */
    @Override
    public ColorKt createOutline_Pq9zytI(long tamano, LayoutDirection direccion, Density densidad) {
        switch (this.tipo) {
            case 0:
                // The top edge starts recorte px in from the left, and the bottom edge ends
                // recorte px short of the right. Unlike the other branch, recorte is not limited.
                float recorte = densidad.toPx_0680j_4(this.inclinacion);
                AndroidPath path = AndroidPath_androidKt.Path();
                path.moveTo(recorte, 0.0f);
                path.lineTo(Float.intBitsToFloat((int) (tamano >> 32)), 0.0f);
                path.lineTo(Float.intBitsToFloat((int) (tamano >> 32)) - recorte, Float.intBitsToFloat((int) (tamano & 4294967295L)));
                path.lineTo(0.0f, Float.intBitsToFloat((int) (tamano & 4294967295L)));
                path.close();
                return new Outline$Generic(path);
            default:
                float inc = densidad.toPx_0680j_4(this.inclinacion);
                // The cut is capped at half the shorter side. For example, 100×40 px with 30 px
                // asked gives a 20 px cut.
                float inc2 = Math.min(Float.intBitsToFloat((int) (tamano >> 32)), Float.intBitsToFloat((int) (tamano & 4294967295L))) / 2.0f;
                if (inc > inc2) {
                    inc = inc2;
                }
                AndroidPath path2 = AndroidPath_androidKt.Path();
                path2.moveTo(0.0f, 0.0f);
                path2.lineTo(Float.intBitsToFloat((int) (tamano >> 32)), 0.0f);
                path2.lineTo(Float.intBitsToFloat((int) (tamano >> 32)), Float.intBitsToFloat((int) (tamano & 4294967295L)) - inc);
                path2.lineTo(Float.intBitsToFloat((int) (tamano >> 32)) - inc, Float.intBitsToFloat((int) (tamano & 4294967295L)));
                path2.lineTo(0.0f, Float.intBitsToFloat((int) (tamano & 4294967295L)));
                path2.close();
                return new Outline$Generic(path2);
        }
    }
}
