package com.quadenix.stuner.app.recursos;

import com.quadenix.stuner.ecu.SesionEcu$$ExternalSyntheticLambda6;

import kotlin.SynchronizedLazyImpl;

public abstract class Drawable0_commonMainKt {
    /**
     * Each value is created once, on the first getValue, under a lock. Later reads return that
     * same object.
     */
    public static final SynchronizedLazyImpl mini_bt$delegate = new SynchronizedLazyImpl(new SesionEcu$$ExternalSyntheticLambda6(17));
    public static final SynchronizedLazyImpl st_02$delegate = new SynchronizedLazyImpl(new SesionEcu$$ExternalSyntheticLambda6(18));
    public static final SynchronizedLazyImpl st_04$delegate = new SynchronizedLazyImpl(new SesionEcu$$ExternalSyntheticLambda6(19));
    public static final SynchronizedLazyImpl st_mini$delegate = new SynchronizedLazyImpl(new SesionEcu$$ExternalSyntheticLambda6(20));
}
