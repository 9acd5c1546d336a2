package com.quadenix.stuner.modulo;

/**
 * Carries no data and has no equals override, so compare against INSTANCE by identity.
 */
public final class ResultadoCarga$Cancelada extends ResultadoCarga {
    public static final ResultadoCarga$Cancelada INSTANCE = new ResultadoCarga$Cancelada();
}
