package com.quadenix.stuner.protocolo;

/** Un byte tal cual. */
public final class PlantillaComando$Literal implements PlantillaComando$Parte {
    public final byte b;

    public PlantillaComando$Literal(byte b) {
        this.b = b;
    }
}
