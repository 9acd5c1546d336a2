/*
 * Plain three-constant enum with no fields or methods.
 */
package com.quadenix.stuner.modulo;

public enum EsperaActivacion {
    SENAL,
    APROBACION,
    CORREO
}
