package com.quadenix.stuner.registros;

/**
 * Severidad de una entrada del registro.
 */
public enum Nivel {
    INFO,
    AVISO,
    ERROR,
    /**
     * CIERRE is declared last, so it has the highest ordinal.
     */
    CIERRE;

    Nivel() {
    }
}
