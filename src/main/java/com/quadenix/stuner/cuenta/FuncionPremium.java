/*
 * Premium features, each carrying the display text held in texto.
 */
package com.quadenix.stuner.cuenta;

public enum FuncionPremium {
    AFINAR("Afinar desde la app"),
    MEDIDOR_GPS("El medidor GPS");

    public final String texto;

    FuncionPremium(String str) {
        this.texto = str;
    }
}
