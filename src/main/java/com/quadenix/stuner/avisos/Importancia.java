/*
 * Four ordered importance levels, from ALTA down to MINIMA.
 */
package com.quadenix.stuner.avisos;

public enum Importancia {
    ALTA,
    NORMAL,
    BAJA,
    MINIMA
}
