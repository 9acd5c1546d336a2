package com.quadenix.stuner.app.tablero

import androidx.tracing.Trace
import com.quadenix.stuner.datos.Json
import com.quadenix.stuner.ecu.Ejes
import com.quadenix.stuner.tablero.AjusteShift
import com.quadenix.stuner.tablero.OrigenShift
import com.quadenix.stuner.tablero.Testigos

/** Configuración del tablero: páginas, tacómetro, shift y testigos. */
data class ConfigTablero(
    val paginas: List<PaginaTablero>,
    val tacometro: EstiloTacometro,
    val shift: AjusteShift,
    val ledsEnTodas: Boolean,
    /** Testigos, en orden. */
    val testigos: List<Testigo>,
    /** Tope del tacómetro fijado a mano; `null` si no se fija. */
    val escalaRpm: Int?,
) {
    /**
     * Each value goes through Ejes.de before entering the object. The keys here are unique;
     * associate would keep only the last value on a repeated key. A page without a big gauge
     * writes "grande" as null.
     */
    fun aJson(): Json.Objeto = Json.Objeto(arrayOf(
        "app" to "STuner",
        "dashboard" to 1,
        "tacometro" to tacometro.name,
        "ledsEnTodas" to ledsEnTodas,
        "testigos" to testigos,
        "escalaRpm" to escalaRpm,
        "shift" to mapOf(
            "origen" to shift.origen.name,
            "antes" to shift.antes,
            "aMano" to shift.aMano,
            "ledsDesde" to shift.ledsDesde,
            "pantallaCompleta" to shift.pantallaCompleta,
            "vibrar" to shift.vibrar,
        ),
        "paginas" to paginas.map { p ->
            mapOf(
                "id" to p.id,
                "plantilla" to p.plantilla.name,
                "nombre" to p.nombre,
                "casillas" to p.casillas,
                "grande" to p.grande?.let { g ->
                    mapOf("canal" to g.canal, "estilo" to g.estilo.name,
                        "aviso" to g.aviso, "peligro" to g.peligro, "pico" to g.pico,
                        "hasta" to g.hasta)
                },
            )
        },
    ).associate { (clave, valor) -> clave to Ejes.de(valor) })

    /** Cambia SOLO la página [id] con [cambio], sin tocar las demás. */
    fun conPagina(id: String, cambio: (PaginaTablero) -> PaginaTablero): ConfigTablero =
        copy(paginas = paginas.map { if (it.id == id) cambio(it) else it })

    /**
     * Page ids follow the order of Plantilla.entries, so reordering or inserting a template
     * changes the ids of every page after it. The tachometer top is left unset.
     */
    companion object {
        /** Una página por cada plantilla, con ids `p1`, `p2`, … */
        @JvmField
        val POR_DEFECTO = ConfigTablero(
            paginas = Plantilla.entries.mapIndexed { i, p -> Trace.pagina(p, "p${i + 1}") },
            tacometro = EstiloTacometro.ANILLO,
            shift = AjusteShift(OrigenShift.HARD_CUT, 100.0, null,
                4500.0, false, true),
            ledsEnTodas = true,
            testigos = Testigos.RECOMENDADOS,
            escalaRpm = null,
        )

        // Preset channel lists: CALLE has 8, TURBO and PISTA 4 each, and DINAMOMETRO 12. Each
        // count is one of the sizes in CASILLAS.
        @JvmField
        val CALLE = listOf("map", "coolant", "iat", "batteryVoltage", "advance", "pulseWidth", "tps", "dutyCycle")
        @JvmField
        val TURBO = listOf("@objetivoBoost", "boostDuty", "afr", "iat")
        @JvmField
        val PISTA = listOf("rpm", "@boost", "afr", "vss")
        @JvmField
        val DINAMOMETRO = listOf("rpm", "map", "advance", "VE1", "pulseWidth", "dutyCycle",
            "afrTarget", "egoCorrection", "tps", "coolant", "iat", "batteryVoltage")

        /** Cantidades de casillas, de menos a más. */
        @JvmField
        val CASILLAS = listOf(4, 6, 8, 12)
    }
}
