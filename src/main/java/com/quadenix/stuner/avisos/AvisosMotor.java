/*
 * Holds the fixed catalogue of monitored engine readings and ECU protection cuts, built once as
 * lists in the static initializer. Each DatoMotor names a gauge, a key and a display name, and
 * VigiaMotor.leer turns it plus a live value into a reading. Each CorteMotor lists flag names, and
 * the cut counts as active when any of them is among the active ones.
 */
package com.quadenix.stuner.avisos;

import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class AvisosMotor {

    public static final List<DatoMotor> DATOS;

    public static final List<CorteMotor> CORTES;

    static {
        // The masks set flags through the DatoMotor constructor: 160 gives peligro and drops
        // cuidado, 240 gives altas and peligro with a null activo, and 80 keeps cuidado with altas
        // only.
        NivelAviso nivelAviso = NivelAviso.PELIGRO;
        DATOS = CollectionsKt.listOf(new DatoMotor[]{
                new DatoMotor("oilPressureGauge", "aceite", "Aceite", true, null, 160),
                new DatoMotor("cltGauge", "clt", "Temperatura del motor", false, null, 240),
                new DatoMotor("batteryVoltage", "bateria", "Batería", true, "Revisa la carga (alternador o batería).", 80),
                new DatoMotor("mapGauge", "map", "MAP", false, null, 240),
                new DatoMotor("iatGauge", "iat", "Temperatura del aire", false, "Evita ir a fondo hasta que baje.", 80),
                new DatoMotor("afrGauge", "mezcla", "Mezcla", false, null, 208)
        });
        NivelAviso nivelAviso2 = NivelAviso.ADVERTENCIA;
        CORTES = CollectionsKt.listOf(new CorteMotor[]{
                new CorteMotor("engineProtectOil", CollectionsKt.listOf("engineProtectOil"), nivelAviso, "La ECU cortó por la presión de aceite", "Lo cortó la protección del motor de la ECU.", "Apaga el motor apenas puedas.", false),
                new CorteMotor("engineProtectCoolant", CollectionsKt.listOf("engineProtectCoolant"), nivelAviso2, "La ECU limita por la temperatura del motor", "Lo limita la protección del motor de la ECU.", "Baja el ritmo y revisa el enfriamiento.", false),
                new CorteMotor("engineProtectAFR", CollectionsKt.listOf("engineProtectAFR"), nivelAviso2, "La ECU cortó por mezcla pobre", "Lo cortó la protección del motor de la ECU.", "No vayas a fondo hasta revisarla.", false),
                new CorteMotor("boost", CollectionsKt.listOf(new String[]{"engineProtectMAP", "boostCutOut"}), nivelAviso2, "La ECU cortó por el boost", "Lo cortó la protección del motor de la ECU.", "Revisa el control de boost.", true)
        });
    }
}
