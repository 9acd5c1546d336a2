package com.quadenix.stuner.app.recursos;

import com.quadenix.stuner.ecu.SesionEcu$$ExternalSyntheticLambda6;

import kotlin.SynchronizedLazyImpl;

import org.jetbrains.compose.resources.FontResource;

public abstract class Font0_commonMainKt {
    public static final SynchronizedLazyImpl archivo_italic$delegate = new SynchronizedLazyImpl(new SesionEcu$$ExternalSyntheticLambda6(21));
    public static final SynchronizedLazyImpl instrument_sans$delegate = new SynchronizedLazyImpl(new SesionEcu$$ExternalSyntheticLambda6(22));
    public static final SynchronizedLazyImpl martian_mono$delegate = new SynchronizedLazyImpl(new SesionEcu$$ExternalSyntheticLambda6(23));

    /**
     * The first call creates the font under the lazy's lock. The cast throws ClassCastException if
     * the lazy yields anything but a FontResource.
     */
    public static final FontResource getInstrument_sans() {
        return (FontResource) instrument_sans$delegate.getValue();
    }
}
