/*
 * Five constants whose declaration order fixes ordinal() and values() order.
 */
package com.quadenix.stuner.app.pantallas;

public enum TipoPremium {
    BLOQUEADO,
    PRUEBA,
    ACTIVO,
    REGALO,
    ABIERTO
}
