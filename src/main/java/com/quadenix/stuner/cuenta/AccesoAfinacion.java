package com.quadenix.stuner.cuenta;

import com.quadenix.stuner.app.AppKt$$ExternalSyntheticLambda7;
import com.quadenix.stuner.ecu.Ejes;

import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.flow.SafeFlow;

public final class AccesoAfinacion {
    public final Cuenta cuenta;
    public final SafeFlow guardado;
    public final Function0 reloj;
    public final AppKt$$ExternalSyntheticLambda7 exigir;

    static {
        // Runs once when the class loads, before any instance exists.
        Ejes.sinSesion(FuncionPremium.AFINAR);
    }

    /**
     * reloj and exigir have the same type, so swapping them still compiles.
     */
    public AccesoAfinacion(Cuenta cuenta, SafeFlow guardado, AppKt$$ExternalSyntheticLambda7 reloj, AppKt$$ExternalSyntheticLambda7 exigir) {
        this.cuenta = cuenta;
        this.guardado = guardado;
        this.reloj = reloj;
        this.exigir = exigir;
    }
}
