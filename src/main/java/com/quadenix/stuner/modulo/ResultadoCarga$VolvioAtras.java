package com.quadenix.stuner.modulo;

/**
 * Equality and hash follow fw alone. A null fw makes equals and hashCode throw
 * NullPointerException.
 */
public final class ResultadoCarga$VolvioAtras extends ResultadoCarga {
    public final String fw;

    public ResultadoCarga$VolvioAtras(String fw) {
        this.fw = fw;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ResultadoCarga$VolvioAtras)) return false;
        return fw.equals(((ResultadoCarga$VolvioAtras) o).fw);
    }

    @Override
    public int hashCode() {
        return fw.hashCode();
    }

    @Override
    public String toString() {
        return "VolvioAtras(fw=" + fw + ")";
    }
}
