/*
 * Plain five-constant enum with no fields or methods.
 */
package com.quadenix.stuner.modulo;

public enum MotivoRechazo {
    BLOQUEADO,
    OTRA_CUENTA,
    CLON,
    RETO_AJENO,
    OTRO
}
