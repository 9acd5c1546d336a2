package com.quadenix.stuner.modulo;

import kotlin.ResultKt;

/**
 * A rejected image with its reason. Equality and hash follow motivo alone, which must be non-null.
 */
public final class RevisionImagen$Mala extends ResultKt {
    public final String motivo;

    public RevisionImagen$Mala(String motivo) {
        this.motivo = motivo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RevisionImagen$Mala)) return false;
        return motivo.equals(((RevisionImagen$Mala) o).motivo);
    }

    @Override
    public int hashCode() {
        return motivo.hashCode();
    }

    @Override
    public String toString() {
        return "Mala(motivo=" + motivo + ")";
    }
}
