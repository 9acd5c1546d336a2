/*
 * Parses a fixed 157-byte module certificate: leer checks the layout and returns null on any
 * mismatch, otherwise it wraps a copy. The constructor pulls the serial from bytes 1..16, stopping
 * at the first zero, and getMac slices bytes 18..23. The constructor checks nothing itself, so a
 * well-formed serial follows only from going through leer.
 */
package com.quadenix.stuner.modulo;

import java.util.ArrayList;
import java.util.Arrays;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.Charsets;

public final class CertificadoModulo {
    public final byte[] certificado;
    public final String serie;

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
        this.serie = new String(CollectionsKt.toByteArray(bytesSerie), Charsets.UTF_8);
    }

    // Bytes 18..23: dirección MAC del módulo
    public final byte[] getMac() {
        return ArraysKt.copyOfRange(this.certificado, 18, 24);
    }

    public static CertificadoModulo leer(byte[] bytes) {
        // Byte 0 must be 1 and byte 24 must be 4; byte 17 is not checked.
        if (bytes == null || bytes.length != 157 || bytes[0] != 1 || bytes[24] != 4) {
            return null;
        }
        byte[] campoSerie = ArraysKt.copyOfRange(bytes, 1, 17);
        ArrayList<Byte> bytesSerie = new ArrayList<>();
        for (byte b : campoSerie) {
            if (b == 0) {
                break;
            }
            bytesSerie.add(Byte.valueOf(b));
        }
        if (bytesSerie.isEmpty()) {
            return null;
        }
        // La serie solo admite ASCII imprimible sin espacios
        for (Byte b : bytesSerie) {
            byte valor = b.byteValue();
            // Java bytes are signed, so any byte of 0x80 and above reads as negative and fails
            // here.
            if (valor < 33 || valor > 126) {
                return null;
            }
        }
        // El resto del campo de la serie debe ser relleno de ceros
        byte[] relleno = ArraysKt.copyOfRange(bytes, bytesSerie.size() + 1, 17);
        for (byte b : relleno) {
            if (b != 0) {
                return null;
            }
        }
        // The copy keeps later changes to the caller's array out of the stored certificate.
        byte[] copia = Arrays.copyOf(bytes, bytes.length);
        return new CertificadoModulo(copia);
    }
}
