package com.quadenix.stuner.modulo;

/** Firmware nuevo escrito pero no confirmado. */
public final class ResultadoCarga$SinConfirmar extends ResultadoCarga {
    public final String texto;

    public ResultadoCarga$SinConfirmar(String texto) {
        this.texto = texto;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ResultadoCarga$SinConfirmar)) return false;
        // Equality follows texto alone, so two unconfirmed writes with the same message compare
        // equal. texto must be non-null or this throws.
        return texto.equals(((ResultadoCarga$SinConfirmar) o).texto);
    }

    @Override
    public int hashCode() {
        return texto.hashCode();
    }

    @Override
    public String toString() {
        return "SinConfirmar(texto=" + texto + ")";
    }
}
