/*
 * Holds three font values created lazily, each on first access, from RecursosFijos with the
 * numbers 21 to 23.
 */
package com.quadenix.stuner.app.recursos;

import kotlin.Lazy;
import kotlin.LazyKt;

import org.jetbrains.compose.resources.FontResource;

public abstract class Font0_commonMainKt {
    public static final Lazy archivo_italic$delegate = LazyKt.lazy(new RecursosFijos(21));
    public static final Lazy instrument_sans$delegate = LazyKt.lazy(new RecursosFijos(22));
    public static final Lazy martian_mono$delegate = LazyKt.lazy(new RecursosFijos(23));

    /**
     * Forces the instrument_sans delegate on first call and casts its cached value to
     * FontResource. The other two fonts have no getter here.
     */
    public static final FontResource getInstrument_sans() {
        return (FontResource) instrument_sans$delegate.getValue();
    }
}
