package com.quadenix.stuner.modulo;

import java.util.ArrayList;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.Charsets;

public final class CertificadoModulo {
    public static final CertificadoModulo$Companion Companion = new CertificadoModulo$Companion();
    public final byte[] certificado;
    public final String serie;

    /**
     * Needs 17 bytes here and 24 for getMac, or copyOfRange throws. The array is kept by
     * reference.
     */
    public CertificadoModulo(byte[] certificado) {
        this.certificado = certificado;
        // Bytes 1..16: número de serie, terminado en el primer byte 0
        byte[] campoSerie = ArraysKt.copyOfRange(certificado, 1, 17);
        ArrayList<Byte> bytesSerie = new ArrayList<>();
        for (byte b : campoSerie) {
            if (b == 0) {
                break;
            }
            bytesSerie.add(Byte.valueOf(b));
        }
        // If bytes 1..16 hold no zero, the serial is all 16 bytes. If byte 1 is zero, it is empty.
        this.serie = new String(CollectionsKt.toByteArray(bytesSerie), Charsets.UTF_8);
    }

    // Bytes 18..23: dirección MAC del módulo
    public final byte[] getMac() {
        return ArraysKt.copyOfRange(this.certificado, 18, 24);
    }
}
