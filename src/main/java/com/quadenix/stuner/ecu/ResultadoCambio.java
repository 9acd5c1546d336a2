package com.quadenix.stuner.ecu;

/**
 * Resultado para quien solo quiere un veredicto.
 */
public abstract class ResultadoCambio {
}
