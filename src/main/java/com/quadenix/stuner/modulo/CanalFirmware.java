/*
 * Plain two-constant enum with no fields or methods.
 */
package com.quadenix.stuner.modulo;

public enum CanalFirmware {
    ESTABLE,
    PRUEBA
}
