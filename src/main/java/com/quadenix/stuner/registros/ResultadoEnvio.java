package com.quadenix.stuner.registros;

/**
 * Resultado de un intento de envío.
 */
public enum ResultadoEnvio {
    /**
     * Reordering these constants changes their ordinal() values.
     */
    ENVIADO,
    DUPLICADO,
    LIMITE,
    LIMITE_DIARIO,
    FALLO,
    SIN_CONEXION;

    ResultadoEnvio() {
    }
}
