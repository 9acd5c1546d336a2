package com.quadenix.stuner.tablero;

/**
 * Color del testigo cuando enciende.
 */
public enum ColorTestigo {
    /**
     * Reordering these constants changes their ordinal() values.
     */
    VERDE,
    ROJO,
    AMBAR;
    
    ColorTestigo() {
    }
}
