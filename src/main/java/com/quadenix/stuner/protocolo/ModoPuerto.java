/*
 * Declaration order fixes each constant's ordinal, so reordering changes ordinal() and compareTo.
 */
package com.quadenix.stuner.protocolo;

public enum ModoPuerto {
    TUNERSTUDIO,
    DATOS,
    BASURA,
    SILENCIO
}
