package com.quadenix.stuner.modulo;

import kotlin.ResultKt;

/**
 * Keeps the image and sha arrays as given, without copying them.
 */
public final class RevisionImagen$Lista extends ResultKt {
    public final byte[] imagen;
    public final byte[] sha;

    public RevisionImagen$Lista(byte[] imagen, byte[] sha, String partir06IgnoredAnswer) {
        this.imagen = imagen;
        this.sha = sha;
    }
}
