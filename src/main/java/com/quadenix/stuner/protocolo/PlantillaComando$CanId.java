package com.quadenix.stuner.protocolo;

/** Parte del comando que lleva el identificador CAN. */
public final class PlantillaComando$CanId implements PlantillaComando$Parte {
    public static final PlantillaComando$CanId INSTANCE = new PlantillaComando$CanId();
    /**
     * ALTERNA is a separate instance, so compare by identity to tell it from INSTANCE.
     */
    public static final PlantillaComando$CanId ALTERNA = new PlantillaComando$CanId();
}
