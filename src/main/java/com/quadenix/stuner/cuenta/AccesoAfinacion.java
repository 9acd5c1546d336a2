/*
 * Bundles the account, the encrypted store, a Long supplier and a Boolean supplier, all fixed at
 * construction with no checks.
 */
package com.quadenix.stuner.cuenta;

import com.quadenix.stuner.ecu.Ejes;

import kotlin.jvm.functions.Function0;

public final class AccesoAfinacion {
    public final Cuenta cuenta;
    public final AlmacenCifrado guardado;
    public final Function0<Long> reloj;
    public final Function0<Boolean> exigir;

    static {
        Ejes.sinSesion(FuncionPremium.AFINAR);
    }

    public AccesoAfinacion(Cuenta cuenta, AlmacenCifrado guardado, Function0<Long> reloj, Function0<Boolean> exigir) {
        this.cuenta = cuenta;
        this.guardado = guardado;
        this.reloj = reloj;
        this.exigir = exigir;
    }
}
