package com.quadenix.stuner.ecu;

/**
 * The two cases a reconnection plan tells apart: AL_ABRIR and TRAS_CAIDA.
 */
public enum PlanReconexion$Caso {
    AL_ABRIR,
    TRAS_CAIDA
}
