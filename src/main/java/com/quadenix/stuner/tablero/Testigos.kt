/*
 * Defines a fixed catalogue of indicator lamps, each tying an id and label to the variable it
 * reads, a group, a colour and an optional enabling condition. Every entry is built through one
 * factory, so the variable name defaults to the id. Two further collections hold variable names
 * kept out of the lamps and the ids selected by default. Every id in the default list appears in
 * the catalogue, and none of the excluded names does.
 */
package com.quadenix.stuner.tablero

/**
 * Catálogo de testigos conocidos.
 */
object Testigos {

    /**
     * Immutable description of one lamp: id identifies it, while variable names the value it reads
     * and differs from the id only where the catalogue overrides it. The activa text is stored as
     * written, either a bare name such as "vvtEnabled" or a comparison such as "n2o_enable > 0",
     * and nothing here interprets it.
     */
    class Conocido(
        val id: String,
        val variable: String,
        val nombre: String,
        val grupo: GrupoTestigo,
        val color: ColorTestigo,
        /** Condición que indica si el testigo aplica; `null` si no tiene. */
        val activa: String?,
    )

    /**
     * Reorders the arguments into the constructor's order and supplies defaults, so an entry with
     * no condition gets null and an entry without an explicit variable reads the variable named
     * like its id; "bateria" reads "batlow" and "flood" reads "tpsflood" instead.
     */
    private fun crear(
        id: String,
        nombre: String,
        grupo: GrupoTestigo,
        color: ColorTestigo,
        activa: String? = null,
        variable: String = id,
    ): Conocido = Conocido(id, variable, nombre, grupo, color, activa)

    @JvmField
    val CONOCIDOS: List<Conocido> = listOf(
        // — Cortes (rojo) —
        crear("softlimitOn", "Soft cut", GrupoTestigo.CORTES, ColorTestigo.ROJO),
        crear("hardLimitOn", "Hard cut", GrupoTestigo.CORTES, ColorTestigo.ROJO),
        crear("boostCutOut", "Boost cut", GrupoTestigo.CORTES, ColorTestigo.ROJO),
        crear("engineProtectStatus", "Protección", GrupoTestigo.CORTES, ColorTestigo.ROJO),
        crear("engineProtectRPM", "Prot. RPM", GrupoTestigo.CORTES, ColorTestigo.ROJO),
        crear("engineProtectMAP", "Prot. boost", GrupoTestigo.CORTES, ColorTestigo.ROJO),
        crear("engineProtectOil", "Prot. aceite", GrupoTestigo.CORTES, ColorTestigo.ROJO, activa = "oilPressureProtEnbl"),
        crear("engineProtectAFR", "Prot. mezcla", GrupoTestigo.CORTES, ColorTestigo.ROJO, activa = "afrProtectEnabled > 0"),
        crear("engineProtectCoolant", "Prot. temp.", GrupoTestigo.CORTES, ColorTestigo.ROJO),

        // — Fallos / sincronismo —
        crear("sync", "Sync", GrupoTestigo.FALLAS, ColorTestigo.VERDE),
        crear("halfSync", "Half sync", GrupoTestigo.FALLAS, ColorTestigo.AMBAR),
        crear("error", "Error", GrupoTestigo.FALLAS, ColorTestigo.ROJO),
        crear("IOError", "Error I/O", GrupoTestigo.FALLAS, ColorTestigo.ROJO),
        crear("vvt1Error", "VVT 1", GrupoTestigo.FALLAS, ColorTestigo.ROJO, activa = "vvtEnabled"),
        crear("vvt2Error", "VVT 2", GrupoTestigo.FALLAS, ColorTestigo.ROJO, activa = "vvt2Enabled"),
        crear("bateria", "Batería", GrupoTestigo.FALLAS, ColorTestigo.ROJO, variable = "batlow"),

        // — Carreras —
        crear("launchHard", "Launch", GrupoTestigo.CARRERAS, ColorTestigo.VERDE, activa = "launchEnable"),
        crear("launchSoft", "Soft launch", GrupoTestigo.CARRERAS, ColorTestigo.VERDE, activa = "launchEnable"),
        crear("nitrousOn", "Nitro", GrupoTestigo.CARRERAS, ColorTestigo.VERDE, activa = "n2o_enable > 0"),
        crear("stagingActive", "Staging", GrupoTestigo.CARRERAS, ColorTestigo.VERDE, activa = "stagingEnabled"),
        crear("wmiEmptyBit", "WMI vacío", GrupoTestigo.CARRERAS, ColorTestigo.ROJO, activa = "wmiEnabled"),

        // — Accesorios —
        crear("fanStatus", "Vent.", GrupoTestigo.ACCESORIOS, ColorTestigo.VERDE, activa = "fanEnable > 0"),
        crear("airConRequest", "A/C pedido", GrupoTestigo.ACCESORIOS, ColorTestigo.VERDE, activa = "airConEnable"),
        crear("airConCompressor", "A/C compr.", GrupoTestigo.ACCESORIOS, ColorTestigo.VERDE, activa = "airConEnable"),
        crear("airConFanStatus", "A/C vent.", GrupoTestigo.ACCESORIOS, ColorTestigo.VERDE, activa = "airConEnable"),
        *(0..7).map { crear("outputsStatus$it", "Salida ${it + 1}", GrupoTestigo.ACCESORIOS, ColorTestigo.VERDE) }.toTypedArray(),

        // — Motor (verde) —
        crear("running", "Andando", GrupoTestigo.MOTOR, ColorTestigo.VERDE),
        crear("crank", "Arranque", GrupoTestigo.MOTOR, ColorTestigo.VERDE),
        crear("ase", "ASE", GrupoTestigo.MOTOR, ColorTestigo.VERDE),
        crear("warmup", "WUE", GrupoTestigo.MOTOR, ColorTestigo.VERDE),
        crear("tpsaccaen", "Accel", GrupoTestigo.MOTOR, ColorTestigo.VERDE),
        crear("tpsaccden", "Decel", GrupoTestigo.MOTOR, ColorTestigo.VERDE),
        crear("mapaccaen", "MAP accel", GrupoTestigo.MOTOR, ColorTestigo.VERDE),
        crear("mapaccden", "MAP decel", GrupoTestigo.MOTOR, ColorTestigo.VERDE),
        crear("DFCOOn", "DFCO", GrupoTestigo.MOTOR, ColorTestigo.VERDE),
        crear("flood", "Flood clear", GrupoTestigo.MOTOR, ColorTestigo.VERDE, variable = "tpsflood"),
        crear("idleControlOn", "Ralentí", GrupoTestigo.MOTOR, ColorTestigo.VERDE, activa = "iacAlgorithm > 0"),
    )

    /** Variables que no se muestran como testigos. */
    val NO_APLICAN: Set<String> = setOf("sd_status", "bootloaderCaps", "resetLockOn", "burnPending")

    /** Testigos seleccionados por defecto. */
    @JvmField
    val RECOMENDADOS: List<String> = listOf("sync", "softlimitOn", "hardLimitOn", "launchHard", "fanStatus")
}
