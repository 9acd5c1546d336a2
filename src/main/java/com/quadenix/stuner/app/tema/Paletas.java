package com.quadenix.stuner.app.tema;

import androidx.compose.ui.graphics.ColorKt;

/** Paletas de acento predefinidas. */
public final class Paletas {
    /**
     * All fields of Paleta are final, so these shared instances cannot be changed by anyone who
     * reads them. The base colors of azul and rojo repeat Marca.azul and Marca.rojo as separate
     * literals.
     */
    private Paletas() {
    }

    // Trios base/claro/oscuro de cada paleta.
    public static final Paleta azul = new Paleta(ColorKt.Color(4281304831L), ColorKt.Color(4288466431L), ColorKt.Color(4279715744L));
    public static final Paleta ambar = new Paleta(ColorKt.Color(4294944031L), ColorKt.Color(4294958228L), ColorKt.Color(4289750016L));

    public static final Paleta turq = new Paleta(ColorKt.Color(4279747501L), ColorKt.Color(4287558629L), ColorKt.Color(4278876780L));
    public static final Paleta naranja = new Paleta(ColorKt.Color(4294929180L), ColorKt.Color(4294947715L), ColorKt.Color(4289740810L));
    public static final Paleta rojo = new Paleta(ColorKt.Color(4294916928L), ColorKt.Color(4294958301L), ColorKt.Color(4288877594L));
    public static final Paleta violeta = new Paleta(ColorKt.Color(4287585535L), ColorKt.Color(4291539967L), ColorKt.Color(4283115440L));
    public static final Paleta cian = new Paleta(ColorKt.Color(4280268530L), ColorKt.Color(4288144383L), ColorKt.Color(4278872726L));
    public static final Paleta verde = new Paleta(ColorKt.Color(4280798322L), ColorKt.Color(4287951550L), ColorKt.Color(4279337546L));
    public static final Paleta lima = new Paleta(ColorKt.Color(4289321259L), ColorKt.Color(4293392550L), ColorKt.Color(4284184587L));
    public static final Paleta rosa = new Paleta(ColorKt.Color(4294922142L), ColorKt.Color(4294948054L), ColorKt.Color(4289008986L));
    public static final Paleta amarillo = new Paleta(ColorKt.Color(4294954788L), ColorKt.Color(4294963622L), ColorKt.Color(4288708096L));
    public static final Paleta pizarra = new Paleta(ColorKt.Color(4287603908L), ColorKt.Color(4292732917L), ColorKt.Color(4282799726L));
}
