package com.quadenix.stuner.modulo;

import com.quadenix.stuner.ecu.Ejes;

public final class OfertaFirmware$Disponible extends Ejes {
    public final FirmwarePublicado fw;
    public final String actual;

    public OfertaFirmware$Disponible(FirmwarePublicado fw, String actual) {
        this.fw = fw;
        this.actual = actual;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OfertaFirmware$Disponible)) {
            return false;
        }
        OfertaFirmware$Disponible disponible = (OfertaFirmware$Disponible) obj;
        // fw compares through FirmwarePublicado.equals and actual by content. Both must be
        // non-null for equals and hashCode.
        return this.fw.equals(disponible.fw) && this.actual.equals(disponible.actual);
    }

    public final int hashCode() {
        return this.actual.hashCode() + (this.fw.hashCode() * 31);
    }

    public final String toString() {
        return "Disponible(fw=" + this.fw + ", actual=" + this.actual + ")";
    }
}
