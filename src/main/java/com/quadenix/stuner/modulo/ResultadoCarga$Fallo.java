package com.quadenix.stuner.modulo;

/**
 * A failure is defined by its text alone, so equal texts are equal failures. A null texto makes
 * equals and hashCode throw.
 */
public final class ResultadoCarga$Fallo extends ResultadoCarga {
    public final String texto;

    public ResultadoCarga$Fallo(String texto) {
        this.texto = texto;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ResultadoCarga$Fallo)) return false;
        return texto.equals(((ResultadoCarga$Fallo) o).texto);
    }

    @Override
    public int hashCode() {
        return texto.hashCode();
    }

    @Override
    public String toString() {
        return "Fallo(texto=" + texto + ")";
    }
}
