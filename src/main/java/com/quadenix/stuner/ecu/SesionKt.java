package com.quadenix.stuner.ecu;

import java.util.Set;

import kotlin.collections.SetsKt;

/**
 * Los ajustes del puerto serie secundario, por donde va el bluetooth en algunas ECUs.
 */
public abstract class SesionKt {
    /**
     * Read-only set of exactly these two setting names. Lookups must match spelling and case.
     */
    public static final Set AJUSTES_DEL_PUERTO_BT = SetsKt.setOf(new String[]{"enable_secondarySerial", "secondarySerialProtocol"});
}
