/*
 * Two constants whose declaration order fixes their ordinal values.
 */
package com.quadenix.stuner.app.pantallas;

public enum UnDedo {
    SELECCIONA,
    MUEVE
}
