/*
 * Pairs a fixed tolerance with a mutable total starting at zero.
 */
package com.quadenix.stuner.app.pantallas;

public final class RecorridoDedo {
    public final float tolerancia;
    public long total;

    public RecorridoDedo(float tolerancia) {
        this.tolerancia = tolerancia;
        this.total = 0L;
    }
}
