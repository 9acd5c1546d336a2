package com.quadenix.stuner.registros;

/**
 * Resultado de un intento de envío.
 */
public enum ResultadoEnvio {
    /**
     * Reordering these constants changes their ordinal() values.
     */
    HECHO,
    RECHAZADO,
    SIN_PERMISO,
    MANANA,
    FALLO,
    SIN_CONEXION;

    ResultadoEnvio() {
    }
}
