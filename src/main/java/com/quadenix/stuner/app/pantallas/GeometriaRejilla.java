/*
 * Maps between an ancho × alto area and an nx × ny cell grid whose row 0 is at the bottom: getW
 * and getH give cell size, centro gives a cell's center, rect gives a range's bounding box, and
 * agarreEn_9KIMszo finds which corner of a range a point grabs.
 */
package com.quadenix.stuner.app.pantallas;

import androidx.compose.ui.geometry.Rect;

public final class GeometriaRejilla {
    public final float ancho;
    public final float alto;
    public final int nx;
    public final int ny;

    public GeometriaRejilla(float ancho, float alto, int nx, int ny) {
        this.ancho = ancho;
        this.alto = alto;
        this.nx = nx;
        this.ny = ny;
    }

    /**
     * nx and ny must be positive; zero yields an infinite or NaN float size rather than an
     * exception.
     */
    public final float getW() {
        return this.ancho / ((float) this.nx);
    }

    public final float getH() {
        return this.alto / ((float) this.ny);
    }

    /**
     * Example: 400 × 300 area, nx = 4, ny = 3: cell (1, 0) centers at (150, 250), in the bottom
     * row. x goes in the high 32 bits and y in the low bits.
     */
    public final long centro(Celda celda) {
        float x = getW() * (celda.getX() + 0.5F);
        float y = getH() * ((((float) this.ny) - 0.5F) - ((float) celda.getY()));
        return (long) Float.floatToRawIntBits(x) << 32 | Float.floatToRawIntBits(y) & 0xffffffffL;
    }

    public final Rect rect(Rango rango) {
        float left = getW() * ((float) rango.getX0());
        float top = getH() * ((((float) this.ny) - 1) - rango.getY1());
        float right = getW() * (rango.getX1() + 1);
        float bottom = getH() * ((float) (this.ny - rango.getY0()));
        return new Rect(left, top, right, bottom);
    }

    // Grabbing a corner of the range keeps the opposite corner fixed
    public final Rango agarreEn_9KIMszo(long punto, Rango rango, float radio) {
        Rect rect = rect(rango);
        float x = Float.intBitsToFloat((int) (punto >> 32));
        float y = Float.intBitsToFloat((int) punto);
        float distTopLeft = (float) Math.hypot(x - rect.getLeft(), y - rect.getTop());
        float distBottomRight = (float) Math.hypot(x - rect.getRight(), y - rect.getBottom());
        // Top-left wins a tie; null means neither corner lies within radio.
        if (distTopLeft <= radio && distTopLeft <= distBottomRight) {
            return new Rango(new Celda(rango.getX1(), rango.getY0()), new Celda(rango.getX0(), rango.getY1()));
        }
        if (distBottomRight <= radio) {
            return new Rango(new Celda(rango.getX0(), rango.getY1()), new Celda(rango.getX1(), rango.getY0()));
        }
        return null;
    }
}
