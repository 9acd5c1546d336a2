package com.quadenix.stuner.app.tablero

/** Cómo se dibuja el tacómetro. */
enum class EstiloTacometro(val texto: String) {
    ANILLO("Anillo"),
    AGUJA("Aguja"),
    DIGITAL("Digital"),
}
