package com.quadenix.stuner.cuenta;

import java.util.Collections;
import java.util.Map;

/** Claves públicas con las que se comprueban los permisos, por identificador. */
public abstract class LlavesPermiso {
    /**
     * singletonMap is immutable, so adding identifiers needs a new map.
     */
    public static final Map<String, String> PRODUCCION = Collections.singletonMap("k1",
            "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAE0Nf9j86CY6Y7J9Spx++y51vqpMLDtJE+oGoTE+uh1d3Mwxcs"
                    + "32w4+YZrBl9jdoBLtB1TL1wZl5rQ50iQuwyyRA==");
}
