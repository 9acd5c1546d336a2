/*
 * Immutable 2D affine transform of six float coefficients, compared and hashed by exact float
 * value. times treats the coefficients as x' = a·x + c·y + e and y' = b·x + d·y + f, and composes
 * two transforms into a new instance.
 */
package com.quadenix.stuner.app.iconos;

public final class Afin {
    /**
     * Identity coefficients: a = d = 1 and the rest 0, so for finite coefficients times with it on
     * either side returns an equal transform.
     */
    public static final Afin IDENTIDAD = new Afin(1.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F);
    public final float a;
    public final float b;
    public final float c;
    public final float d;
    public final float e;
    public final float f;

    public Afin(float a, float b, float c, float d, float e, float f) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
    }

    /**
     * Float.compare makes NaN equal to NaN and keeps 0.0 and -0.0 distinct, unlike ==; hashCode
     * uses the same bit-level view, so the two stay consistent.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Afin)) {
            return false;
        }
        Afin afin = (Afin) obj;
        if (Float.compare(this.a, afin.a) != 0) {
            return false;
        }
        if (Float.compare(this.b, afin.b) != 0) {
            return false;
        }
        if (Float.compare(this.c, afin.c) != 0) {
            return false;
        }
        if (Float.compare(this.d, afin.d) != 0) {
            return false;
        }
        if (Float.compare(this.e, afin.e) != 0) {
            return false;
        }
        return Float.compare(this.f, afin.f) == 0;
    }

    public final int hashCode() {
        return Float.hashCode(this.f) + ((Float.hashCode(this.e) + ((Float.hashCode(this.d) + ((Float.hashCode(this.c) + ((Float.hashCode(this.b) + (Float.hashCode(this.a) * 31)) * 31)) * 31)) * 31)) * 31);
    }

    /**
     * Returns this × afin, which applies afin first and then this. Example: this = translate (e =
     * 10), afin = scale (a = d = 2) gives a = d = 2, e = 10, so x maps to 2x + 10; swapping the
     * operands gives e = 20.
     */
    public final Afin times(Afin afin) {
        float otherA = afin.a;
        float thisA = this.a;
        float otherB = afin.b;
        float thisC = this.c;
        float thisB = this.b;
        float thisD = this.d;
        float otherC = afin.c;
        float otherD = afin.d;
        float otherE = afin.e;
        float otherF = afin.f;
        return new Afin((thisC * otherB) + (thisA * otherA), (thisD * otherB) + (thisB * otherA), (thisC * otherD) + (thisA * otherC), (otherD * thisD) + (otherC * thisB), (thisC * otherF) + (thisA * otherE) + this.e, (thisD * otherF) + (otherE * thisB) + this.f);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("Afin(a=").append(this.a).append(", b=").append(this.b).append(", c=");
        sb.append(this.c);
        sb.append(", d=");
        sb.append(this.d);
        sb.append(", e=");
        sb.append(this.e);
        sb.append(", f=");
        sb.append(this.f);
        sb.append(")");
        return sb.toString();
    }
}
