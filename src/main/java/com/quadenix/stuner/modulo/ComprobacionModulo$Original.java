package com.quadenix.stuner.modulo;

import androidx.collection.ObjectListKt$$ExternalSyntheticOutline0;

/**
 * All strings must be non-null, since equals and hashCode dereference them. modelo and deBanco
 * compare by value, and the strings compare by content.
 */
public final class ComprobacionModulo$Original extends ComprobacionModulo {
    public final String serie;
    public final int modelo;
    public final String mac;
    public final String llave;
    public final boolean deBanco;

    public ComprobacionModulo$Original(String serie, int modelo, String mac, String llave, boolean deBanco) {
        this.serie = serie;
        this.modelo = modelo;
        this.mac = mac;
        this.llave = llave;
        this.deBanco = deBanco;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ComprobacionModulo$Original)) {
            return false;
        }
        ComprobacionModulo$Original original = (ComprobacionModulo$Original) obj;
        return this.serie.equals(original.serie) && this.modelo == original.modelo && this.mac.equals(original.mac) && this.llave.equals(original.llave) && this.deBanco == original.deBanco;
    }

    public final int hashCode() {
        return Boolean.hashCode(this.deBanco) + ObjectListKt$$ExternalSyntheticOutline0.m(ObjectListKt$$ExternalSyntheticOutline0.m(ObjectListKt$$ExternalSyntheticOutline0.m(this.modelo, this.serie.hashCode() * 31, 31), 31, this.mac), 31, this.llave);
    }

    /**
     * Every field, llave included, appears verbatim in the returned text.
     */
    public final String toString() {
        StringBuilder sb = new StringBuilder("Original(serie=");
        sb.append(this.serie);
        sb.append(", modelo=");
        sb.append(this.modelo);
        sb.append(", mac=");
        sb.append(this.mac);
        sb.append(", llave=");
        sb.append(this.llave);
        sb.append(", deBanco=");
        sb.append(this.deBanco);
        sb.append(")");
        return sb.toString();
    }
}
