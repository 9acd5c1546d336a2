/*
 * Seven constants, declared from SIN_EMPEZAR to FALLO, with no fields or methods.
 */
package com.quadenix.stuner.modulo;

public enum FaseCarga {
    SIN_EMPEZAR,
    BAJANDO,
    LISTA,
    MANDANDO,
    CONFIRMANDO,
    HECHA,
    FALLO
}
