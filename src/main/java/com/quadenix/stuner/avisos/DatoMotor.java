/*
 * Immutable description of one monitored engine reading; the boolean options after bajas arrive
 * packed into an int mask that the constructor decodes.
 */
package com.quadenix.stuner.avisos;

public final class DatoMotor {

    public final String medidor;

    public final String clave;

    public final String nombre;
    public final boolean bajas;
    public final boolean altas;
    public final boolean peligro;

    public final String activo;

    public final String cuidado;

    // Each bit of mascara selects the default for altas, peligro, activo and cuidado
    public DatoMotor(String medidor, String clave, String nombre, boolean bajas, String cuidado, int mascara) {
        this.medidor = medidor;
        this.clave = clave;
        this.nombre = nombre;
        this.bajas = bajas;
        this.altas = (mascara & 16) != 0;
        this.peligro = (mascara & 32) != 0;
        // Bit 64 clears activo, and without it activo is "oilPressureEnable", so a mask of 160
        // yields that name while 240 yields null.
        this.activo = (mascara & 64) != 0 ? null : "oilPressureEnable";
        this.cuidado = (mascara & 128) != 0 ? null : cuidado;
    }
}
