/*
 * Converts ISO 8601 text to epoch milliseconds, and epoch milliseconds to UTC text, using integer
 * calendar arithmetic; deMs output can be read back by aMs, and both use floorDiv so that dates
 * before 1970 land on the right day.
 */
package com.quadenix.stuner.cuenta

/**
 * Fechas ISO 8601 → epoch ms, implementado a mano (sin java.time).
 * Acepta por ejemplo `2026-07-15T12:00:00.000Z` o `2026-07-15`.
 * Devuelve null si no puede parsear.
 */
internal object FechaIso {

    /**
     * Groups 1–3 hold the date, 4–7 the optional hour, minute, second and fraction, and 8 the
     * optional Z or ±hh[:]mm zone.
     */
    val formato = Regex(
        """^(\d{4})-(\d{2})-(\d{2})(?:[T ](\d{2}):(\d{2})(?::(\d{2})(?:\.(\d{1,9}))?)?)?(Z|[+-]\d{2}:?\d{2})?$"""
    )

    fun aMs(s: String?): Long? {
        if (s == null) return null
        val m = formato.matchEntire(s.trim()) ?: return null
        val anio = m.groupValues[1].toLong()
        val mes = m.groupValues[2].toInt()
        val dia = m.groupValues[3].toInt()
        if (mes !in 1..12 || dia !in 1..31) return null
        val hh = m.groupValues[4].ifEmpty { "0" }.toLong()
        val mm = m.groupValues[5].ifEmpty { "0" }.toLong()
        val ss = m.groupValues[6].ifEmpty { "0" }.toLong()
        // The fraction becomes milliseconds: ".5" pads to 500 and ".123456" truncates to 123.
        val fraccion = m.groupValues[7].ifEmpty { "0" }.padEnd(3, '0').take(3).toLong()
        val zona = m.groupValues[8]
        val offsetMin: Long = when {
            zona.isEmpty() || zona == "Z" -> 0L
            else -> {
                val signo = if (zona[0] == '-') -1 else 1
                val limpio = zona.drop(1).replace(":", "")
                // The result is in milliseconds: "+05:30" gives (5·60+30)·60000 = 19,800,000,
                // which is subtracted below to reach UTC.
                signo * (limpio.take(2).toLong() * 60L + limpio.drop(2).toLong()) * 60_000L
            }
        }
        // Días desde epoch (algoritmo days_from_civil), todo en Long para no desbordar.
        val y = if (mes <= 2) anio - 1 else anio
        val era = floorDiv(y, 400)
        val yoe = y - era * 400
        // The year is counted from March, so February comes last; 1970-01-01 traces to era 4, yoe
        // 369 and day 306, which gives 719468 − 719468 = 0 days.
        val diaDelAnio = (153 * (if (mes > 2) mes - 3 else mes + 9) + 2) / 5 + dia - 1
        val diaDeEra = yoe * 365 + yoe / 4 - yoe / 100 + diaDelAnio
        val diasDesdeEpoch = era * 146097 + diaDeEra - 719468

        val msDelDia = hh * 3_600_000L + mm * 60_000L + ss * 1_000L + fraccion
        return diasDesdeEpoch * 86_400_000L + msDelDia - offsetMin
    }

    /** epoch ms → `YYYY-MM-DDTHH:MM:SS.mmmZ` (UTC). */
    fun deMs(ms: Long): String {
        // Floor division keeps the remainder non-negative: −1 ms gives day −1 and 86,399,999 ms,
        // printed as 1969-12-31T23:59:59.999Z.
        val totalDias = floorDiv(ms, 86_400_000L)
        val restoMs = ms - totalDias * 86_400_000L
        // días desde epoch → fecha civil (algoritmo civil_from_days)
        val z = totalDias + 719468
        val era = floorDiv(z, 146097)
        val doe = z - era * 146097
        val yoe = (doe - doe / 1460 + doe / 36524 - doe / 146096) / 365
        val y = yoe + era * 400
        val doy = doe - (365 * yoe + yoe / 4 - yoe / 100)
        val mp = (5 * doy + 2) / 153
        val d = (doy - (153 * mp + 2) / 5 + 1).toInt()
        val mo = (if (mp < 10) mp + 3 else mp - 9).toInt()
        val anio = y + if (mo <= 2) 1 else 0
        val hh = restoMs / 3_600_000
        val mm = (restoMs / 60_000) % 60
        val ss = (restoMs / 1_000) % 60
        val mmm = restoMs % 1_000
        return "$anio-${mo.toString().padStart(2, '0')}-${d.toString().padStart(2, '0')}" +
            "T${hh.toString().padStart(2, '0')}:${mm.toString().padStart(2, '0')}" +
            ":${ss.toString().padStart(2, '0')}.${mmm.toString().padStart(3, '0')}Z"
    }

    /**
     * Rounds toward negative infinity: floorDiv(−7, 2) starts at −3, the signs differ and −6 ≠ −7,
     * so it returns −4.
     */
    private fun floorDiv(a: Long, b: Long): Long {
        var q = a / b
        if ((a xor b) < 0 && q * b != a) q -= 1
        return q
    }
}
