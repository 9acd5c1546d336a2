package com.quadenix.stuner.modulo;

/**
 * El resultado completo de una carga de firmware.
 */
public abstract class ResultadoCarga {
}
