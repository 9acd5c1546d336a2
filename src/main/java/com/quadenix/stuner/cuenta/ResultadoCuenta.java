package com.quadenix.stuner.cuenta;

/** Resultado de una operación de cuenta: Hecho, SinSenal o Error. */
public abstract class ResultadoCuenta {
}
