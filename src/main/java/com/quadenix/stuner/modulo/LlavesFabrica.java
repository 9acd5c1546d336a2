/*
 * Builds PRODUCCION once, at class initialisation, as a one-element list holding a single
 * LlaveFabrica whose prueba flag is false.
 */
package com.quadenix.stuner.modulo;

import com.quadenix.stuner.ecu.Ejes;

import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class LlavesFabrica {
    public static final List<LlaveFabrica> PRODUCCION;

    static {
        Ejes.hex("04b7892c08ddfc2c6382f4385e1092797da17224605001f75d96b2196cd7366f16851c25fe56d488b7bb9af84575cc1a9d90beb477ab249d7730006c0b88fbe9bc");
        // The key bytes come from the literal passed to Ejes.hex; PRODUCCION is final and assigned
        // only here.
        List<LlaveFabrica> llaves = CollectionsKt.listOf(
                new LlaveFabrica(
                        "produccion-2026-11",
                        Ejes.hex("049d589dc54dc03237980f8821863c8f9505c4249231f03c6191df4aafcf6674574b335debc4346924096c9b0afaef330b70ae7f333909b7fdf6db51104f180fa0"),
                        false));
        PRODUCCION = llaves;
    }
}
