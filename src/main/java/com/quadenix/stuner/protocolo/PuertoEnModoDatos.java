/*
 * Flags 6 contain bit 4, so ErrorEcu marks this error not claro.
 */
package com.quadenix.stuner.protocolo;

public final class PuertoEnModoDatos extends ErrorEcu {
    public PuertoEnModoDatos() {
        super("El puerto de la ECU está en modo de datos", 6);
    }
}
