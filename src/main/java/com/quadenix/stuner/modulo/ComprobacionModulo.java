package com.quadenix.stuner.modulo;

/**
 * Base of check results such as Original and Rechazado. It holds no state of its own.
 */
public abstract class ComprobacionModulo {
}
