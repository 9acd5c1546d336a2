/*
 * Holds a list of factory keys and a set of bloqueados strings. The constructor takes the key list
 * by reference and sets bloqueados to an empty set.
 */
package com.quadenix.stuner.modulo;

import java.util.List;
import java.util.Set;

import kotlin.collections.SetsKt;

public final class PoliticaModulos {
    public final List<LlaveFabrica> llaves;
    public final Set<String> bloqueados;

    static {
        ComprobacionModulo.Motivo invalido = ComprobacionModulo.Motivo.CERTIFICADO_INVALIDO;
        ComprobacionModulo.Motivo mac = ComprobacionModulo.Motivo.MAC;
        ComprobacionModulo.Motivo[] motivos = {ComprobacionModulo.Motivo.SIN_CERTIFICADO, invalido, mac};
        SetsKt.setOf(motivos);
    }

    public PoliticaModulos(List<LlaveFabrica> llaves) {
        // getClass throws NullPointerException when llaves is null, so a policy never holds a null
        // list.
        llaves.getClass();
        this.llaves = llaves;
        this.bloqueados = SetsKt.emptySet();
    }
}
