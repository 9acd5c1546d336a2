/*
 * Immutable pairing of a page number with an Expresion condition, with equality and hashing over
 * both.
 */
package com.quadenix.stuner.ini;

public final class RecargaPagina {
    public final int pagina;
    public final Expresion condicion;

    public RecargaPagina(int pagina, Expresion condicion) {
        this.pagina = pagina;
        this.condicion = condicion;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RecargaPagina)) {
            return false;
        }
        RecargaPagina recargaPagina = (RecargaPagina) obj;
        // condicion is matched by reference, not with equals, while pagina is compared as an int.
        return this.pagina == recargaPagina.pagina && this.condicion == recargaPagina.condicion;
    }

    public final int hashCode() {
        return this.condicion.hashCode() + (Integer.hashCode(this.pagina) * 31);
    }

    public final String toString() {
        return "RecargaPagina(pagina=" + this.pagina + ", condicion=" + this.condicion + ")";
    }
}
