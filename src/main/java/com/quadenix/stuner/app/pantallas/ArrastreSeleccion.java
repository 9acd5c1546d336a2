/*
 * Serves one of two roles chosen by constructor: the no-argument form holds two VelocityTracker1D
 * objects fed by addPosition_Uv8p0NA, and the others hold a grid geometry and selection range
 * updated by mover_k_4lQ0M. Fields are typed Object and cast per use, so calling the other role's
 * method throws ClassCastException.
 */
package com.quadenix.stuner.app.pantallas;

import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.input.pointer.util.VelocityTracker1D;

import kotlin.ranges.RangesKt;

public final class ArrastreSeleccion {
    public final Object geo;
    public Object rango;
    public long ajuste;

    public ArrastreSeleccion() {
        geo = new VelocityTracker1D();
        rango = new VelocityTracker1D();
    }

    public ArrastreSeleccion(GeometriaRejilla geo, Rango agarre) {
        this(geo, agarre, 0L);
    }

    public ArrastreSeleccion(GeometriaRejilla geo, Rango agarre, long celda) {
        this.geo = geo;
        this.ajuste = celda;
        this.rango = agarre;
    }

    public boolean mover_k_4lQ0M(long p) {
        Rango actual = (Rango) this.rango;
        GeometriaRejilla rejilla = (GeometriaRejilla) this.geo;
        long onCanvas = Offset.plus_MK_Hz9U(p, this.ajuste);
        // Row 0 is at the bottom of the grid, so the vertical index is flipped
        int ultimaFila = rejilla.ny - 1;
        // Example: a 400 × 300 grid with nx = 4, ny = 3 has 100-unit cells; point (250, 40) gives
        // column 2 and raw row 0, flipped to row 2. Points outside the grid clamp to the edge
        // cells.
        Celda celda = new Celda(
                RangesKt.coerceIn((int) (float) Math.floor(Float.intBitsToFloat((int) (onCanvas >> 32)) / rejilla.getW()), 0, rejilla.nx - 1),
                ultimaFila - RangesKt.coerceIn((int) (float) Math.floor(Float.intBitsToFloat((int) (onCanvas & 0xffffffffL)) / rejilla.getH()), 0, ultimaFila));
        Celda fija = actual.fija;
        Rango nuevo = new Rango(fija, celda);
        // Returns true only when the new cell actually changes the range; otherwise the stored
        // range is left as is.
        if (nuevo.equals((Rango) this.rango)) {
            return false;
        }
        this.rango = nuevo;
        return true;
    }

    public void addPosition_Uv8p0NA(long t, long posicion) {
        ((VelocityTracker1D) this.geo).addDataPoint(t, Float.intBitsToFloat((int) (posicion >> 32)));
        ((VelocityTracker1D) this.rango).addDataPoint(t, Float.intBitsToFloat((int) (posicion & 0xffffffffL)));
    }
}
