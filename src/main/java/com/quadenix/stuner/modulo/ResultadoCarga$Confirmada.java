package com.quadenix.stuner.modulo;

/**
 * Equality and hash use fw alone, so fw must not be null or equals and hashCode throw
 * NullPointerException.
 */
public final class ResultadoCarga$Confirmada extends ResultadoCarga {
    public final String fw;

    public ResultadoCarga$Confirmada(String fw) {
        this.fw = fw;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ResultadoCarga$Confirmada)) return false;
        return fw.equals(((ResultadoCarga$Confirmada) o).fw);
    }

    @Override
    public int hashCode() {
        return fw.hashCode();
    }

    @Override
    public String toString() {
        return "Confirmada(fw=" + fw + ")";
    }
}
