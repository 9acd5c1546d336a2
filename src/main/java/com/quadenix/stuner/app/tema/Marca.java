package com.quadenix.stuner.app.tema;

import androidx.compose.ui.graphics.ColorKt;

/** Colores fijos de la marca. */
public final class Marca {
    /**
     * Each literal is a 32-bit ARGB value given as a long.
     */
    public static final long ambar = ColorKt.Color(4294946848L);
    /**
     * This value and rojo repeat the base colors of Paletas.azul and Paletas.rojo as separate
     * literals, so a change must be made in both places.
     */
    public static final long azul = ColorKt.Color(4281304831L);
    public static final long azulST = ColorKt.Color(4279715785L);
    public static final long enlace = ColorKt.Color(4286559999L);
    public static final long gris = ColorKt.Color(4285232516L);
    public static final long rojo = ColorKt.Color(4294916928L);
    public static final long rojoST = ColorKt.Color(4293072668L);
    public static final long verde = ColorKt.Color(4281327755L);

    private Marca() {
    }
}
