/*
 * Holds the dashboard settings and turns them into a Json object and back. aJson writes the "app"
 * and "dashboard" markers, and deJson demands both before it reads anything. Fields missing from
 * the text are filled from POR_DEFECTO. POR_DEFECTO builds one page per Plantilla through pagina,
 * and pagina picks that template's cell list and big gauge. conPagina returns a copy in which only
 * the matching page is replaced.
 */
package com.quadenix.stuner.app.tablero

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
    val testigos: List<String>,
    /** Tope del tacómetro fijado a mano; `null` si no se fija. */
    val escalaRpm: Int?,
) {
    /**
     * Builds plain pairs first and converts each value with Json.de. The shift becomes a nested
     * map and each page a map, with grande left null when the page has no big gauge. deJson
     * expects these keys.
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
    ).associate { (clave, valor) -> clave to Json.de(valor) })

    /** Cambia SOLO la página [id] con [cambio], sin tocar las demás. */
    fun conPagina(id: String, cambio: (PaginaTablero) -> PaginaTablero): ConfigTablero =
        copy(paginas = paginas.map { if (it.id == id) cambio(it) else it })

    /**
     * The factory cell lists have 8, 4, 4 and 12 entries, so each matches a count in CASILLAS.
     */
    companion object {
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

        /** Una página por cada plantilla, con ids `p1`, `p2`, … */
        @JvmField
        val POR_DEFECTO = ConfigTablero(
            paginas = Plantilla.entries.mapIndexed { i, p -> pagina(p, "p${i + 1}") },
            tacometro = EstiloTacometro.ANILLO,
            shift = AjusteShift(OrigenShift.HARD_CUT, 100.0, null,
                4500.0, false, true),
            ledsEnTodas = true,
            testigos = Testigos.RECOMENDADOS,
            escalaRpm = null,
        )

        /** La página de fábrica de la plantilla [p], con sus casillas y, en PISTA, las r.p.m. en grande. */
        fun pagina(p: Plantilla, id: String): PaginaTablero = PaginaTablero(
            id = id,
            plantilla = p,
            casillas = when (p) {
                // Each template gets its own factory cell list. Changing these lists changes
                // POR_DEFECTO, and it also changes the fallback used whenever a page is rebuilt
                // with pagina.
                Plantilla.CALLE -> CALLE
                Plantilla.TURBO -> TURBO
                Plantilla.PISTA -> PISTA
                Plantilla.DINAMOMETRO -> DINAMOMETRO
            },
            grande = when (p) {
                // Only TURBO and PISTA get a big gauge, TURBO a needle and PISTA a ring. The other
                // templates get none.
                Plantilla.TURBO -> MedidorGrande("@boost", EstiloMedidor.AGUJA)
                Plantilla.PISTA -> MedidorGrande("rpm", EstiloMedidor.ANILLO)
                else -> null
            },
        )

        /** Lee lo que escribe [aJson]; `null` si el texto no es un tablero de STuner. */
        fun deJson(json: Json): ConfigTablero? {
            // Only the presence of "dashboard" is checked, not its value. A text with app "STuner"
            // but no "dashboard" key returns null.
            if (json["app"]?.texto != "STuner" || json["dashboard"] == null) return null
            // If there is no "shift" object, the whole default shift is used. If one is present,
            // each missing field falls back on its own.
            val s = json["shift"]
            val base = POR_DEFECTO
            // A page is dropped when its plantilla name is unknown or its id is missing. A missing
            // nombre becomes the template's titulo, and non-text cell entries are skipped.
            val paginas = json["paginas"]?.lista.orEmpty().mapNotNull { p ->
                val plantilla = Plantilla.entries.firstOrNull { it.name == p["plantilla"]?.texto } ?: return@mapNotNull null
                PaginaTablero(
                    id = p["id"]?.texto ?: return@mapNotNull null,
                    plantilla = plantilla,
                    nombre = p["nombre"]?.texto ?: plantilla.titulo,
                    casillas = p["casillas"]?.lista.orEmpty().mapNotNull { it.texto },
                    grande = p["grande"]?.let { g ->
                        val canal = g["canal"]?.texto ?: return@let null
                        // A gauge without a canal is read as no gauge. An unknown estilo becomes
                        // AGUJA, and a missing pico becomes true.
                        MedidorGrande(
                            canal,
                            EstiloMedidor.entries.firstOrNull { it.name == g["estilo"]?.texto } ?: EstiloMedidor.AGUJA,
                            g["aviso"]?.numero, g["peligro"]?.numero, g["pico"]?.logico ?: true, g["hasta"]?.numero,
                        )
                    },
                )
            }
            // If no page survives, reading fails as a whole rather than giving a dashboard with no
            // pages.
            if (paginas.isEmpty()) return null
            // aMano and escalaRpm stay null when absent instead of taking a default. escalaRpm is
            // truncated, so 7999.9 becomes 7999. A testigos list that is present but empty stays
            // empty.
            return ConfigTablero(
                paginas = paginas,
                tacometro = EstiloTacometro.entries.firstOrNull { it.name == json["tacometro"]?.texto } ?: base.tacometro,
                shift = if (s == null) base.shift else AjusteShift(
                    OrigenShift.entries.firstOrNull { it.name == s["origen"]?.texto } ?: base.shift.origen,
                    s["antes"]?.numero ?: base.shift.antes,
                    s["aMano"]?.numero,
                    s["ledsDesde"]?.numero ?: base.shift.ledsDesde,
                    s["pantallaCompleta"]?.logico ?: base.shift.pantallaCompleta,
                    s["vibrar"]?.logico ?: base.shift.vibrar,
                ),
                ledsEnTodas = json["ledsEnTodas"]?.logico ?: base.ledsEnTodas,
                testigos = json["testigos"]?.lista?.mapNotNull { it.texto } ?: base.testigos,
                escalaRpm = json["escalaRpm"]?.numero?.toInt(),
            )
        }
    }
}
