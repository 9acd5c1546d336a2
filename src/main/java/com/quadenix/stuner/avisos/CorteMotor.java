/*
 * Immutable description of one ECU protection cut: key, signalling flag names, level and shown
 * texts; VigiaMotor.leer reports nivel only while a name in bits is active, otherwise a null
 * level.
 */
package com.quadenix.stuner.avisos;

import java.util.List;

public final class CorteMotor {

    public final String clave;

    public final List<String> bits;

    public final NivelAviso nivel;

    public final String titulo;

    public final String texto;

    public final String cuidado;
    public final boolean sinTablero;

    public CorteMotor(String clave, List<String> bits, NivelAviso nivel, String titulo, String texto, String cuidado, boolean sinTablero) {
        this.clave = clave;
        this.bits = bits;
        this.nivel = nivel;
        this.titulo = titulo;
        this.texto = texto;
        this.cuidado = cuidado;
        this.sinTablero = sinTablero;
    }
}
