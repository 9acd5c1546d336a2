package com.quadenix.stuner.modulo;

/**
 * Reason carried by Rechazado. Declaration order fixes the ordinal values.
 */
public enum ComprobacionModulo$Motivo {
    SIN_CERTIFICADO,
    CERTIFICADO_INVALIDO,
    FIRMA_DE_FABRICA,
    MAC,
    SIN_RESPUESTA,
    RETO,
    BLOQUEADO
}
