package com.quadenix.stuner.protocolo;

/** Un campo con letra de tipo y su largo. */
public final class PlantillaComando$Parametro implements PlantillaComando$Parte {
    public final char tipo;
    public final int largo;

    public PlantillaComando$Parametro(char tipo, int largo) {
        this.tipo = tipo;
        this.largo = largo;
    }
}
