package com.quadenix.stuner.tablero;

/**
 * Un testigo favorito, con su lugar y su grupo.
 */
public final class Favorito {
    /**
     * lugar is the index in Testigos.RECOMENDADOS that this favourite fills.
     */
    public final int lugar;
    public final Testigo testigo;
    public final GrupoTestigo grupo;
    
    public Favorito(int lugar, Testigo testigo, GrupoTestigo grupo) {
        this.lugar = lugar;
        this.testigo = testigo;
        this.grupo = grupo;
    }
}
