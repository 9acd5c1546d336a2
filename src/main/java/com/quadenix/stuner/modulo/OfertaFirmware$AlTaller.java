package com.quadenix.stuner.modulo;

import androidx.collection.ObjectListKt$$ExternalSyntheticOutline0;

import com.quadenix.stuner.ecu.Ejes;

/**
 * version, actual and motivo must all be non-null, since equals and hashCode dereference each of
 * them.
 */
public final class OfertaFirmware$AlTaller extends Ejes {
    public final String version;
    public final String actual;
    public final String motivo;

    public OfertaFirmware$AlTaller(String version, String actual, String motivo) {
        this.version = version;
        this.actual = actual;
        this.motivo = motivo;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OfertaFirmware$AlTaller)) {
            return false;
        }
        OfertaFirmware$AlTaller alTaller = (OfertaFirmware$AlTaller) obj;
        // All three strings compare by content, so distinct but equal texts make two instances
        // equal.
        return this.version.equals(alTaller.version) && this.actual.equals(alTaller.actual) && this.motivo.equals(alTaller.motivo);
    }

    public final int hashCode() {
        return this.motivo.hashCode() + ObjectListKt$$ExternalSyntheticOutline0.m(this.version.hashCode() * 31, 31, this.actual);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("AlTaller(version=");
        sb.append(this.version);
        sb.append(", actual=");
        sb.append(this.actual);
        sb.append(", motivo=");
        return ObjectListKt$$ExternalSyntheticOutline0.m(sb, this.motivo, ")");
    }
}
