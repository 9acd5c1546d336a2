package com.quadenix.stuner.modulo;

/**
 * Outcomes of asking for an account's modules, with each case as its own subclass.
 */
public abstract class ResultadoModulosCuenta {
}
