package com.quadenix.stuner.medidor

data class CalidadGps(
    val hz: Double,          // fixes por segundo
    val precision: Double?,  // último valor reportado
    val satelites: Int?
) {
    /** 0..3 según frecuencia y precisión. */
    val nivel: Int get() = when {
        // A missing precision counts as 99 m, which fails every level above 0.
        hz >= 9 && (precision ?: 99.0) <= 3.0 -> 3   // ~10 Hz
        hz >= 4 && (precision ?: 99.0) <= 5.0 -> 2   // ~5 Hz
        hz >= 0.9 && (precision ?: 99.0) <= 10.0 -> 1 // ~1 Hz
        else -> 0
    }
}
