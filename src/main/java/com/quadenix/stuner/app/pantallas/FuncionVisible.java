/*
 * Immutable holder of the titulo and detalle strings, a color held as a long, and a Destino, all
 * set once in the constructor.
 */
package com.quadenix.stuner.app.pantallas;

import com.quadenix.stuner.app.Destino;

public final class FuncionVisible {
    public final String titulo;
    public final String detalle;
    public final long color;
    public final Destino destino;

    public FuncionVisible(String titulo, String detalle, long color, Destino destino) {
        this.titulo = titulo;
        this.detalle = detalle;
        this.color = color;
        this.destino = destino;
    }
}
