package com.quadenix.stuner.ini;

/**
 * Only tomado can change after creation. padreActivo is fixed when the block is built.
 */
public final class Preprocesador$Bloque {
    public final boolean padreActivo;
    public boolean tomado;

    public Preprocesador$Bloque(boolean padreActivo, boolean tomado) {
        this.padreActivo = padreActivo;
        this.tomado = tomado;
    }
}
