package com.quadenix.stuner.app.tema;

/** Pestañas de la app. */
public enum Pestanas {
    /**
     * Declaration order sets ordinal(). Reordering changes those values.
     */
    INICIO,
    TABLERO,
    REGISTROS,
    QUEMAR,
    PREMIUM
}
