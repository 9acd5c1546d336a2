/*
 * Mutable engine-running state: previous sync and running values, a loss counter and a start
 * marker.
 */
package com.quadenix.stuner.avisos;

public final class MarchaMotor {

    public Object sincroAntes;
    public boolean andabaAntes;
    public int perdidas;

    public Object enMarchaDesde;
}
